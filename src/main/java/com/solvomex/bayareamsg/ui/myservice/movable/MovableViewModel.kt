/*
 * Loads the signed-up activity list page by page and cancels sign-ups through BayAreaApiService,
 * reporting the results through LiveData. getMovableList posts loading when the request starts,
 * then success, fail or error to mMovableListEvent. cancelSignUp uses the base loading dialog
 * instead: it shows the dialog on start and hides it on every outcome. Only a successful cancel
 * posts to mCancelSignUpEvent, so observers never hear about a failed cancel.
 */
package com.solvomex.bayareamsg.ui.myservice.movable

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.cwh.mvvm_base.base.Entity
import com.cwh.mvvm_base.base.Event
import com.cwh.mvvm_base.base.Result
import com.cwh.mvvm_base.base.net.RetrofitUtils
import com.cwh.mvvm_base.base.repository.NoRepository
import com.cwh.mvvm_base.base.viewmodel.BaseViewModel
import com.cwh.mvvm_base.base.viewmodel.RequestCallBack
import com.solvomex.bayareamsg.api.BayAreaApiService
import com.solvomex.bayareamsg.model.CancelSignUp
import com.solvomex.bayareamsg.model.Movable
import com.solvomex.bayareamsg.model.Page

class MovableViewModel(application: Application) : BaseViewModel<NoRepository>(application) {


    override fun getRepo(): NoRepository {
        return NoRepository()
    }


    /**
     * One service instance is created per ViewModel and shared by both requests.
     */
    val apiService: BayAreaApiService =
        RetrofitUtils.createServiceInstance(BayAreaApiService::class.java)

    val mMovableListEvent = MutableLiveData<Result<List<Movable>>>()

    val mCancelSignUpEvent = MutableLiveData<Event<Boolean>>()

    fun getMovableList(mPage: Int, loadSize: Int) {

        request(
            apiService.getMovableList(mPage, loadSize),
            object : RequestCallBack<Entity<Page<Movable>>> {
                override fun onSuccess(t: Entity<Page<Movable>>) {
                    // Only the page's list is forwarded; the other fields of the Page are dropped.
                    mMovableListEvent.postValue(Result.success(t.data.list))
                }

                override fun onFail(msg: String, code: Int) {
                    mMovableListEvent.postValue(Result.fail(msg, code))
                }

                override fun onStart() {
                    mMovableListEvent.postValue(Result.loading())
                }

                override fun onError(throwable: Throwable) {
                    mMovableListEvent.postValue(Result.error())
                }
            }
        )

    }

    fun cancelSignUp(movable: Movable) {
        // The request body carries the item's id; the rest of the Movable is not sent.
        request(
            apiService.cancelSignUp(CancelSignUp(1, movable.id)),
            object : RequestCallBack<Entity<String>> {
                override fun onSuccess(t: Entity<String>) {
                    isShowLoadingDialog(false)
                    mCancelSignUpEvent.postValue(Event(true))
                }

                // The message and code are discarded; the only visible effect is that the dialog
                // closes.
                override fun onFail(msg: String, code: Int) {
                    isShowLoadingDialog(false)
                }

                override fun onStart() {
                    isShowLoadingDialog(true)
                }

                override fun onError(throwable: Throwable) {
                    isShowLoadingDialog(false)
                }
            }
        )
    }

}
