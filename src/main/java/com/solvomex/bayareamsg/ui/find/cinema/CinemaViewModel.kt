/*
 * Requests one page of discount-ticket shows and publishes the loading, success, fail and error
 * states through mDiscountList for an observer to render. getDiscountList starts the call through
 * request, and its callback writes each state into that same LiveData.
 */
package com.solvomex.bayareamsg.ui.find.cinema

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.cwh.mvvm_base.base.Entity
import com.cwh.mvvm_base.base.Result
import com.cwh.mvvm_base.base.viewmodel.RequestCallBack
import com.solvomex.bayareamsg.model.Page
import com.solvomex.bayareamsg.model.Show
import com.solvomex.bayareamsg.ui.UserActionViewModel

class CinemaViewModel(application: Application) : UserActionViewModel(application) {
    val mDiscountList: MutableLiveData<Result<MutableList<Show>?>> = MutableLiveData()

    fun getDiscountList(current: Int, size: Int) {
        val call = apiService.getDiscountTicketList(current, size, type = 1)
        request(call, object : RequestCallBack<Entity<Page<Show>>> {
            override fun onStart() {
                mDiscountList.value = Result.loading()
            }

            override fun onSuccess(t: Entity<Page<Show>>) {
                // Only the page's list is published; the other Page fields are not passed on.
                mDiscountList.value = Result.success(t.data.list)
            }

            override fun onFail(msg: String, code: Int) {
                // postValue hands the update to the main thread, so it can be called from any
                // thread, unlike the direct value assignments above.
                mDiscountList.postValue(Result.fail(msg, code))
            }

            override fun onError(throwable: Throwable) {
                mDiscountList.postValue(Result.error())
            }
        })
    }
}
