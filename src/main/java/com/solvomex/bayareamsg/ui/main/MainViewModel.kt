/*
 * Backs the main screen with three network calls on one Retrofit service: reporting a user action,
 * fetching app version info and fetching popup banners. The version and popup calls publish
 * loading, success, fail or error states into two LiveData fields for observers. The user-action
 * call instead updates stored points, posts a sticky event and shows a toast.
 */
package com.solvomex.bayareamsg.ui.main

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.cwh.mvvm_base.base.Entity
import com.cwh.mvvm_base.base.Result
import com.cwh.mvvm_base.base.net.RetrofitUtils
import com.cwh.mvvm_base.base.repository.NoRepository
import com.cwh.mvvm_base.base.viewmodel.BaseViewModel
import com.cwh.mvvm_base.base.viewmodel.RequestCallBack
import com.cwh.mvvm_base.utils.ToastUtils
import com.solvomex.bayareamsg.api.BayAreaApiService
import com.solvomex.bayareamsg.bean.UserAction
import com.solvomex.bayareamsg.model.AppVersionInfo
import com.solvomex.bayareamsg.model.FindBanner
import com.solvomex.bayareamsg.model.Page
import com.solvomex.bayareamsg.model.UserActionResult
import com.solvomex.bayareamsg.model.event.ModifyUserIconSuccessEvent
import com.solvomex.bayareamsg.utils.SPUtils

import org.greenrobot.eventbus.EventBus

class MainViewModel(application: Application) : BaseViewModel<NoRepository>(application) {

    /**
     * Created once per view model and shared by all three request methods.
     */
    private val apiService: BayAreaApiService = RetrofitUtils.createServiceInstance(BayAreaApiService::class.java)

    val mAppVersionInfo = MutableLiveData<Result<AppVersionInfo>>()
    val mMainPopup = MutableLiveData<Result<List<FindBanner>>>()

    override fun getRepo(): NoRepository {
        return NoRepository()
    }

    /**
     * Does nothing when not logged in, so no request and no toast. On success, stored points are
     * replaced with the server's total rather than adding the change locally.
     */
    fun userAction(type: Int, id: String) {
        if (SPUtils.isLogin()) {
            request(apiService.userAction(UserAction(type, id)), object : RequestCallBack<Entity<UserActionResult>> {
                override fun onStart() {}
                override fun onSuccess(t: Entity<UserActionResult>) {
                    val userInfo = SPUtils.getUserInfo()
                    // Stored user info may be absent, and then only the toast is shown. Because
                    // the event is sticky, subscribers that register later still receive it.
                    if(userInfo != null){
                        userInfo.points = t.data.totalpoint.toString()
                        SPUtils.saveUserInfo(userInfo)
                        EventBus.getDefault().postSticky(ModifyUserIconSuccessEvent())
                    }
                    ToastUtils.showToast(getApplication(), "完成\"${t.data.actionname}\"任务+${t.data.changepoint}积分")
                }

                // Failures and errors are ignored, so the caller gets no signal.
                override fun onFail(msg: String, code: Int) {}

                override fun onError(e: Throwable) {}

            })
        }
    }

    fun appVersion() {
        request(apiService.appVersion(), object : RequestCallBack<Entity<AppVersionInfo>>{
            override fun onStart() {
                // Setting value directly needs this callback on the main thread, while the fail
                // and error callbacks use postValue, which works from any thread.
                mAppVersionInfo.value = Result.loading()
            }

            override fun onSuccess(t: Entity<AppVersionInfo>) {//成功
                mAppVersionInfo.value = Result.success(t.data)
            }

            override fun onFail(msg: String, code: Int) {
                mAppVersionInfo.postValue(Result.fail(msg, code))
            }

            override fun onError(e: Throwable) {
                mAppVersionInfo.postValue(Result.error())
            }
        })
    }

    fun mainPopup() {
        // Success publishes only the page's list, not the rest of the Page wrapper.
        request(apiService.getFindBanner(type = 2), object : RequestCallBack<Entity<Page<FindBanner>>>{
            override fun onStart() {
                mMainPopup.value = Result.loading()
            }

            override fun onSuccess(t: Entity<Page<FindBanner>>) {//成功
                mMainPopup.value = Result.success(t.data.list)
            }

            override fun onFail(msg: String, code: Int) {
                mMainPopup.postValue(Result.fail(msg, code))
            }

            override fun onError(e: Throwable) {
                mMainPopup.postValue(Result.error())
            }
        })
    }

}
