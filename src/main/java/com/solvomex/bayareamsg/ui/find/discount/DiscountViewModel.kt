/*
 * Requests one page of discount tickets and publishes its loading, success, fail or error state to
 * mDiscountList, which DiscountActivity observes to choose between a first load and a load-more.
 */
package com.solvomex.bayareamsg.ui.find.discount

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.cwh.mvvm_base.base.Entity
import com.cwh.mvvm_base.base.Result
import com.cwh.mvvm_base.base.viewmodel.RequestCallBack
import com.solvomex.bayareamsg.model.Page
import com.solvomex.bayareamsg.model.Show
import com.solvomex.bayareamsg.ui.UserActionViewModel

/**
 * 优惠票的ViewModel
 */
class DiscountViewModel(application: Application) : UserActionViewModel(application) {
    val mDiscountList = MutableLiveData<Result<List<Show>>>()



    /**
     * Each call overwrites the LiveData value, so observers see the state of the most recent
     * request only.
     */
    fun getDiscountList(current: Int, size: Int,par: String = "-1") {
        request(apiService.getDiscountTicketList(current,size,par,1),
            object : RequestCallBack<Entity<Page<Show>>> {
                override fun onStart() {
                    mDiscountList.value = Result.loading()
                }

                override fun onSuccess(t: Entity<Page<Show>>) {

                    // Only the page's list is published, so the observer has no total or page
                    // count and detects the end by an empty list.
                    mDiscountList.value = Result.success(t.data.list)

                }

                override fun onFail(msg: String, code: Int) {
                    // postValue delivers the result asynchronously on the main thread, unlike the
                    // direct value set in onStart and onSuccess.
                    mDiscountList.postValue(Result.fail(msg, code))
                }

                override fun onError(throwable: Throwable) {
                    mDiscountList.postValue(Result.error())
                }

            })
    }


}
