/*
 * Drives a football booking submit screen by loading a content item, the user profile and a coupon
 * page, and by running the payment flow, publishing each result through LiveData fields the screen
 * observes. Each method takes a call from apiService and hands it to the base class request() with
 * an anonymous RequestCallBack. The callback's hooks toggle the shared loading dialog and fill one
 * field. Payment runs as readyOrder, which fetches a session token and signs it, and then the
 * private createOrder, whose pay info lands in mCreateOrder. confirmOrder and getOrderInfo then
 * take an order number that the screen supplies.
 */
package com.solvomex.bayareamsg.ui.find.gym.details.football

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.cwh.mvvm_base.base.Entity
import com.cwh.mvvm_base.base.Event
import com.cwh.mvvm_base.base.Result
import com.cwh.mvvm_base.base.net.RetrofitUtils
import com.cwh.mvvm_base.base.repository.NoRepository
import com.cwh.mvvm_base.base.viewmodel.BaseViewModel
import com.cwh.mvvm_base.base.viewmodel.RequestCallBack
import com.cwh.mvvm_base.utils.LogUtils
import com.cwh.mvvm_base.utils.ToastUtils
import com.solvomex.bayareamsg.api.BayAreaApiService
import com.solvomex.bayareamsg.bean.PostReadySessionInfo
import com.solvomex.bayareamsg.model.ExhitionReservation
import com.solvomex.bayareamsg.model.Page
import com.solvomex.bayareamsg.model.Show
import com.solvomex.bayareamsg.model.SignInfo
import com.solvomex.bayareamsg.model.UserCoupon
import com.solvomex.bayareamsg.model.UserInfo
import com.solvomex.bayareamsg.model.WXPayInfo
import com.solvomex.bayareamsg.utils.OnlinePayUtils
import com.solvomex.bayareamsg.utils.SPUtils

/**
 * Returns a NoRepository because every call goes straight through apiService and not through a
 * repository.
 */
class FootBallSubmitViewModel(application: Application) :
    BaseViewModel<NoRepository>(application) {
    override fun getRepo(): NoRepository {
        return NoRepository()
    }

    /**
     * Built once per ViewModel and shared by every request below.
     */
    val apiService: BayAreaApiService = RetrofitUtils.createServiceInstance(BayAreaApiService::class.java)

    /**
     * Holds the outcome of getContent: success carries t.data, failure carries msg and code, and
     * error carries no details.
     */
    val mContent = MutableLiveData<Result<Show>>()
    val mUserInfoEvent: MutableLiveData<Event<UserInfo>> = MutableLiveData()
    /**
     * The list is nullable, so observers must handle a success that carries no list.
     */
    val mUserCouponListEvent = MutableLiveData<Result<List<UserCoupon>?>>()
    val mCreateOrder = MutableLiveData<Result<WXPayInfo>>()
    val mConfirmOrder = MutableLiveData<Result<String>>()
    val mOrderInfoEvent = MutableLiveData<Event<ExhitionReservation>>()

    /**
     * Shows the loading dialog for the whole fetch and hides it on every outcome, whether success,
     * fail or error.
     */
    fun getContent(xid: String) {
        request(apiService.getFindDetail(xid), object : RequestCallBack<Entity<Show>> {
            override fun onStart() {
                this@FootBallSubmitViewModel.isShowLoadingDialog(true)
            }

            override fun onFinally() {
                super.onFinally()
            }

            override fun onSuccess(t: Entity<Show>) {
                this@FootBallSubmitViewModel.isShowLoadingDialog(false)
                // Setting value directly requires this callback to run on the main thread, while
                // the postValue calls below work from any thread.
                mContent.value = Result.success(t.data)
            }

            override fun onFail(msg: String, code: Int) {
                this@FootBallSubmitViewModel.isShowLoadingDialog(false)
                mContent.postValue(Result.fail(msg, code))
            }

            override fun onError(throwable: Throwable) {
                this@FootBallSubmitViewModel.isShowLoadingDialog(false)
                mContent.postValue(Result.error())
            }
        })

    }
    //获取用户信息
    fun getUserInfo() {
        // onStart shows no dialog, so this fetch runs silently, and on fail or error
        // mUserInfoEvent keeps its previous value.
        request(apiService.getUserInfo(), object : RequestCallBack<Entity<UserInfo>> {

            override fun onStart() {

            }

            override fun onFinally() {
                super.onFinally()
            }

            override fun onSuccess(t: Entity<UserInfo>) {
                // Saves the profile before publishing, so anything that reads SPUtils after the
                // event sees the new data.
                SPUtils.saveUserInfo(t.data)
                mUserInfoEvent.value = Event(t.data)
            }

            override fun onFail(msg: String, code: Int) {
            }

            override fun onError(throwable: Throwable) {

            }
        })
    }
    fun getUserCouponList(mPage: Int, loadSize: Int) {
        // mPage and loadSize are forwarded unchanged, so the caller tracks the paging.
        val apply = apiService.getRecordCouponList(100, mPage, loadSize)
        request(apply, object : RequestCallBack<Entity<Page<UserCoupon>>> {
            override fun onStart() {
                // Emits loading first, so the list observer can show its own progress and no
                // dialog is needed.
                mUserCouponListEvent.postValue(Result.loading())
            }

            override fun onFinally() {
                super.onFinally()
            }

            override fun onSuccess(t: Entity<Page<UserCoupon>>) {
                // Only the page's list is published.
                mUserCouponListEvent.postValue(Result.success(t.data.list))
            }

            override fun onFail(msg: String, code: Int) {
                mUserCouponListEvent.postValue(Result.fail(msg, code))
            }

            override fun onError(throwable: Throwable) {
                mUserCouponListEvent.postValue(Result.error())
            }
        })
    }
    //创建预订单参数  获取session tocken
    fun readyOrder(payInfo: PostReadySessionInfo) {
        // Stamped before the first request so the ready call carries the device time, and
        // onSuccess may overwrite it.
        payInfo.clienttimestamp = System.currentTimeMillis()
        val readySessionObservable = apiService.readySessionOrder(payInfo)
        val requestCallBack: RequestCallBack<Entity<SignInfo>> =
            object : RequestCallBack<Entity<SignInfo>> {
                override fun onStart() {
                    this@FootBallSubmitViewModel.isShowLoadingDialog(true)
                }

                override fun onFinally() {
                    super.onFinally()
                }

                // The dialog stays open here, then createOrder's onStart shows it again and its
                // outcome hides it, so the user sees one continuous wait.
                override fun onSuccess(t: Entity<SignInfo>) {
                    val timestamp1 = t.data.timestamp
                    // A zero server timestamp falls back to the device clock: with 0 the field
                    // becomes System.currentTimeMillis(), and a nonzero value such as 5000 is
                    // copied as 5000.
                    if (timestamp1 == 0L) {
                        payInfo.clienttimestamp = System.currentTimeMillis()
                    } else {
                        payInfo.clienttimestamp = timestamp1
                    }
                    // The same payInfo object is changed in place and reused, so the token, sign
                    // and timestamp set here are carried into createOrder.
                    payInfo.tokenstr = t.data.tokenstr
                    payInfo.sign = OnlinePayUtils.toBase64Sign(t.data.tokenstr)
                    createOrder(payInfo)
                }

                override fun onFail(msg: String, code: Int) {
                    // A ready failure shows the server message but publishes nothing, so
                    // createOrder never runs and mCreateOrder is unchanged.
                    this@FootBallSubmitViewModel.isShowLoadingDialog(false)
                    ToastUtils.showToast(getApplication(), msg)
                }

                override fun onError(throwable: Throwable) {
                    this@FootBallSubmitViewModel.isShowLoadingDialog(false)
                }
            }
        request(readySessionObservable, requestCallBack)
    }


    //创建支付订单
    private fun createOrder(
        payInfo: PostReadySessionInfo
    ) {
        // Reached only from readyOrder's success, after tokenstr, sign and clienttimestamp are
        // filled in.
        val createSessionOrder = apiService.createSessionOrder(payInfo)
        val requestCallBack: RequestCallBack<Entity<WXPayInfo>> =
            object : RequestCallBack<Entity<WXPayInfo>> {
                override fun onStart() {
                    this@FootBallSubmitViewModel.isShowLoadingDialog(true)
                }

                override fun onFinally() {
                    super.onFinally()
                }

                override fun onSuccess(t: Entity<WXPayInfo>) {
                    this@FootBallSubmitViewModel.isShowLoadingDialog(false)
                    mCreateOrder.value = Result.success(t.data)
                }

                override fun onFail(msg: String, code: Int) {
                    this@FootBallSubmitViewModel.isShowLoadingDialog(false)
                    // Shows the server message and also publishes the failure, so the screen can
                    // react beyond the toast.
                    ToastUtils.showToast(getApplication(), msg)
                    mCreateOrder.postValue(Result.fail(msg, code))
                }
                override fun onError(throwable: Throwable) {
                    this@FootBallSubmitViewModel.isShowLoadingDialog(false)
                    mCreateOrder.postValue(Result.error())
                }
            }
        request(createSessionOrder, requestCallBack)
    }

    //确认支付成功！
    fun confirmOrder(orderno: String) {
        // On fail or error nothing is posted to mConfirmOrder, and the user sees only the fixed
        // toast text.
        val confirmOrder = apiService.confirmOrder(orderno)
        val requestCallBack: RequestCallBack<Entity<Any>> = object : RequestCallBack<Entity<Any>> {
            override fun onStart() {
                this@FootBallSubmitViewModel.isShowLoadingDialog(true)
            }
            override fun onFinally() {
                super.onFinally()
            }
            override fun onSuccess(t: Entity<Any>) {
                this@FootBallSubmitViewModel.isShowLoadingDialog(false)
                LogUtils.d("confirmOrder", "onSuccess")
                // Publishes the response message, not data, since the payload type is Any.
                mConfirmOrder.value = Result.success(t.msg)
            }
            override fun onFail(msg: String, code: Int) {
                ToastUtils.showToast(getApplication(), "支付失败")
                this@FootBallSubmitViewModel.isShowLoadingDialog(false)
            }
            override fun onError(throwable: Throwable) {
                this@FootBallSubmitViewModel.isShowLoadingDialog(false)
                ToastUtils.showToast(getApplication(), "支付失败")
            }
        }
        request(confirmOrder, requestCallBack)
    }

    fun getOrderInfo(orderno: String) {
        val orderInfo = apiService.getOrderInfo(orderno)
        val requestCallBack: RequestCallBack<Entity<ExhitionReservation>> =
            object : RequestCallBack<Entity<ExhitionReservation>> {
                override fun onStart() {
                    this@FootBallSubmitViewModel.isShowLoadingDialog(true)
                }

                override fun onFinally() {
                    super.onFinally()
                }

                override fun onSuccess(t: Entity<ExhitionReservation>) {
                    this@FootBallSubmitViewModel.isShowLoadingDialog(false)
                    // Uses postValue, so the Event may reach observers after this callback
                    // returns.
                    mOrderInfoEvent.postValue(Event(t.data))
                }

                override fun onFail(msg: String, code: Int) {
                    // onError below hides the dialog without any toast, unlike this branch.
                    ToastUtils.showToast(getApplication(), msg)
                    this@FootBallSubmitViewModel.isShowLoadingDialog(false)
                }

                override fun onError(throwable: Throwable) {
                    this@FootBallSubmitViewModel.isShowLoadingDialog(false)
                }
            }
        request(orderInfo, requestCallBack)
    }
}
