/*
 * Drives the order screens: each public method sends one request through the shared apiService and
 * turns its callbacks into values posted on a LiveData field that the UI observes. getOrderList
 * reports every phase on mOrderListEvent as a Result (loading, success with the page's list, fail
 * with message and code, or error), so an observer can show a loading, failed or filled list. The
 * other five methods show the base class's loading dialog on start, close it when the call ends,
 * and post an Event only on success. On fail or error they just close the dialog, and confirmOrder
 * also shows a payment-failure toast. postValue is used throughout, so values can be set from any
 * thread and still reach observers on the main thread.
 */
package com.solvomex.bayareamsg.ui.myservice.order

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
import com.solvomex.bayareamsg.model.WXPayInfo

class OrderViewModel(application: Application) : BaseViewModel<NoRepository>(application) {

    /**
     * getOrderList forwards its type argument to the API without mapping it, so whichever of these
     * status values is passed goes to the server as is.
     */
    companion object{
        /**
         * 全部
         */
        const val ALL = -1
        /**
         * 待支付
         */
        const val WAIT = 50

        /**
         * 已支付
         */
        const val FINISH = 300
    }

    override fun getRepo(): NoRepository {
        // No repository is used; every request goes straight through apiService below.
        return NoRepository();
    }

    /**
     * One service instance, built when the view model is created, is shared by every request
     * method here.
     */
    val apiService =
        RetrofitUtils.createServiceInstance(
            BayAreaApiService::class.java
        )

    //获取订单列表
    val mOrderListEvent: MutableLiveData<Result<List<ExhitionReservation>>> = MutableLiveData()
    //获取订单信息
    val mOrderInfoEvent: MutableLiveData<Event<ExhitionReservation>> = MutableLiveData()
    //取消订单
    val mCancelOrderEvent: MutableLiveData<Event<Boolean>> = MutableLiveData()
    //订单退票
    val mRefundEvent: MutableLiveData<Event<Boolean>> = MutableLiveData()
    //签名
    val mSign: MutableLiveData<Event<WXPayInfo>> = MutableLiveData()
    //确认订单
    val mConfirmOrder: MutableLiveData<Event<String>> = MutableLiveData()

    /**
     * mPage and loadSize are passed through unchanged as the page index and page size, so the
     * caller must track which page comes next.
     */
    fun getOrderList(
        type: Int,
        mPage: Int, loadSize: Int
    ) {
        request(apiService.getOrderList(type, mPage, loadSize),
            object : RequestCallBack<Entity<Page<ExhitionReservation>>> {
                override fun onSuccess(t: Entity<Page<ExhitionReservation>>) {
                    // Only the list inside the page wrapper is posted, and its paging data is
                    // dropped.
                    mOrderListEvent.postValue(Result.success(t.data.list))
                }

                override fun onFail(msg: String, code: Int) {
                    mOrderListEvent.postValue(Result.fail(msg, code))
                }

                override fun onStart() {
                    // Unlike the other methods, this one never shows the loading dialog, so the
                    // loading state reaches the UI only through Result.loading().
                    mOrderListEvent.postValue(Result.loading())
                }

                override fun onFinally() {
                    super.onFinally()
                }

                override fun onError(throwable: Throwable) {
                    // The throwable is dropped, so an observer gets no message or code here,
                    // unlike onFail.
                    mOrderListEvent.postValue(Result.error())
                }
            }
        )
    }

    /**
     * Fetches one order by its number and posts it wrapped in an Event on success.
     */
    fun getOrderInfo(orderno: String) {
        request(apiService.getOrderInfo(orderno),
            object : RequestCallBack<Entity<ExhitionReservation>> {
                override fun onSuccess(t: Entity<ExhitionReservation>) {
                    isShowLoadingDialog(false)
                    mOrderInfoEvent.postValue(Event(t.data))
                }

                override fun onFail(msg: String, code: Int) {
                    // A failure posts nothing, so observers of mOrderInfoEvent see no change and
                    // only the dialog closes.
                    isShowLoadingDialog(false)
                }

                override fun onStart() {
                    isShowLoadingDialog(true)
                }

                override fun onFinally() {
                    super.onFinally()
                }

                override fun onError(throwable: Throwable) {
                    isShowLoadingDialog(false)
                }
            }
        )
    }

    fun cancelOrder(orderno: String) {
        // The server's reply body is ignored: any success posts true and shows a toast, and a
        // failure posts no event.
        request(apiService.cancelOrder(orderno),
            object : RequestCallBack<Entity<String>> {
                override fun onSuccess(t: Entity<String>) {
                    isShowLoadingDialog(false)
                    mCancelOrderEvent.postValue(Event(true))
                    ToastUtils.showToast(getApplication(), "取消成功")
                }

                override fun onFail(msg: String, code: Int) {
                    isShowLoadingDialog(false)
                }

                override fun onStart() {
                    isShowLoadingDialog(true)
                }

                override fun onFinally() {
                    super.onFinally()
                }

                override fun onError(throwable: Throwable) {
                    isShowLoadingDialog(false)
                }
            }
        )
    }

    /**
     * Follows the same flow as cancelOrder, using mRefundEvent and its own success toast.
     */
    fun refund(orderno: String) {
        request(apiService.refund(orderno),
            object : RequestCallBack<Entity<String>> {
                override fun onSuccess(t: Entity<String>) {
                    isShowLoadingDialog(false)
                    mRefundEvent.postValue(Event(true))
                    ToastUtils.showToast(getApplication(), "退票成功")
                }

                override fun onFail(msg: String, code: Int) {
                    isShowLoadingDialog(false)
                }

                override fun onStart() {
                    isShowLoadingDialog(true)
                }

                override fun onFinally() {
                    super.onFinally()
                }

                override fun onError(throwable: Throwable) {
                    isShowLoadingDialog(false)
                }
            }
        )
    }

    /**
     * On success it posts the WXPayInfo returned for this order number, and on failure it only
     * closes the dialog.
     */
    fun getSign(orderno: String) {
        request(apiService.getPaySign(orderno),
            object : RequestCallBack<Entity<WXPayInfo>> {
                override fun onSuccess(t: Entity<WXPayInfo>) {
                    isShowLoadingDialog(false)
                    mSign.postValue(Event(t.data))
                }

                override fun onFail(msg: String, code: Int) {
                    isShowLoadingDialog(false)
                }

                override fun onStart() {
                    isShowLoadingDialog(true)
                }

                override fun onFinally() {
                    super.onFinally()
                }

                override fun onError(throwable: Throwable) {
                    isShowLoadingDialog(false)
                }
            }
        )
    }

    /**
     * On success it posts the response's msg text rather than its data. Both fail and error show
     * the same payment-failure toast and post no event.
     */
    fun confirmOrder(orderno: String) {
        request(apiService.confirmOrder(orderno),
            object : RequestCallBack<Entity<Any>> {
                override fun onSuccess(t: Entity<Any>) {
                    isShowLoadingDialog(false)
                    mConfirmOrder.postValue(Event(t.msg))
                }

                override fun onFail(msg: String, code: Int) {
                    isShowLoadingDialog(false)
                    ToastUtils.showToast(getApplication(), "支付失败")
                }

                override fun onStart() {
                    isShowLoadingDialog(true)
                }

                override fun onFinally() {
                    super.onFinally()
                }

                override fun onError(throwable: Throwable) {
                    isShowLoadingDialog(false)
                    ToastUtils.showToast(getApplication(), "支付失败")
                }
            }
        )
    }
}
