/*
 * Shows one order's details, looked up by the order number passed in the launching intent, and
 * lets the user pay, cancel, refund or open the ticket wallet depending on the order's status.
 * onStart asks the view model to fetch the order, and each result event is rendered by setInfo.
 * Cancel, refund and payment-confirm results all trigger a fresh fetch, so the screen is always
 * redrawn from server data. Payment has several steps: a sign from the view model starts WeChat
 * Pay, and the result comes back through an EventBus WeChatPayEvent that confirms the order.
 * Unpaid orders show a per-second countdown, and the order is fetched again when the countdown
 * ends.
 */
package com.solvomex.bayareamsg.ui.myservice.order

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.view.View
import android.view.Window
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.activity.viewModels
import androidx.annotation.RequiresApi
import androidx.appcompat.widget.Toolbar
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer

import com.bytedance.applog.tracker.Tracker
import com.cwh.mvvm_base.base.click
import com.cwh.mvvm_base.base.view.BaseActivity
import com.cwh.mvvm_base.base.widget.LoadingDialog
import com.cwh.mvvm_base.utils.LogUtils
import com.cwh.mvvm_base.utils.RegexConstants
import com.cwh.mvvm_base.utils.ToastUtils
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.ExhitionReservation
import com.solvomex.bayareamsg.model.OrderStatus
import com.solvomex.bayareamsg.model.event.CancelOrderEvent
import com.solvomex.bayareamsg.model.event.TokenExpired
import com.solvomex.bayareamsg.model.event.WeChatPayEvent
import com.solvomex.bayareamsg.ui.myservice.wallet.WalletActivity
import com.solvomex.bayareamsg.utils.GlideUtils
import com.solvomex.bayareamsg.utils.OnlinePayUtils
import com.solvomex.bayareamsg.utils.SPUtils
import com.solvomex.bayareamsg.widget.CancelSignUpDialog
import com.solvomex.bayareamsg.widget.RPToolbar

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_orderdetail.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The status block in setInfo reuses the same two buttons and text views for every status, so each
 * branch must set every visibility, text and click handler it relies on.
 */
class OrderDetailActivity : BaseActivity<OrderViewModel, ViewDataBinding>() {

    /**
     * The view model exposes the fetch, cancel, refund, sign and confirm calls, plus the event
     * LiveData observed in onStart.
     */
    override val mViewModel: OrderViewModel by viewModels()

    /**
     * Both dialogs are built on their first show and then kept and shown again on later clicks.
     */
    private var mCancelSignUpDialog: CancelSignUpDialog? = null
    private var mReturnTicketDialog: CancelSignUpDialog? = null
    /**
     * Holds the countdown subscription; it is disposed before each re-render and in onDestroy so
     * timers never stack or outlive the views.
     */
    private var mDisposable: Disposable? = null
    /**
     * Seconds left to pay; the default is replaced by the order's countdown in the WAIT branch
     * before startCountDown reads it.
     */
    private var mTimeCount = 60L
    /**
     * Set from the intent in onStart and again by setInfo and the pay click; weChatPay and the end
     * of the countdown read it.
     */
    private var orderno: String? = null

    /**
     * Supplies the base activity's loading dialog instance.
     */
    override fun createLoadTipDialog() {
        mLoadingDialog = LoadingDialog(this)
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun initDataAndView() {

        // Registration is needed for weChatPay to receive payment results; it is undone in
        // onDestroy.
        EventBus.getDefault().register(this)

        RPToolbar.newBuilder(mToolbar as Toolbar)
            .setBackImgClickListener {
                onBackPressed()
            }
            .setBackIconIsShow(true)
            .setToolBarTitle("订单详情")
            .setToolBarTitleColor(Color.WHITE)
            .setBackImgRes(R.mipmap.icon_back_white)

        val window: Window = window
        // Setting the status bar colour needs API 21, which is why this method is marked
        // RequiresApi.
        window.statusBarColor = Color.parseColor("#FF0081FF")
        mToolbar.setBackgroundColor(Color.TRANSPARENT)
        // The WebView is configured once here, before any setInfo call loads notice content into
        // it.
        initWebView()

    }

    /**
     * Runs each time the activity becomes visible, so the order is fetched again on return from
     * payment or the wallet.
     */
    override fun onStart() {
        super.onStart()
        mViewModel.apply {
            orderno = intent.getStringExtra("orderno")
            // If the intent carries no order number, nothing is fetched and no listeners or
            // observers are attached.
            orderno?.let { orderno ->
                getOrderInfo(orderno)

                // Pull-to-refresh and the error view's retry both repeat the same fetch.
                mRefreshLayout.setOnRefreshListener {
                    getOrderInfo(orderno)
                }
                mStateLayout.onErrorClick = {
                    getOrderInfo(orderno)
                }

                // A fetched order stops the refresh spinner and redraws the whole screen.
                mOrderInfoEvent.observe(this@OrderDetailActivity, Observer {
                    it.getContentIfNotHandled()?.let { orderdetail ->
                        mRefreshLayout.isRefreshing = false
                        this@OrderDetailActivity.setInfo(orderdetail)
                    }
                })

                // After a cancel succeeds, a CancelOrderEvent is posted to other EventBus
                // subscribers and the order is fetched again to show its new status; a false
                // result changes nothing.
                mCancelOrderEvent.observe(this@OrderDetailActivity, Observer {
                    it.getContentIfNotHandled()?.let { cancel ->
                        if (cancel) {
                            EventBus.getDefault().post(CancelOrderEvent())
                            getOrderInfo(orderno)
                        }
                    }
                })

                mRefundEvent.observe(this@OrderDetailActivity, Observer {
                    it.getContentIfNotHandled()?.let { refund ->
                        if (refund) {
                            getOrderInfo(orderno)
                        }
                    }
                })

                // The received sign is handed to OnlinePayUtils to open WeChat Pay; the outcome
                // comes back through weChatPay.
                mSign.observe(this@OrderDetailActivity, Observer {
                    it.getContentIfNotHandled()?.let { sign ->
                        OnlinePayUtils.weChatPay(sign, this@OrderDetailActivity)
                    }
                })

                // The confirm result's value is ignored; it only triggers a fetch so the paid
                // status appears.
                mConfirmOrder.observe(this@OrderDetailActivity, Observer {
                    it.getContentIfNotHandled()?.let { order ->
                        getOrderInfo(orderno)
                    }
                })

            }
        }
    }

    /**
     * Runs on the main thread. Code 0 confirms the order with the server, -2 shows a
     * payment-cancelled toast, and any other code is only logged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun weChatPay(event: WeChatPayEvent) {
        LogUtils.d("weChatPay","code:${event.code}; msg:${event.msg}")
        when (event.code) {
            0 -> {
                mViewModel.confirmOrder(orderno!!)
            }
            -2 -> {
                ToastUtils.showToast(this, "支付取消")
            }
        }
    }

    /**
     * Disposing the countdown stops ticks from writing to views after destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        mDisposable?.dispose()
    }

    private fun showLoadErrorView() {
        mRefreshLayout.isRefreshing = false
        mStateLayout.showErrorView()
    }

    /**
     * Switches the layout to venue-booking form: it hides the contact, refund-time and amount
     * rows, shows the venue and coupon rows and changes two titles; the order data is not read.
     */
    private fun setVenueInfo(data: ExhitionReservation) {
        infoContactsll.visibility = View.GONE
        refundTimell.visibility = View.GONE
        needMoney.visibility = View.GONE
        venuell.visibility = View.VISIBLE
        couponll.visibility = View.VISIBLE
        stateTitle.text = "订场信息"
        infoNoticeTitle.text = "订场须知"
    }

    /**
     * Fills the screen in a fixed order: the item info, the contact info, the notice title, the
     * notice HTML, the detail row, and finally the status-dependent button area.
     */
    fun setInfo(data: ExhitionReservation) {
        orderno = data.orderno
        //<editor-fold desc="信息">
        GlideUtils.loadImage(this, data.goodspic ?: "", mIcon)
        mTitle.text = data.goodsname
        mTime.text = data.goodsattr
        mAddress.text = data.sceneaddress
        type.text = data.tag ?: ""
        type.visibility =
            if (data.tag.isNullOrEmpty()) View.GONE
            else View.VISIBLE
        // The total price goes through RegexConstants.subZeroAndDot, and the yuan unit is added
        // after it.
        needMoney.text =
            RegexConstants.subZeroAndDot("${data.totalprice}") + "元"
        //</editor-fold>

        //<editor-fold desc="订单信息">
        infoContacts.text = data.truename ?: ""
        infoPhone.text = data.mobile ?: ""
        infoOrderNo.text = data.orderno ?: ""
        // The handler captures this order's number; an empty number makes the click do nothing.
        copy.click {
            if (!data.orderno.isNullOrEmpty()) {
                val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
                val clipData = ClipData.newPlainText("Label", data.orderno)
                cm?.setPrimaryClip(clipData)
                ToastUtils.showToast(this, "复制成功")
            }
        }
        infoCreateTime.text = data.ordertime ?: ""

        //</editor-fold>


        if (data.converttype == 1) {
            infoNoticeTitle.text = "入场须知"
        } else if (data.converttype == 3) {
            infoNoticeTitle.text = "订场须知"
            nameTitle.text = "联系人"
            phoneTitle.text = "联系方式"
        } else {
            infoNoticeTitle.text = "兑票须知"
        }

        // An ordertype of 3 forces the booking titles whatever converttype set above.
        if (data.ordertype == 3) {
            infoNoticeTitle.text = "订场须知"
            nameTitle.text = "联系人"
            phoneTitle.text = "联系方式"
        }



        //<editor-fold desc="入场须知">
        mWebView.visibility =
            if (data.convertattention.isNullOrEmpty()) View.GONE
            else View.VISIBLE
        // The notice is an HTML fragment, so it is wrapped into a full page before loading.
        WebViewloadUrl(data.convertattention, mWebView)
        //</editor-fold>

        infoName.text = data.goodsdetail ?: ""

        infoLL.visibility =
            if (data.goodsdetail.isNullOrEmpty()) View.GONE
            else View.VISIBLE

        // The refund/pay time row is shown by default; only the WAIT branch hides it.
        refundTimeTitle.visibility = View.VISIBLE
        refundTime.visibility = View.VISIBLE
        //<editor-fold desc="按钮区域">
        mDisposable?.dispose()
        // These defaults are shown first; the branches that have no actions hide them again.
        btnLayout.visibility = View.VISIBLE
        desc.visibility = View.VISIBLE

        // Status is matched against the OrderStatus values. A status that matches none of them
        // keeps the defaults above and leaves the buttons as the previous render left them.
        when (data.status) {
            OrderStatus.WAIT.status() -> {//待付款
                money.text = "待付款${data.totalprice}元"
                desc.visibility = View.VISIBLE
                // The server countdown is in seconds, because startCountDown splits it with /60
                // and %60.
                mTimeCount = data.countdown
                startCountDown()
                mBtnCancelSignUp.visibility = View.VISIBLE
                mBtnPay.visibility = View.VISIBLE
                mBtnCancelSignUp.click {
                    showCancelSignUpDialog(data.orderno)
                }
                // Starts the payment chain: getSign leads to mSign, then WeChat Pay, then
                // WeChatPayEvent, then confirmOrder, then mConfirmOrder, and finally a fetch.
                mBtnPay.click {
                    orderno = data.orderno
                    mViewModel.getSign(data.orderno)
                }
                stateTitle.text = "需付金额"
                refundTimeTitle.visibility = View.GONE
                refundTime.visibility = View.GONE

            }
            OrderStatus.REFUND.status() -> {//已退票
                money.text = "已退票"
                desc.visibility =
                    if (data.cancelmemo.isNullOrEmpty()) View.GONE
                    else View.VISIBLE
                desc.text = data.cancelmemo
                btnLayout.visibility = View.GONE
                mBtnCancelSignUp.visibility = View.GONE
                mBtnPay.visibility = View.GONE
                stateTitle.text = "退款金额"
                refundTimeTitle.text = "退款时间"
                refundTime.text = data.canceltime

            }
            OrderStatus.FINISH.status() -> {//完成
                money.text = "订单完成"
                desc.visibility =
                    if (data.memo.isNullOrEmpty()) View.GONE
                    else View.VISIBLE
                desc.text = data.memo
                // The refund button appears only when iscanrefund is 1; its text and handler
                // replace the cancel behaviour set in the WAIT branch.
                mBtnCancelSignUp.visibility = if (data.iscanrefund == 1) View.VISIBLE else View.GONE
                mBtnCancelSignUp.text = "我要退票"
                mBtnCancelSignUp.click {
                    showReturnTicketDialog(data.orderno)
                }
                mBtnPay.visibility = View.VISIBLE
                mBtnPay.text = "查看票夹"
                stateTitle.text = "实付金额"
                // When the user is not logged in, a TokenExpired event is posted and the wallet is
                // not opened.
                mBtnPay.click {
                    if (!SPUtils.isLogin()) {
                        EventBus.getDefault().post(TokenExpired())
                        return@click
                    }
                    val intent = Intent(this, WalletActivity::class.java)
                    // Orders of ordertype 3 pass pos 1 to the wallet; other orders pass no pos
                    // extra.
                    if (data.ordertype == 3) {
                        intent.putExtra("pos", 1)
                    }
                    // CLEAR_TOP returns to an existing wallet instance and finishes the activities
                    // above it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(intent)

                }
                refundTimeTitle.text = "付款时间"
                refundTime.text = data.paytime

            }
            OrderStatus.CANCEL.status() -> {//取消
                money.text = "订单取消"
                desc.visibility =
                    if (data.cancelmemo.isNullOrEmpty()) View.GONE
                    else View.VISIBLE
                desc.text = data.cancelmemo
                btnLayout.visibility = View.GONE
                mBtnCancelSignUp.visibility = View.GONE
                mBtnPay.visibility = View.GONE
                stateTitle.text = "需付金额"
                refundTimeTitle.text = "取消时间"
                refundTime.text = data.canceltime

            }
            // DELAY is shown exactly like CANCEL.
            OrderStatus.DELAY.status() -> {
                money.text = "订单取消"
                desc.visibility =
                    if (data.cancelmemo.isNullOrEmpty()) View.GONE
                    else View.VISIBLE
                desc.text = data.cancelmemo
                btnLayout.visibility = View.GONE
                mBtnCancelSignUp.visibility = View.GONE
                mBtnPay.visibility = View.GONE
                stateTitle.text = "需付金额"
                refundTimeTitle.text = "取消时间"
                refundTime.text = data.canceltime

            }
        }
        //</editor-fold>

    }

    private fun initWebView() {
        // The custom-view callback is stored but never read here; both overrides defer to the
        // default behaviour.
        mWebView.webChromeClient = object : WebChromeClient() {
            var mCallback: CustomViewCallback? = null
            override fun onShowCustomView(
                view: View?,
                callback: CustomViewCallback?
            ) {
                mCallback = callback
                super.onShowCustomView(view, callback)
            }

            override fun onHideCustomView() {
                super.onHideCustomView()
            }
        }
        // textZoom 100 keeps the notice text at its authored size, and LOAD_NO_CACHE makes each
        // load fetch fresh content.
        mWebView.settings.apply {
            textZoom = 100
            javaScriptEnabled = true
            domStorageEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            useWideViewPort = false
            loadWithOverviewMode = false
            setGeolocationEnabled(true)
            allowContentAccess = true
            allowFileAccess = true
            setAppCacheEnabled(true)
            setSupportMultipleWindows(false)
            pluginState = WebSettings.PluginState.ON
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
            cacheMode = WebSettings.LOAD_NO_CACHE
            allowFileAccess = true
            javaScriptCanOpenWindowsAutomatically = true
            loadsImagesAutomatically = true
            defaultTextEncodingName = "utf-8"

        }
        mWebView.webViewClient =
            object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    // Page start and finish are reported to the applog Tracker before the default
                    // handling runs.
                    Tracker.onPageFinished(this, view, url)
                    super.onPageFinished(view, url)
                }

                // On API 21 and above this overload defers to the default handling.
                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    request: WebResourceRequest?
                ): Boolean {
                    return super.shouldOverrideUrlLoading(view, request)
                }

                // This older overload loads every link inside this same WebView and reports the
                // URL as handled.
                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    view?.loadUrl(url)
                    return true
                }

                override fun onPageStarted(view: WebView?, s: String?, bitmap: Bitmap?) {
                    Tracker.onPageStarted(this, view, s, bitmap)
                    super.onPageStarted(view, s, bitmap)
                }
            }
        // Downloads are handed to any browsable activity that can view the URL; if none exists,
        // the ActivityNotFoundException is swallowed and nothing happens.
        mWebView.setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            val uri = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            try {
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
            }
        }
    }

    private fun WebViewloadUrl(content: String?, webView: WebView) {
        // The viewport meta fixes the page to the device width and turns off zoom.
        val html = """<html><head><meta name='viewport' content='width=device-width, initial-scale=1, minimum-scale=1, maximum-scale=1, user-scalable=no'/></head><body>$content</body></html>"""
        webView.loadDataWithBaseURL("", html, "text/html", "utf-8", null)
    }

    /**
     * Does nothing for a zero or negative countdown. Otherwise it adds 5 seconds, shows the full
     * time at once, and then counts down once per second. Example: a countdown of 55 becomes 60
     * and shows 01:00. The first tick (it=0) gives 60-0-1=59, shown as 00:59. The last tick
     * (it=59) gives 0, shown as 00:00, and completion then fetches the order again.
     */
    private fun startCountDown() {
        if (mTimeCount <= 0) return
        mTimeCount += 5
        mDisposable = Observable
            .interval(1, TimeUnit.SECONDS)
            .doOnSubscribe {
                // Each part is zero-padded to two digits, so 5 minutes 7 seconds shows as 05:07.
                var minute = "${mTimeCount / 60}"
                var second = "${mTimeCount % 60}"
                if (minute.length == 1) minute = "0$minute"
                if (second.length == 1) second = "0$second"
                desc.text =
                    "已为您锁票，请在 $minute:$second 完成付款，逾期将取消订单"
            }
            .subscribeOn(AndroidSchedulers.mainThread())
            .take(mTimeCount)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // take emits indexes 0 to mTimeCount-1, so this subtraction reaches exactly 0 on
                // the final tick.
                val timeT = mTimeCount - it - 1
                var minute = "${timeT / 60}"
                var second = "${timeT % 60}"
                if (minute.length == 1) minute = "0$minute"
                if (second.length == 1) second = "0$second"
                desc.text =
                    "已为您锁票，请在 $minute:$second 完成付款，逾期将取消订单"
            }, {
                // An error, like completion, ends the timer and fetches the order so the server's
                // current status is shown.
                mDisposable?.dispose()
                orderno?.let {
                    mViewModel.getOrderInfo(it)
                }
            }, {
                mDisposable?.dispose()
                orderno?.let {
                    mViewModel.getOrderInfo(it)
                }
            })

    }


    //<editor-fold desc="取消订单">
    private fun showCancelSignUpDialog(orderno: String) {
        // Confirming calls cancelOrder, and its result arrives through mCancelOrderEvent in
        // onStart.
        if (mCancelSignUpDialog == null) {
            mCancelSignUpDialog = CancelSignUpDialog(this)
            mCancelSignUpDialog!!.setTip("取消订单")
            mCancelSignUpDialog!!.setmConfirm("确认")
            mCancelSignUpDialog!!.setContent("订单取消后将关闭交易，确认取消订单吗？")
            mCancelSignUpDialog!!.setmTvCancelColor(R.color.color_333333)
            mCancelSignUpDialog!!.onConfirmClick = {
                mViewModel.cancelOrder(orderno)
            }

        }
        mCancelSignUpDialog?.show()
    }
    //</editor-fold>

    //<editor-fold desc="兑票取消">
    private fun showReturnTicketDialog(orderno: String) {
        // Confirming calls refund, and its result arrives through mRefundEvent, which triggers a
        // fetch.
        if (mReturnTicketDialog == null) {
            mReturnTicketDialog = CancelSignUpDialog(this)
            mReturnTicketDialog!!.setTip("温馨提示")
            mReturnTicketDialog!!.setmConfirm("确认")
            mReturnTicketDialog!!.setContent("您确认要退票吗？")
            mReturnTicketDialog!!.setmTvCancelColor(R.color.color_333333)
            mReturnTicketDialog!!.onConfirmClick = {
                mViewModel.refund(orderno)
            }

        }
        mReturnTicketDialog?.show()
    }
    //</editor-fold>

    override fun getLayoutId(): Int = R.layout.activity_orderdetail

    override fun getMViewModelVariableId(): Int = -1
}
