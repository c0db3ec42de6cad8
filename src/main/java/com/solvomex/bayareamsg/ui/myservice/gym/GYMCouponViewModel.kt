/*
 * Makes the coupon requests for the gym coupon screens: a paged coupon list, a single coupon,
 * cancelling a coupon and fetching a QR code as raw bytes. Most calls go through the shared
 * apiService and the base request helper, then report through their own LiveData. The list call
 * posts loading, success, fail and error Results, which the list fragment observes. The other
 * calls show the loading dialog through isShowLoadingDialog while they run and post their outcome
 * as Event or Result values. The QR call builds its own Retrofit instance, runs on the IO
 * scheduler, delivers on the main thread and adds its subscription to mCompositeDisposable.
 */
package com.solvomex.bayareamsg.ui.myservice.gym

import android.app.Application
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.cwh.mvvm_base.BASE_URL
import com.cwh.mvvm_base.base.Entity
import com.cwh.mvvm_base.base.Event
import com.cwh.mvvm_base.base.Result
import com.cwh.mvvm_base.base.net.RetrofitUtils
import com.cwh.mvvm_base.base.repository.NoRepository
import com.cwh.mvvm_base.base.viewmodel.BaseViewModel
import com.cwh.mvvm_base.base.viewmodel.RequestCallBack
import com.cwh.mvvm_base.utils.ToastUtils
import com.solvomex.bayareamsg.api.BayAreaApiService
import com.solvomex.bayareamsg.interceptor.ToByteConvertFactory
import com.solvomex.bayareamsg.model.Page
import com.solvomex.bayareamsg.model.UserCoupon
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

class GYMCouponViewModel(application: Application) : BaseViewModel<NoRepository>(application) {
    companion object {
        /**
         * Coupon type codes; getUserCouponList passes whatever type it receives to the API without
         * checking it against these values.
         */
        const val USE = 100
        const val FINISH = 200
        const val ALL = 0
    }

    override fun getRepo(): NoRepository {
        return NoRepository()
    }

    val apiService: BayAreaApiService =
        RetrofitUtils.createServiceInstance(BayAreaApiService::class.java)

    /**
     * postValue hands the value to the main thread, and only the latest value posted before that
     * thread runs is delivered, so a fast success can replace the loading state before observers
     * see it.
     */
    val mUserCouponListEvent = MutableLiveData<Result<List<UserCoupon>>>()
    val mUserCouponEvent = MutableLiveData<Result<UserCoupon>>()
    fun getUserCouponList(type: Int, mPage: Int, loadSize: Int) {
        apiService.getRecordCouponList(type, mPage, loadSize)
            .request(object : RequestCallBack<Entity<Page<UserCoupon>>> {
                override fun onFinally() {
                    super.onFinally()
                }

                override fun onSuccess(t: Entity<Page<UserCoupon>>) {
                    // Only the page's list is posted and any other page fields are dropped, so the
                    // fragment detects the last page by receiving an empty list.
                    mUserCouponListEvent.postValue(Result.success(t.data.list))
                }

                override fun onFail(msg: String, code: Int) {
                    // The message and code are kept in the Result, but the list fragment handles
                    // FAIL the same way as ERROR.
                    mUserCouponListEvent.postValue(Result.fail(msg, code))
                }

                override fun onStart() {
                    mUserCouponListEvent.postValue(Result.loading())
                }

                override fun onError(throwable: Throwable) {
                    // The throwable is not passed on, so observers see only the ERROR status.
                    mUserCouponListEvent.postValue(Result.error())
                }
            })
    }

    /**
     * Loads one coupon by xid. The dialog shows while the request runs, and only a success posts
     * to mUserCouponEvent; fail and error just hide the dialog.
     */
    fun getUserCoupon(xid: String) {
        apiService.getRecordCoupon(xid)
            .request(object : RequestCallBack<Entity<UserCoupon>> {
                override fun onFinally() {
                    super.onFinally()
                }

                override fun onStart() {
                    isShowLoadingDialog(true)
                }

                override fun onSuccess(t: Entity<UserCoupon>) {
                    isShowLoadingDialog(false)
                    mUserCouponEvent.postValue(Result.success(t.data))
                }

                override fun onFail(msg: String, code: Int) {
                    isShowLoadingDialog(false)
                }

                override fun onError(throwable: Throwable) {

                    isShowLoadingDialog(false)
                }
            })
    }


    val mCancelCouponEvent = MutableLiveData<Event<Boolean>>()
    /**
     * On success posts Event(true) and shows a toast; on fail shows the server message; on error
     * only hides the dialog.
     */
    fun cancelCoupon(xid: String) {
        apiService.cancelCoupon(xid)
            .request(object : RequestCallBack<Entity<String>> {
                override fun onFinally() {
                    super.onFinally()
                }

                override fun onSuccess(t: Entity<String>) {
                    isShowLoadingDialog(false)
                    mCancelCouponEvent.postValue(Event(true))
                    ToastUtils.showToast(getApplication(), "取消成功")
                }

                override fun onFail(msg: String, code: Int) {
                    isShowLoadingDialog(false)
                    ToastUtils.showToast(getApplication(), msg)
                }

                override fun onStart() {
                    isShowLoadingDialog(true)
                }

                override fun onError(throwable: Throwable) {
                    isShowLoadingDialog(false)
                }
            })
    }

    val mQRCodeEvent = MutableLiveData<Event<ByteArray>>()
    fun getQRCode(xid: String) {
        // A separate Retrofit instance with ToByteConvertFactory is built on every call, so this
        // endpoint's body reaches the subscriber as the ByteArray that mQRCodeEvent carries.
        val service =
            Retrofit.Builder().baseUrl(BASE_URL)
                .addConverterFactory(ToByteConvertFactory())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(RetrofitUtils.newOkHttpClient())
                .build().create(BayAreaApiService::class.java)
        service
            .getWalletQRCode(xid)
            .subscribeOn(Schedulers.io())
            .doOnSubscribe {
                isShowLoadingDialog(true)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally {
                // doFinally hides the dialog after success, error or disposal, so the dialog is
                // hidden even if neither handler below runs.
                isShowLoadingDialog(false)
            }
            .subscribe({
                isShowLoadingDialog(false)
                Log.d("getQRCode","${it.size}")
                // Setting value directly is allowed here because observeOn moved delivery to the
                // main thread.
                mQRCodeEvent.value = Event(it)
            }, {
                isShowLoadingDialog(false)
            })
            .also {
                // Tracked in mCompositeDisposable together with the view model's other
                // subscriptions.
                mCompositeDisposable.add(it)
            }
    }
}
