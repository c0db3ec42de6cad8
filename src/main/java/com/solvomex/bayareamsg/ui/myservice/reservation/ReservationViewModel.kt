/*
 * Fetches a paged reservation list, loads one reservation's details and cancels a reservation
 * through the API service, reporting results to observers through LiveData. The list request
 * reports every callback phase as a Result on one LiveData, so the UI can show loading, data,
 * failure or error states. The detail and cancel requests instead toggle the base class's loading
 * dialog and post an Event only on success. Each method passes a service call and a callback to
 * the base request(), and results are delivered with postValue.
 */
package com.solvomex.bayareamsg.ui.myservice.reservation

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.cwh.mvvm_base.base.Entity
import com.cwh.mvvm_base.base.Event
import com.cwh.mvvm_base.base.Result
import com.cwh.mvvm_base.base.net.RetrofitUtils
import com.cwh.mvvm_base.base.repository.NoRepository
import com.cwh.mvvm_base.base.viewmodel.BaseViewModel
import com.cwh.mvvm_base.base.viewmodel.RequestCallBack
import com.cwh.mvvm_base.utils.ToastUtils
import com.solvomex.bayareamsg.api.BayAreaApiService
import com.solvomex.bayareamsg.model.ExhitionReservation
import com.solvomex.bayareamsg.model.Page

class ReservationViewModel(application: Application) : BaseViewModel<NoRepository>(application) {
    /**
     * Created once per ViewModel and shared by all three requests.
     */
    val apiService = RetrofitUtils.createServiceInstance(BayAreaApiService::class.java)
    /**
     * Holds the latest request phase for the list; only the page's list is kept, not the rest of
     * the Page.
     */
    val mReservationListEvent: MutableLiveData<Result<List<ExhitionReservation>>> =
        MutableLiveData()
    /**
     * Posted only when details load successfully; failures leave it unchanged.
     */
    val mReservationInfoEvent: MutableLiveData<Event<ExhitionReservation>> =
        MutableLiveData()
    /**
     * Receives only true, so observers react to its arrival rather than its value.
     */
    val mCancelReservationEvent: MutableLiveData<Event<Boolean>> =
        MutableLiveData()

    companion object {
        const val ALL = -1
        const val RESERVATION = 100
        const val FINISH = 200
    }

    /**
     * Requests go straight through apiService, so this repository only satisfies the base type.
     */
    override fun getRepo(): NoRepository {
        return NoRepository()
    }


    /**
     * type, mPage and loadSize are passed to the service unchanged, so the server decides
     * filtering and page size.
     */
    fun getReservationList(type: Int, mPage: Int, loadSize: Int) {
        request(
            apiService.getReservationList(
                type, mPage, loadSize
            ),
            object : RequestCallBack<Entity<Page<ExhitionReservation>>> {
                override fun onSuccess(t: Entity<Page<ExhitionReservation>>) {
                    mReservationListEvent.postValue(Result.success(t.data.list))
                }

                override fun onFail(msg: String, code: Int) {
                    mReservationListEvent.postValue(Result.fail(msg, code))
                }

                override fun onStart() {
                    mReservationListEvent.postValue(Result.loading())
                }

                override fun onError(throwable: Throwable) {
                    // The throwable is dropped, so unlike a fail result the error result carries
                    // no message or code.
                    mReservationListEvent.postValue(Result.error())
                }
            })
    }

    fun getReservationInfo(orderno: String) {
        request(
            apiService.getReservation(orderno),
            object : RequestCallBack<Entity<ExhitionReservation>> {
                override fun onStart() {
                    // The dialog is shown here and hidden in every other callback, so it closes
                    // whatever the outcome.
                    isShowLoadingDialog(true)
                }

                override fun onSuccess(t: Entity<ExhitionReservation>) {
                    isShowLoadingDialog(false)
                    mReservationInfoEvent.postValue(Event(t.data))
                }

                override fun onFail(msg: String, code: Int) {
                    // A failure only hides the dialog and posts no event, so observers are not
                    // told it failed.
                    isShowLoadingDialog(false)
                }

                override fun onError(throwable: Throwable) {
                    isShowLoadingDialog(false)
                }
            })
    }

    fun cancelReservation(orderno: String) {
        request(
            apiService.cancelReservation(orderno),
            object : RequestCallBack<Entity<String>> {
                override fun onSuccess(t: Entity<String>) {
                    isShowLoadingDialog(false)
                    mCancelReservationEvent.postValue(Event(true))
                    // Uses the application context because the ViewModel holds no Activity.
                    ToastUtils.showToast(getApplication<Application>(), "取消预约成功")
                }

                override fun onFail(msg: String, code: Int) {
                    // Cancelling gives no feedback on failure beyond closing the dialog.
                    isShowLoadingDialog(false)
                }

                override fun onStart() {
                    isShowLoadingDialog(true)
                }

                override fun onError(throwable: Throwable) {
                    isShowLoadingDialog(false)
                }
            })
    }
}
