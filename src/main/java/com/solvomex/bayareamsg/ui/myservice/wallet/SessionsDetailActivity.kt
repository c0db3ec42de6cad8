/*
 * Shows the details of one wallet session, fetched by the "id" extra of the launching intent.
 * initDataAndView registers with EventBus, asks WalletViewModel for the session, and observes two
 * one-shot events: the session info, which setInfo renders, and the QR code image, which setInfo
 * requests only for sessions that are neither finished nor expired. setInfo prepares the DWebView,
 * fills the text fields, styles the screen by status, wires the order-detail click and hands off
 * to setLocation. setLocation parses the stored location JSON so that a tap on the address can get
 * one device fix and open an installed map app. onDestroy undoes the EventBus registration, and a
 * CancelOrderEvent closes the screen.
 */
package com.solvomex.bayareamsg.ui.myservice.wallet

import android.graphics.Bitmap
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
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
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.viewModels
import androidx.annotation.RequiresApi
import androidx.databinding.ViewDataBinding
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bytedance.applog.tracker.Tracker
import com.cwh.mvvm_base.base.click
import com.cwh.mvvm_base.base.view.BaseActivity
import com.cwh.mvvm_base.base.widget.LoadingDialog
import com.cwh.mvvm_base.base.widget.statelayout.StateLayout
import com.cwh.mvvm_base.utils.JSONUtil
import com.cwh.mvvm_base.utils.MapUtil
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.Location
import com.solvomex.bayareamsg.model.Sessions
import com.solvomex.bayareamsg.model.WalletStatus
import com.solvomex.bayareamsg.model.event.CancelOrderEvent
import com.solvomex.bayareamsg.ui.myservice.order.OrderDetailActivity
import com.solvomex.bayareamsg.utils.GlideUtils
import com.solvomex.bayareamsg.widget.RPToolbar
import com.tencent.map.geolocation.TencentLocation
import com.tencent.map.geolocation.TencentLocationListener
import com.tencent.map.geolocation.TencentLocationManager

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import wendu.dsbridge.DWebView

/**
 * 场次详情
 */
class SessionsDetailActivity :
    BaseActivity<WalletViewModel, ViewDataBinding>() {
    /**
     * Activity-scoped ViewModel; both fetch calls and both observed events go through it.
     */
    override val mViewModel: WalletViewModel by viewModels()

    /**
     * Kept across setInfo calls so repeated refreshes reuse one blinking animation; it is created
     * lazily in the pending branch of setInfo.
     */
    private var alphaAnimation: AlphaAnimation? = null

    override fun createLoadTipDialog() {
        mLoadingDialog = LoadingDialog(this)
    }

    /**
     * Pairs with the register call in initDataAndView.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Delivered on the main thread; any cancel-order event closes this screen, because the event's
     * contents are not inspected.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun cancelOrder(event: CancelOrderEvent) {
        finish()
    }

    override fun initDataAndView() {
        EventBus.getDefault().register(this)

        RPToolbar.newBuilder(findViewById(R.id.mToolbar))
            .setBackImgClickListener { onBackPressed() }
            .setBackIconIsShow(true)
            .setToolBarTitle("待使用")

        // With no id extra, nothing is fetched and the refresh and error-retry handlers stay
        // unset, so only the bare layout shows.
        val xid = intent.getStringExtra("id")

        mViewModel.run {
            xid?.let {
                getSessionsInfo(it)
                findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).setOnRefreshListener {
                    getSessionsInfo(xid)
                }
                findViewById<StateLayout>(R.id.mStateLayout).setOnErrorClick {
                    getSessionsInfo(xid)
                }
            }

            // contentIfNotHandled hands out each payload once, so a re-delivered value does not
            // render the screen twice; the pull-to-refresh spinner is stopped here when data
            // arrives.
            mSessionsInfoEvent.observe(this@SessionsDetailActivity, { data ->
                data.contentIfNotHandled?.let {
                    findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).isRefreshing=false
                    setInfo(it)
                }
            })

            // The QR image arrives apart from the session info, and only after setInfo's pending
            // branch has called getSessionsQRCode.
            mSessionsQRCodeEvent.observe(this@SessionsDetailActivity, { data ->
                data.contentIfNotHandled?.let {
                    GlideUtils.loadImage(
                        this@SessionsDetailActivity,
                        it,
                        view = findViewById(R.id.qrCode)
                    )
                }
            })
        }
    }

    /**
     * Wraps the HTML fragment in a page with a fixed, non-zoomable viewport so it fits the screen
     * width; Kotlin string templates turn a null content into the text null.
     */
    private fun WebViewloadUrl(
        content: String?,
        webView: WebView
    ) {
        webView.loadDataWithBaseURL(
            "", "<html><head>" +
                    "<meta name='viewport' " +
                    "content='width=device-width, initial-scale=1, minimum-scale=1, maximum-scale=1, user-scalable=no'/>" +
                    "</head>" +
                    "<body>$content</body></html>", "text/html", "utf-8", null
        )
    }

    /**
     * Runs on every successful fetch, including pull-to-refresh, so each branch sets visibility,
     * colours, alpha and margins explicitly and does not rely on layout defaults.
     */
    private fun setInfo(data: Sessions) {
        // Sets up the clients and settings of mConvertWebView; this must happen before
        // WebViewloadUrl below loads the attention HTML into that view.
        initWebView()
        val img = data.smallimgurl ?: ""
        GlideUtils.loadImage(this, img, view = findViewById(R.id.mIcon))

        // A flag value of 1 shows violateTip and pushes infoView down by dp_60 to make room for
        // it. The else branch resets the top margin to 0, so a refresh that clears the flag
        // restores the layout. The cast requires infoView's parent to be a FrameLayout.
        if (data.isviolate==1) {//是否存在违规
            findViewById<TextView>(R.id.violateTip).visibility=View.VISIBLE
            val layoutParams = findViewById<LinearLayout>(R.id.infoView).layoutParams as FrameLayout.LayoutParams
            layoutParams.setMargins(0, resources.getDimension(R.dimen.dp_60).toInt(), 0,0)
            findViewById<LinearLayout>(R.id.infoView).layoutParams=layoutParams
        }else {
            findViewById<TextView>(R.id.violateTip).visibility=View.GONE
            val layoutParams = findViewById<LinearLayout>(R.id.infoView).layoutParams as FrameLayout.LayoutParams
            layoutParams.setMargins(0, 0, 0,0)
            findViewById<LinearLayout>(R.id.infoView).layoutParams=layoutParams
        }

        // The project label is hidden when projectname is null or empty.
        findViewById<TextView>(R.id.type).visibility =
                if (data.projectname.isNullOrEmpty()) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.type).text = data.projectname ?: ""

        findViewById<TextView>(R.id.mTitle).text = data.extname
        findViewById<TextView>(R.id.mTime).text = data.performancename
        findViewById<TextView>(R.id.mAddress).text = data.extaddress
        findViewById<TextView>(R.id.mTipDesc).text = data.warmtips//温馨提示
        //联系人
        findViewById<TextView>(R.id.pl).text = data.truename
        findViewById<TextView>(R.id.convertAddress).text = data.mobile

        // Visibility depends only on attention, while the HTML is loaded only in the converttype
        // != 1 branch below.
        findViewById<DWebView>(R.id.mConvertWebView).visibility =
            if (data.attention.isNullOrEmpty()) View.GONE else View.VISIBLE

        // Any converttype other than 1 joins project and place into the seat text, and shows the
        // convert sections and the attention HTML. For example, projectname "A" and placename null
        // give "A " with a trailing space. A converttype of 1 shows seatnum and hides both
        // sections.
        if (data.converttype != 1) {
            findViewById<TextView>(R.id.mSeatDesc).text = "${data.projectname ?: ""} ${data.placename ?: ""}"
            findViewById<LinearLayout>(R.id.convertInfo).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.convertNeedll).visibility = View.VISIBLE

            WebViewloadUrl(data.attention, findViewById(R.id.mConvertWebView))
        } else {
            findViewById<TextView>(R.id.mSeatDesc).text = data.seatnum
            findViewById<LinearLayout>(R.id.convertInfo).visibility = View.GONE
            findViewById<LinearLayout>(R.id.convertNeedll).visibility = View.GONE


        }

        // The status is matched against the WalletStatus codes. Any other value, including an
        // unknown code, falls into the pending branch, which fetches the QR code and runs the
        // animation.
        when (data.status) {
            WalletStatus.FINISH.status() -> {
                findViewById<TextView>(R.id.mTvTitle).text = "已完成"
                findViewById<TextView>(R.id.mTicketState).text = "已完成"
                findViewById<TextView>(R.id.mTicketState).setTextColor(resources.getColor(R.color.color_666666))

                findViewById<TextView>(R.id.mTitle).setTextColor(resources.getColor(R.color.color_333333))
                findViewById<TextView>(R.id.mTime).setTextColor(resources.getColor(R.color.color_666666))
                findViewById<TextView>(R.id.mAddress).setTextColor(resources.getColor(R.color.color_666666))
                findViewById<TextView>(R.id.mSeatDesc).setTextColor(resources.getColor(R.color.color_333333))
                findViewById<TextView>(R.id.mTipDesc).setAlpha(0.3f)


                // Finished sessions show an overlay tag, fade the QR to 0.1 over a placeholder
                // image, and stop and hide the blinking view.
                findViewById<ImageView>(R.id.qrCodeTag).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.qrCodeTag).setImageResource(R.mipmap.icon_overdue)
                findViewById<ImageView>(R.id.qrCode).alpha = 0.1f
                findViewById<ImageView>(R.id.qrCode).setImageResource(R.mipmap.def_qrcode)
                findViewById<ImageView>(R.id.animitonView).clearAnimation()
                findViewById<ImageView>(R.id.animitonView).visibility = View.GONE
            }

            // Expired sessions differ from finished ones only in the tag icon and in grey title,
            // time, address and seat colours.
            WalletStatus.INVALID.status() -> {
                findViewById<TextView>(R.id.mTvTitle).text = "已过期"
                findViewById<TextView>(R.id.mTicketState).text = "已过期"
                findViewById<TextView>(R.id.mTicketState).setTextColor(resources.getColor(R.color.color_666666))
                findViewById<TextView>(R.id.mTitle).setTextColor(resources.getColor(R.color.color_A7A7A7))
                findViewById<TextView>(R.id.mTime).setTextColor(resources.getColor(R.color.color_A7A7A7))
                findViewById<TextView>(R.id.mAddress).setTextColor(resources.getColor(R.color.color_A7A7A7))
                findViewById<TextView>(R.id.mSeatDesc).setTextColor(resources.getColor(R.color.color_A7A7A7))
                findViewById<TextView>(R.id.mTipDesc).setAlpha(0.3f)

                findViewById<ImageView>(R.id.qrCodeTag).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.qrCodeTag).setImageResource(R.mipmap.icon_overdue_inf)
                findViewById<ImageView>(R.id.qrCode).setImageResource(R.mipmap.def_qrcode)
                findViewById<ImageView>(R.id.qrCode).alpha = 0.1f
                findViewById<ImageView>(R.id.animitonView).clearAnimation()
                findViewById<ImageView>(R.id.animitonView).visibility = View.GONE
            }
            else -> {
                // Resets every property that the finished and expired branches change, so a
                // refresh back to pending shows a fully opaque QR without the tag.
                findViewById<TextView>(R.id.mTvTitle).text = "待使用"
                findViewById<TextView>(R.id.mTicketState).text = "待使用"
                findViewById<TextView>(R.id.mTicketState).setTextColor(resources.getColor(R.color.color_FB633E))
                findViewById<TextView>(R.id.mTitle).setTextColor(resources.getColor(R.color.color_333333))
                findViewById<TextView>(R.id.mTime).setTextColor(resources.getColor(R.color.color_666666))
                findViewById<TextView>(R.id.mAddress).setTextColor(resources.getColor(R.color.color_666666))
                findViewById<TextView>(R.id.mSeatDesc).setTextColor(resources.getColor(R.color.color_333333))
                findViewById<TextView>(R.id.mTipDesc).setAlpha(1f)

                findViewById<ImageView>(R.id.qrCodeTag).visibility = View.GONE
                findViewById<ImageView>(R.id.qrCode).alpha = 1f
                // The real QR image is drawn later by the mSessionsQRCodeEvent observer when this
                // request returns.
                mViewModel.getSessionsQRCode(data.xid)

                // Fades from 0 to 1 over 1000 ms and repeats without end, until the other branches
                // call clearAnimation.
                if (alphaAnimation == null) {
                    alphaAnimation = AlphaAnimation(0f, 1f)
                    alphaAnimation!!.duration = 1000L
                    alphaAnimation!!.repeatCount = Animation.INFINITE;
                }
                findViewById<ImageView>(R.id.animitonView).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.animitonView).startAnimation(alphaAnimation)
            }
        }

        findViewById<TextView>(R.id.infoTicketBuyer).text = data.truename ?: ""
        findViewById<TextView>(R.id.infoPhone).text = data.mobile ?: ""
        //查看订单详情
        findViewById<TextView>(R.id.lookOrder).click {
            // Opens the order detail for this orderno. CLEAR_TOP removes the activities above an
            // existing OrderDetailActivity in the task, and finish then closes this screen.
            val intent = Intent(
                this@SessionsDetailActivity,
                OrderDetailActivity::class.java
            )
            intent.putExtra("orderno", data.orderno)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
            finish()
        }

        // Called last, after all fields are filled; the map click handler is wired there.
        setLocation(data)

    }

    private fun setLocation(data: Sessions) {
        // Returns early when location is null or empty, so this call installs no map click
        // handler.
        if (data.location.isNullOrEmpty()) return

        val mLocationManager =
            TencentLocationManager.getInstance(this);

        // Backslashes are removed before parsing, so a stored string with escaped quotes, such as
        // {\"address\":...}, becomes plain JSON.
        val location = data.location!!.replace("\\", "")
        // Parsed once per render; position.lat/lng and address become the navigation destination
        // inside the listener.
        val mLocation = JSONUtil.jsonToObject(location, Location::class.java);
        val mLocationListener = object : TencentLocationListener {
            override fun onLocationChanged(
                location: TencentLocation?,
                error: Int,
                reason: String?
            ) {
                // A null location means there is no fix, so nothing opens; error and reason are
                // not examined.
                if (location != null) {
                    val longitude = location.longitude;
                    val latitude = location.latitude;
                    Log.d("mLocationListener", "longitude:" + longitude + " latitude:" + latitude);
                    // Map apps are tried in a fixed order, and only the first installed one is
                    // opened; if none is installed, the tap does nothing.
                    if (MapUtil.isTencentMapInstalled()) {
                        MapUtil.openTencentMap(
                            this@SessionsDetailActivity, latitude, longitude,
                            null, mLocation.position.lat, mLocation.position.lng,
                            mLocation.address
                        )
                    } else if (MapUtil.isGdMapInstalled()) {
                        MapUtil.openGaoDeNavi(
                            this@SessionsDetailActivity, latitude, longitude,
                            null, mLocation.position.lat, mLocation.position.lng,
                            mLocation.address
                        )
                    } else if (MapUtil.isBaiduMapInstalled()) {
                        MapUtil.openBaiDuNavi(
                            this@SessionsDetailActivity, latitude, longitude,
                            null, mLocation.position.lat, mLocation.position.lng,
                            mLocation.address
                        )
                    }
                }
            }

            // Status updates are not needed for a single location request.
            override fun onStatusUpdate(name: String?, status: Int, desc: String?) {
            }

        }

        //跳转地图
        findViewById<TextView>(R.id.mAddress).click {
            if (location.isEmpty()) return@click
            // Each tap asks for one fresh fix delivered on the main looper, so the listener can
            // start an activity directly.
            mLocationManager.requestSingleFreshLocation(
                null,
                mLocationListener,
                Looper.getMainLooper()
            )
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_sessionsdetail
    }

    override fun getMViewModelVariableId(): Int =
        -1

    private fun initWebView() {
        val mDWebView = findViewById<DWebView>(R.id.mConvertWebView)

        // mCallback keeps the callback passed when the page shows a custom view.
        mDWebView.webChromeClient = object : WebChromeClient() {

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

        mDWebView.settings.also {
            // A textZoom of 100 keeps page text at 100% whatever the system font scale is.
            it.textZoom = 100
            it.javaScriptEnabled = true
            it.domStorageEnabled = true
            it.javaScriptCanOpenWindowsAutomatically = true

            //是否使用局部网页
            it.useWideViewPort = false
            // Together with useWideViewPort false, the page is laid out at the view width without
            // zooming out to an overview.
            it.loadWithOverviewMode = false

            //定位
            it.setGeolocationEnabled(true)

            it.allowContentAccess = true
            it.allowFileAccess = true

            it.setAppCacheEnabled(true)//开启缓存机制
            it.setSupportMultipleWindows(false)//不支持多窗口
            it.pluginState = WebSettings.PluginState.ON//启用或禁用插件
            it.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
            // LOAD_NO_CACHE makes every load skip the cache and go to the network.
            it.cacheMode = WebSettings.LOAD_NO_CACHE
            it.allowFileAccess = true//启用或禁用 WebView 访问文件数据
            it.javaScriptCanOpenWindowsAutomatically = true
            it.loadsImagesAutomatically = true // 加载图片
            it.defaultTextEncodingName = "utf-8"

        }
        // The default request overload of WebViewClient delegates to the String overload below, so
        // on every API level navigations load inside this view.
        mDWebView.webViewClient = object : WebViewClient() {
            @RequiresApi(21)
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                return super.shouldOverrideUrlLoading(view, request)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                // Reports page start and finish to the applog Tracker before the default handling
                // runs.
                Tracker.onPageStarted(this, view, url, favicon)
                super.onPageStarted(view, url, favicon)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                Tracker.onPageFinished(this, view, url)
                super.onPageFinished(view, url)
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                url: String?
            ): Boolean {
                // Loads every clicked link in the same view and returns true, so no external
                // browser is asked to handle it.
                view?.loadUrl(url)
                return true
            }
        }

        mDWebView.setDownloadListener(object : DownloadListener {
            override fun onDownloadStart(
                url: String?,
                userAgent: String?,
                contentDisposition: String?,
                mimetype: String?,
                contentLength: Long
            ) {
                // Downloads are handed to an external app through ACTION_VIEW with the BROWSABLE
                // category; if no app matches, the exception is logged and nothing else happens.
                val uri = Uri.parse(url)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                try {
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    Log.w("SessionsDetailActivity", "no activity for download url", e)
                }
            }
        })
    }
}
