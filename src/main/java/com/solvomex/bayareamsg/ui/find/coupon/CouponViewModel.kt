/*
 * Loads coupon lists, coupon details, recommended gym content, the user's info and a grab-tickets
 * state from BayAreaApiService, and claims coupons. Each result is published through its own
 * MutableLiveData. Every public method passes a service call to the inherited request together
 * with a RequestCallBack, and that callback's onStart, onSuccess, onFail and onError hooks drive
 * the loading dialog and the LiveData. Before the list and detail loads publish, they fill each
 * coupon's countdown in whole seconds measured from the device clock. Fetched user info is also
 * saved through SPUtils.
 */
package com.solvomex.bayareamsg.ui.find.coupon

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.cwh.mvvm_base.base.Entity
import com.cwh.mvvm_base.base.Event
import com.cwh.mvvm_base.base.Result
import com.cwh.mvvm_base.base.net.RetrofitUtils
import com.cwh.mvvm_base.base.repository.NoRepository
import com.cwh.mvvm_base.base.viewmodel.BaseViewModel
import com.cwh.mvvm_base.base.viewmodel.RequestCallBack
import com.cwh.mvvm_base.utils.TimeCovertUtils
import com.cwh.mvvm_base.utils.ToastUtils
import com.solvomex.bayareamsg.api.BayAreaApiService
import com.solvomex.bayareamsg.model.Coupon
import com.solvomex.bayareamsg.model.GYM
import com.solvomex.bayareamsg.model.Page
import com.solvomex.bayareamsg.model.PostCoupon
import com.solvomex.bayareamsg.model.Show
import com.solvomex.bayareamsg.model.UserInfo
import com.solvomex.bayareamsg.utils.SPUtils

class CouponViewModel(application: Application) : BaseViewModel<NoRepository>(application) {

    /**
     * One service instance is created when the ViewModel is built, and every request method shares
     * it.
     */
    val apiService = RetrofitUtils.createServiceInstance(BayAreaApiService::class.java)

    /**
     * Only successful loads reach this LiveData. Failures and errors just close the dialog, so
     * observers never receive a failed Result here.
     */
    val mCouponList = MutableLiveData<Result<MutableList<Coupon>>>()


    val mUserInfoEvent = MutableLiveData<Event<UserInfo>>()


    val mUserGrabTicketsState = MutableLiveData<Result<Show>>()

    val mGetCouponEvent = MutableLiveData<Event<String>>()

    /**
     * This is the only stream that emits a loading Result, set in onStart. The recommend load
     * never shows the loading dialog.
     */
    val mRecommend = MutableLiveData<Result<MutableList<GYM>>>()

    override fun getRepo(): NoRepository {
        return NoRepository()
    }


    /**
     * runstatus defaults to 300 and couponname to null. couponname is passed by name to the
     * service.
     */
    fun getCouponList(page: Int, size: Int, runstatus: Int = 300, couponname: String? = null) {

        request(apiService.getCouponList(page, size, runstatus, couponname = couponname), object :
            RequestCallBack<Entity<Page<Coupon>>> {
            override fun onStart() {
                isShowLoadingDialog(true)
            }

            override fun onSuccess(t: Entity<Page<Coupon>>) {
                isShowLoadingDialog(false)
                t.data.list.forEach {
                    // Only runstatus 301 and 302 get a countdown, and any other status keeps the
                    // model's existing value. For example, a starttime 90,500 ms after now gives a
                    // countdown of 90.
                    if (it.runstatus == 301) {
                        // Seconds left until starttime, truncated toward zero.
                        it.countdown = (TimeCovertUtils.convertToMills(it.starttime) - System.currentTimeMillis()) / 1000
                    } else if (it.runstatus == 302) {
                        // If endtime has already passed, the difference is negative and so is the
                        // countdown.
                        it.countdown = (TimeCovertUtils.convertToMills(it.endtime) - System.currentTimeMillis()) / 1000
                    }
                }
                // Each call replaces the published list with this page's items. Earlier pages are
                // not appended here.
                mCouponList.value = Result.success(t.data.list)
            }

            override fun onFail(msg: String, code: Int) {
                isShowLoadingDialog(false)
            }

            override fun onError(throwable: Throwable) {
                isShowLoadingDialog(false)
            }
        })
    }

    fun getUserInfo() {
        request(apiService.getUserInfo(), object : RequestCallBack<Entity<UserInfo>> {
            override fun onSuccess(t: Entity<UserInfo>) {
                // The user info is saved before the event fires, so observers that read it back
                // from SPUtils see the new data.
                SPUtils.saveUserInfo(t.data)
                mUserInfoEvent.value = Event(t.data)
            }

            // Failures and errors are ignored here, so no event is sent and no dialog was shown.
            override fun onFail(msg: String, code: Int) {
            }

            override fun onError(throwable: Throwable) {
            }

            override fun onStart() {
            }
        })
    }


    fun getUserGrabTicketsState() {
        request(apiService.getUserGrabTicketsState(), object : RequestCallBack<Entity<Show>> {
            override fun onSuccess(t: Entity<Show>) {
                isShowLoadingDialog(false)
                mUserGrabTicketsState.value = Result.success(t.data)
            }

            override fun onStart() {
                isShowLoadingDialog(true)
            }

            override fun onFail(msg: String, code: Int) {
                isShowLoadingDialog(false)
                // Success assigns value directly, while failure and error go through postValue.
                // postValue queues the update to the main thread.
                mUserGrabTicketsState.postValue(Result.fail(msg, code))
            }

            override fun onError(throwable: Throwable) {
                isShowLoadingDialog(false)
                mUserGrabTicketsState.postValue(Result.error())
            }

        })
    }

    fun getCoupon(coupon: Coupon) {
        // The request body is built only from the coupon's xid and couponxid.
        request(apiService.getCoupon(PostCoupon(coupon.xid, coupon.couponxid)), object : RequestCallBack<Entity<String>> {
            override fun onSuccess(t: Entity<String>) {
                isShowLoadingDialog(false)
                // The event fires only on success, with the new record's id. A failure shows the
                // server message as a toast, and an error closes the dialog silently.
                mGetCouponEvent.postValue(Event(t.data))
            }

            override fun onFail(msg: String, code: Int) {
                // The server's message is shown as a toast before the dialog closes, and nothing
                // is posted to mGetCouponEvent.
                ToastUtils.showToast(getApplication(), msg)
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

    fun getRecommendList(page: Int, size: Int) {
        request(apiService.getGYMContentList(page, size), object : RequestCallBack<Entity<Page<GYM>>> {
            override fun onSuccess(t: Entity<Page<GYM>>) {
                mRecommend.value = Result.success(t.data.list)
            }

            override fun onStart() {
                mRecommend.value = Result.loading()
            }

            override fun onFail(msg: String, code: Int) {
                mRecommend.postValue(Result.fail(msg, code))
            }

            override fun onError(throwable: Throwable) {
                mRecommend.postValue(Result.error())
            }
        })
    }


    /**
     * Carries the result of getContent: a success with the coupon, a failure with message and
     * code, or an error.
     */
    val mContent= MutableLiveData<Result<Coupon>>()

    fun getContent(xid: String) {
        request(apiService.getCouponDetail(xid), object : RequestCallBack<Entity<Coupon>> {
            override fun onStart() {
                isShowLoadingDialog(true)
            }

            override fun onSuccess(t: Entity<Coupon>) {
                isShowLoadingDialog(false)
                // The countdown follows the same rule as the list. 301 counts to starttime, 302
                // counts to endtime, and other statuses are left unchanged.
                if (t.data.runstatus == 301) {
                    t.data.countdown = (TimeCovertUtils.convertToMills(t.data.starttime) - System.currentTimeMillis()) / 1000
                } else if (t.data.runstatus == 302) {
                    t.data.countdown = (TimeCovertUtils.convertToMills(t.data.endtime) - System.currentTimeMillis()) / 1000
                }
                mContent.value = Result.success(
                    t.data
                )
            }

            override fun onFail(msg: String, code: Int) {
                isShowLoadingDialog(false)
                // Unlike the coupon list, a detail failure is published, so observers can show the
                // message and code.
                mContent.postValue(Result.fail(msg, code))
            }

            override fun onError(throwable: Throwable) {
                isShowLoadingDialog(false)
                mContent.postValue(Result.error())
            }

        })
    }

}
