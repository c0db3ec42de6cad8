/*
 * Shows one wallet ticket, whose id arrives as the "id" intent extra. initDataAndView sets up the
 * toolbar and WebView, asks WalletViewModel for the wallet, and observes two events: wallet data
 * goes to setInfo, and a QR image URL is loaded into qrCode. setInfo fills the layout, picks the
 * ticket layout by converttype and the styling by status, and asks for a QR code only when the
 * ticket is neither finished nor invalid. It also wires the order link and the address tap, which
 * leads to setLocation. The EventBus registration made in initDataAndView is undone in onDestroy,
 * and any CancelOrderEvent received in between closes the screen.
 */
package com.solvomex.bayareamsg.ui.myservice.wallet

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.webkit.DownloadListener
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout

import androidx.activity.viewModels
import androidx.annotation.RequiresApi
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer

import com.cwh.mvvm_base.base.click
import com.cwh.mvvm_base.base.view.BaseActivity
import com.cwh.mvvm_base.base.widget.LoadingDialog
import com.cwh.mvvm_base.utils.JSONUtil
import com.cwh.mvvm_base.utils.MapUtil
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.Location
import com.solvomex.bayareamsg.model.Wallet
import com.solvomex.bayareamsg.model.WalletStatus
import com.solvomex.bayareamsg.model.event.CancelOrderEvent
import com.solvomex.bayareamsg.ui.myservice.order.OrderDetailActivity
import com.solvomex.bayareamsg.utils.GlideUtils
import com.solvomex.bayareamsg.widget.RPToolbar
import com.tencent.map.geolocation.TencentLocation
import com.tencent.map.geolocation.TencentLocationListener
import com.tencent.map.geolocation.TencentLocationManager

import kotlinx.android.synthetic.main.activity_walletdetail.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WalletDetailActivity : BaseActivity<WalletViewModel, ViewDataBinding>() {
    /**
     * Activity-scoped view model, created by the delegate on first access and kept across
     * configuration changes.
     */
    override val mViewModel: WalletViewModel by viewModels()
    /**
     * Built once in setInfo's usable-ticket branch and reused on every later refresh, so repeated
     * loads do not create new animations.
     */
    private var alphaAnimation: AlphaAnimation? = null
    /**
     * Created lazily by showQRCodeTipDialog and kept for reuse.
     */
    private var mQRCodeTipDialog: QRCodeTipDialog? = null

    /**
     * Assigns the LoadingDialog to the mLoadingDialog field that BaseActivity declares.
     */
    override fun createLoadTipDialog() {
        mLoadingDialog = LoadingDialog(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in initDataAndView; without it the default bus would keep a
        // reference to the destroyed activity and keep delivering events to it.
        EventBus.getDefault().unregister(this)
    }

    /**
     * MAIN mode runs finish() on the main thread whichever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun cancelOrder(event: CancelOrderEvent) {
        finish()
    }
    override fun initDataAndView() {
        EventBus.getDefault().register(this)
        RPToolbar.newBuilder(findViewById<View>(R.id.mToolbar) as Toolbar)
            .setBackImgClickListener { onBackPressed() }
            .setBackIconIsShow(true)
            .setToolBarTitle("待使用")
        initWebView()
        mViewModel.let {
            // When the extra is missing, nothing is loaded and neither the pull-to-refresh nor the
            // error-retry listener is attached. Both listeners repeat the same getWalletInfo call
            // with the captured id.
            val id = intent.getStringExtra("id")
            id?.let {
                mViewModel.getWalletInfo(id)
                mRefreshLayout.setOnRefreshListener { mViewModel.getWalletInfo(id) }
                mStateLayout.setOnErrorClick { mViewModel.getWalletInfo(id) }
            }
        }
        // Only a non-null result from getContentIfNotHandled stops the refresh spinner and redraws
        // the views.
        mViewModel.mWalletInfoEvent.observe(this, Observer {data->
            data.getContentIfNotHandled()?.let {
                mRefreshLayout.isRefreshing = false
                setInfo(it)
            }
        })
        mViewModel.mQRCodeEvent.observe(this, Observer { event ->
            event.getContentIfNotHandled()?.let {
                // The loaded image replaces the def_qrcode placeholder only in the usable-ticket
                // case, because only that branch of setInfo requests it.
                GlideUtils.loadImage(this,
                    it,
                    0,
                    0,
                    findViewById(R.id.qrCode))
            }
        })
    }
    //网页浏览
    private fun initWebView() {
        // Keeps the latest custom-view callback passed by the WebView in mCallback; showing and
        // hiding otherwise follow the default behaviour.
        mWebView.setWebChromeClient(object : WebChromeClient() {
            var mCallback: CustomViewCallback? = null
            override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
                mCallback = callback
                super.onShowCustomView(view, callback)
            }
            override fun onHideCustomView() {
                super.onHideCustomView()
            }
        })
        // Settings are applied before any content is loaded, so the first call to WebViewloadUrl
        // already uses them.
        mWebView.settings.apply {
            textZoom = 100 //网页文字缩放
            javaScriptEnabled = true //设置支持javaScript脚本
            domStorageEnabled = true //启用DOM存储API
            javaScriptCanOpenWindowsAutomatically = true//设置脚本是否允许自动打开弹窗

            //关于屏幕自适应
            useWideViewPort = false//不使用宽视口
            loadWithOverviewMode = false//不以概览模式加载页面

            //关于定位功能
            setGeolocationEnabled(true)

            allowContentAccess = false//不允许访问内容提供者
            allowFileAccess = false //不允许访问本地文件
            setAppCacheEnabled(true)
            setSupportMultipleWindows(false)
            pluginState = WebSettings.PluginState.ON
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
            // LOAD_NO_CACHE ignores cached copies and fetches every resource from the network.
            cacheMode = WebSettings.LOAD_NO_CACHE
            allowFileAccess = false //设置不可以访问文件
            javaScriptCanOpenWindowsAutomatically = true //支持通过JS打开新窗口
            loadsImagesAutomatically = true //支持自动加载图片
            defaultTextEncodingName = "utf-8" //设置编码格式
        }
        mWebView.setWebViewClient(object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
            }
            @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                // The framework's default for this request-based overload forwards the URL to the
                // String overload below.
                return super.shouldOverrideUrlLoading(view, request)
            }
            /**
             * 防止加载网页时调起系统浏览器
             */
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                view?.loadUrl(url)
                return true
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
            }

        })
        // Downloads are handed to an external app through a browsable VIEW intent. If no app can
        // handle the URI, the download is let go.
        mWebView.setDownloadListener(object : DownloadListener {
            override fun onDownloadStart(
                url: String, userAgent: String, contentDisposition: String,
                mimetype: String, contentLength: Long
            ) {
                //通过intent调起系统浏览器的的方式进行跳转和下载
                val uri = Uri.parse(url)
                val viewIntent = Intent(Intent.ACTION_VIEW, uri)
                // CATEGORY_BROWSABLE limits the match to activities that accept links opened from
                // a browser context.
                viewIntent.addCategory(Intent.CATEGORY_BROWSABLE)
                try {
                    startActivity(viewIntent)
                } catch (e: ActivityNotFoundException) {
                    // The failure is only logged; the page stays as it is and the user gets no
                    // message.
                    Log.w("WalletDetailActivity", "No activity to handle download", e)
                }
                //Intent.ACTION_VIEW:调起系统浏览器
                //uri:你需要打开的网址
            }
        })
    }
    //加载带视口设置的HTML内容
    private fun WebViewloadUrl(content: String?, webView: WebView) {
        val CSS_STYLE =
            "<meta name='viewport' content='width=device-width, initial-scale=1, minimum-scale=1, maximum-scale=1, user-scalable=no'/>"
        // Wraps the HTML fragment in a full document whose head fixes the viewport to the device
        // width at scale 1 with user zoom disabled, so the content is shown without zooming.
        val head = "<html><head>$CSS_STYLE</head><body>"
        //使用loadDataWithBaseURL()方法加载
        webView.loadDataWithBaseURL(
            "",
            "$head$content</body></html>",
            "text/html",
            "utf-8",
            null
        )
    }
    private fun showQRCodeTipDialog() {
        // Builds the dialog on first use only; later calls show the same instance again.
        if (mQRCodeTipDialog == null) {
            mQRCodeTipDialog =
                QRCodeTipDialog(
                    this
                )
        }
        mQRCodeTipDialog?.show()
    }

    /**
     * 设置场馆信息项
     * @param data
     */
    private fun setVenueInfo(data: Wallet) {
        // Hides the contact row, shows the project row and puts fixed venue-booking titles and tip
        // text in place of the ticket wording.
        infoContacts.visibility = View.GONE
        infoProjectll.visibility = View.VISIBLE
        mTipDesc.text = "温馨提醒：文案配置文案配置文案配置文案配置文案配置文案配置文案配置文案配置"
        infoTimeTitle.text = "预约时间"
        infoAddressTitle.text = "预约场馆"
        infoProject.text
    }

    private fun setInfo(data: Wallet) {
        // A null image URL is passed on as an empty string.
        GlideUtils.loadImage(this, data.smallimgurl ?: "", 0, 0, findViewById(R.id.mIcon))
        // For a violating ticket (isviolate == 1), violateTip is shown, infoView's top margin goes
        // from 0 to dp_60 and the divider's margin goes from dp_133 to dp_193. Both cases must set
        // both margins because the layout params objects persist between refreshes.
        if (data.isviolate == 1) {
            violateTip.visibility = View.VISIBLE
            // The cast assumes infoView and line sit inside a FrameLayout; any other parent throws
            // ClassCastException here.
            val params = infoView.layoutParams as FrameLayout.LayoutParams
            params.setMargins(0, resources.getDimension(R.dimen.dp_60).toInt(), 0, 0)
            infoView.layoutParams = params
            val paramsImage = line.layoutParams as FrameLayout.LayoutParams
            paramsImage.setMargins(0, resources.getDimension(R.dimen.dp_193).toInt(), 0, 0)
            line.layoutParams = paramsImage

        } else {
            violateTip.visibility = View.GONE
            val params = infoView.layoutParams as FrameLayout.LayoutParams
            params.setMargins(0, 0, 0, 0)
            infoView.layoutParams = params
            val paramsImage = line.layoutParams as FrameLayout.LayoutParams
            paramsImage.setMargins(0, resources.getDimension(R.dimen.dp_133).toInt(), 0, 0)
            line.layoutParams = paramsImage
        }
        type.text = data.tag ?: ""
        // A null or empty tag hides the label as well as clearing it.
        type.isVisible = !data.tag.isNullOrEmpty()
        mTitle.text = data.projectname
        mTime.text = data.performancename
        mNameDesc.visibility = View.VISIBLE
        // Joins the two optional texts with one space when both are present: performancedesc "A"
        // with ticketname "B" gives "A B". With only one present, that one is shown, and with
        // neither the view is hidden.
        if (!data.performancedesc.isNullOrEmpty() && !data.ticketname.isNullOrEmpty()) {
            mNameDesc.text = "${data.performancedesc} ${data.ticketname}"
        } else if (!data.performancedesc.isNullOrEmpty()) {
            mNameDesc.text = "${data.performancedesc}"
        } else if (!data.ticketname.isNullOrEmpty()) {
            mNameDesc.text = "${data.ticketname}"
        } else {
            mNameDesc.visibility = View.GONE
        }
        // With extname "Hall" and extaddress "X St" the line reads "Hall | X St"; without extname
        // only the address is shown.
        if (!data.extname.isNullOrEmpty()) {
            mAddress.text = "${data.extname} | ${data.extaddress}"
        } else {
            mAddress.text = data.extaddress
        }

        mTipDesc.text = data.warmtips
        infoTime.text = data.entertime ?: ""
        infoAddress.text = data.enteraddress ?: ""
        // Both WebViews share the same visibility rule, but the converttype branch below loads the
        // content into only one of them.
        mWebView.isVisible = !data.convertattention.isNullOrEmpty()
        (mConvertWebView).isVisible = !data.convertattention.isNullOrEmpty()
        // converttype 1 is the electronic-ticket layout with a seat line, and any other value
        // takes the paper-ticket layout with exchange time and place. Each branch toggles the
        // opposite section, so a refresh that changes type leaves no stale section showing.
        when (data.converttype) {
            1 -> {
                mSeat.visibility = View.VISIBLE
                mSeat.text = data.seatnum
                mSeatDesc.text = data.seatnum
                ticketType.text = "电子票"
                convertInfo.visibility = View.GONE
                infoNeedll.visibility = View.VISIBLE
                convertNeedll.visibility = View.GONE
                WebViewloadUrl(data.convertattention, mWebView)
            }
            else -> {
                mSeat.visibility = View.GONE
                mSeatDesc.text = "兑换纸质票电子二维码"
                ticketType.text = "纸质票"
                convertInfo.visibility = View.VISIBLE
                convertTime.text = data.converttime ?: ""
                convertAddress.text = data.convertaddress ?: ""
                infoNeedll.visibility = View.GONE
                convertNeedll.visibility = View.VISIBLE
                WebViewloadUrl(data.convertattention, mConvertWebView)
            }
        }
        // Must come after the converttype branch, because it overrides the ticketType label that
        // the branch has just set.
        if (data.ordertype == 3) {
            ticketType.text = "入场码"
        }
        // FINISH and INVALID dim the texts, cover the placeholder QR with a status tag and stop
        // the pulse. Any other status is treated as usable and gets full opacity plus a real QR
        // code request.
        when(data.status){
            WalletStatus.FINISH.status()->{
                mTvTitle.text = "已完成"
                mTicketState.text = "已完成"
                mTicketState.setTextColor(resources.getColor(R.color.color_666666))
                mTitle.setTextColor(resources.getColor(R.color.color_333333))
                mTime.setTextColor(resources.getColor(R.color.color_666666))
                mAddress.setTextColor(resources.getColor(R.color.color_666666))
                mSeatDesc.setTextColor(resources.getColor(R.color.color_333333))
                mTipDesc.alpha=0.3f
                qrCodeTag.visibility = View.VISIBLE
                qrCodeTag.setImageResource(R.mipmap.icon_overdue)
                qrCode.alpha=0.1f
                qrCode.setImageResource(R.mipmap.def_qrcode)
                // clearAnimation stops a pulse that an earlier usable-state render may have
                // started before this refresh.
                animitonView.clearAnimation()
                animitonView.visibility = View.GONE
            }
            WalletStatus.INVALID.status()->{
                mTvTitle.text = "已过期"
                mTicketState.text = "已过期"
                mTicketState.setTextColor(resources.getColor(R.color.color_666666))
                mTitle.setTextColor(resources.getColor(R.color.color_A7A7A7))
                mTime.setTextColor(resources.getColor(R.color.color_A7A7A7))
                mAddress.setTextColor(resources.getColor(R.color.color_A7A7A7))
                mSeatDesc.setTextColor(resources.getColor(R.color.color_A7A7A7))
                mTipDesc.alpha=0.3f
                qrCodeTag.visibility = View.VISIBLE
                qrCodeTag.setImageResource(R.mipmap.icon_overdue_inf)
                qrCode.setImageResource(R.mipmap.def_qrcode)
                qrCode.alpha=0.1f
                animitonView.clearAnimation()
                animitonView.visibility = View.GONE
            }
            else -> {
                mTvTitle.text = "待使用"
                mTicketState.text = "待使用"
                mTicketState.setTextColor(resources.getColor(R.color.color_FB633E))
                mTitle.setTextColor(resources.getColor(R.color.color_333333))
                mTime.setTextColor(resources.getColor(R.color.color_666666))
                mAddress.setTextColor(resources.getColor(R.color.color_666666))
                mSeatDesc.setTextColor(resources.getColor(R.color.color_333333))
                mTipDesc.alpha=1f
                qrCodeTag.visibility = View.GONE
                qrCode.alpha=1f
                // The QR URL comes back through mQRCodeEvent, which is observed in
                // initDataAndView.
                mViewModel.getQRCode(data.xid)
                // Fades from fully transparent to fully opaque over 1000 ms and restarts forever,
                // so the indicator pulses about once per second until it is cleared.
                if(alphaAnimation == null){
                    alphaAnimation = AlphaAnimation(0.0f, 1.0f)
                    alphaAnimation!!.duration = 1000
                    alphaAnimation!!.repeatCount = Animation.INFINITE
                }
                animitonView.visibility = View.VISIBLE
                animitonView.startAnimation(alphaAnimation)
            }
        }
        infoTicketBuyer.text = data.truename ?: ""
        infoPhone.text = data.mobile ?: ""
        // The listener is replaced on every setInfo call, so it always uses the latest orderno.
        // CLEAR_TOP pops any existing OrderDetailActivity above its earlier instance, and finish()
        // then closes this screen.
        lookOrder.click {
            val intent = Intent(this, OrderDetailActivity::class.java).apply {
                putExtra("orderno", data.orderno)
                this.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
            startActivity(intent)
            finish()
        }

        // Runs last so that the address tap is wired only after mAddress holds its final text.
        setLocation(data)
    }

    /**
     * Rebuilds the navigation listener and the address click handler on each wallet load.
     */
    private fun setLocation(data: Wallet) {
        val mLocationManager =
            TencentLocationManager.getInstance(this)
        // Strips backslashes before parsing, so an escaped string such as {\"address\":\"A\"}
        // becomes {"address":"A"}. The parse runs now, when the data arrives, not when the address
        // is tapped.
        val location = data.location.replace("\\","")
        var jsonLocation = JSONUtil.jsonToObject(location, Location::class.java)
        val mLocationListener: TencentLocationListener = object : TencentLocationListener {
            override fun onStatusUpdate(newString: String?, newInt: Int, newAny: String?) {}
            // Uses the device fix as the start point and the wallet's position and address as the
            // destination. The map apps are tried in a fixed order and only the first installed
            // one is opened; with none installed, nothing happens.
            override fun onLocationChanged(newTencentLocation: TencentLocation?, newInt: Int, newString: String?) {
                if (newTencentLocation != null) {
                    val longitude: Double = newTencentLocation.longitude
                    val latitude: Double = newTencentLocation.latitude
                    Log.d("mLocationListener", "longitude:$longitude latitude:$latitude")
                    if (MapUtil.isTencentMapInstalled()) {
                        MapUtil.openTencentMap(this@WalletDetailActivity,latitude, longitude, null,jsonLocation.position.lat,jsonLocation.position.lng, jsonLocation.address)
                    } else if (MapUtil.isGdMapInstalled()) {
                        MapUtil.openGaoDeNavi(this@WalletDetailActivity,latitude, longitude, null,jsonLocation.position.lat,jsonLocation.position.lng, jsonLocation.address)
                    } else if (MapUtil.isBaiduMapInstalled()) {
                        MapUtil.openBaiDuNavi(this@WalletDetailActivity,latitude, longitude, null,jsonLocation.position.lat,jsonLocation.position.lng, jsonLocation.address)
                    }
                }
            }
        }
        mAddress.click {
            // Skips the location request when the stripped string is empty.
            if (location.isNullOrEmpty())
                return@click
            // Asks for one fresh fix and delivers the callback on the main looper, which lets the
            // listener start another activity directly.
            mLocationManager.requestSingleFreshLocation(null, mLocationListener, Looper.getMainLooper())
        }
    }
    override fun getLayoutId(): Int = R.layout.activity_walletdetail

    override fun getMViewModelVariableId(): Int =-1

}
