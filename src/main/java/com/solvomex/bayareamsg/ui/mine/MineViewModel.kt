/*
 * Loads the account page's user profile and service list from the network. Each call starts a
 * request through the base ViewModel's request helper. On success it publishes the result, wrapped
 * in an Event, to a LiveData that the page observes. The profile is also saved locally. The error,
 * failure and start callbacks are empty, so a failed call leaves the LiveData unchanged and
 * reports nothing.
 */
package com.solvomex.bayareamsg.ui.mine

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.cwh.mvvm_base.base.Entity
import com.cwh.mvvm_base.base.Event
import com.cwh.mvvm_base.base.net.RetrofitUtils
import com.cwh.mvvm_base.base.repository.NoRepository
import com.cwh.mvvm_base.base.viewmodel.BaseViewModel
import com.cwh.mvvm_base.base.viewmodel.RequestCallBack
import com.solvomex.bayareamsg.api.BayAreaApiService
import com.solvomex.bayareamsg.model.Page
import com.solvomex.bayareamsg.model.UserInfo
import com.solvomex.bayareamsg.model.WXService
import com.solvomex.bayareamsg.utils.SPUtils

class MineViewModel(application:Application):BaseViewModel<NoRepository>(application) {
    /**
     * Created once per ViewModel instance and shared by both requests.
     */
    val apiService:BayAreaApiService =
        RetrofitUtils.createServiceInstance(BayAreaApiService::class.java)
    val mUserInfoEvent = MutableLiveData<Event<UserInfo>>()
    val mWXServiceEvent = MutableLiveData<Event<List<WXService>>>()
    override fun getRepo(): NoRepository =
        NoRepository()

    fun getUserInfo(){
        request(apiService.getUserInfo(),object :RequestCallBack<Entity<UserInfo>>{
            override fun onSuccess(t: Entity<UserInfo>) {
                // The result is assigned through value, so this callback must run on the main
                // thread. It is published before being saved to SPUtils.
                mUserInfoEvent.value = Event(t.data)
                SPUtils.saveUserInfo(t.data)
            }

            override fun onError(throwable: Throwable) {

            }

            override fun onFail(msg: String, code: Int) {

            }

            override fun onStart() {

            }

        })
    }

    fun getSerlist(){
        request(apiService.getSerlist(),object :RequestCallBack<Entity<Page<WXService>>>{
            override fun onSuccess(t: Entity<Page<WXService>>) {
                // Only the page's list is published, and any other data in the Page is dropped.
                mWXServiceEvent.value = Event(t.data.list)
            }

            override fun onError(throwable: Throwable) {

            }

            override fun onFail(msg: String, code: Int) {

            }

            override fun onStart() {

            }

        })
    }

}
