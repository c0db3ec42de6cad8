/*
 * Shows a show's details and lets a logged-in user book one ticket type for a chosen session. The
 * Show passed as the "data" extra fills the header and starts a performance request. The
 * performance list selects its first enabled session and requests that session's ticket types.
 * Those ticket types decide whether the confirm button is enabled and which type is kept in
 * curTicketType. Confirm posts a reservation for that type, and the one-shot reservation event
 * opens ReservationSuccessActivity with the order number. Separately, the "attention" extra is
 * rendered as styled HTML in the embedded web view.
 */
package com.solvomex.bayareamsg.ui.find.exhibition

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.activity.viewModels
import androidx.annotation.RequiresApi
import androidx.appcompat.widget.Toolbar
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.applog.tracker.Tracker
import com.cwh.mvvm_base.base.Event
import com.cwh.mvvm_base.base.Status
import com.cwh.mvvm_base.base.click
import com.cwh.mvvm_base.base.view.BaseActivity
import com.cwh.mvvm_base.base.widget.LoadingDialog
import com.cwh.mvvm_base.utils.ToastUtils
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.ExhitionReservation
import com.solvomex.bayareamsg.model.Performance
import com.solvomex.bayareamsg.model.Show
import com.solvomex.bayareamsg.model.TicketType
import com.solvomex.bayareamsg.model.event.TokenExpired
import com.solvomex.bayareamsg.utils.GlideUtils
import com.solvomex.bayareamsg.utils.SPUtils
import com.solvomex.bayareamsg.widget.RPToolbar
import kotlinx.android.synthetic.main.activity_reservation_detail.*
import org.greenrobot.eventbus.EventBus
import wendu.dsbridge.DWebView

class ReservationDetailActivity : BaseActivity<ExhibitionDetailsViewModel, ViewDataBinding>() {
    /**
     * The viewModels delegate creates the view model lazily on first access and scopes it to this
     * activity.
     */
    override val mViewModel: ExhibitionDetailsViewModel by viewModels()
    private var dateAdapter: DateAdapter? = null
    private var resetvationNumberAdapter: ReservationNumberAdapter? = null
    /**
     * The ticket type submitted by the confirm button. It is cleared each time a new ticket list
     * arrives, then set to that list's first entry or to whatever the user taps.
     */
    private var curTicketType: TicketType? = null

    override fun createLoadTipDialog() {
        // Supplies the base class with the dialog it shows while loading.
        mLoadingDialog = LoadingDialog(this)
    }

    /**
     * Builds the toolbar with a back arrow that behaves like the system back key. It then disables
     * the confirm button and loads the notice HTML; the data observers are attached separately in
     * initViewObserver.
     */
    override fun initDataAndView() {
        val mToolbar = findViewById<Toolbar>(R.id.mToolbar)
        RPToolbar.newBuilder(mToolbar).setBackImgClickListener {
            onBackPressed()
        }
            .setBackIconIsShow(true)
            .setToolBarTitle("确认预约")
        initClickener()
        initWebView()
    }

    private fun initWebView() {
        mWebView.webChromeClient = object : WebChromeClient() {
            // Holds the callback from the most recent full-screen request; onHideCustomView only
            // delegates to the default handling.
            var mCallback: CustomViewCallback? = null

            override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
                mCallback = callback
                super.onShowCustomView(view, callback)
            }

            override fun onHideCustomView() {
                super.onHideCustomView()
            }
        }
        findViewById<DWebView>(R.id.mWebView).settings?.apply {
           // A text zoom of 100 keeps the font size independent of the system's font scaling, so
           // the fixed pixel sizes in the injected CSS render as written.
           this.textZoom=100//括号里的参数为整数,如果想字体大一点,这里可以设置为120,150...
            this.javaScriptEnabled = true//是否允许执行js代码
            this.domStorageEnabled = true//启用DOM Storage
            this.javaScriptCanOpenWindowsAutomatically = true//javascript can open windows automatically
            this.useWideViewPort = false//不使用宽视口
            this.loadWithOverviewMode = false//不按概览模式加载页面
            this.setGeolocationEnabled(true)//启用地理定位

            setSupportMultipleWindows(false)//禁用多个窗口对象
            pluginState = WebSettings.PluginState.ON//设置插件支持（打开或关闭）

            this.allowContentAccess = true//允许访问content provider
            this.allowFileAccess = false//关闭本地文件的访问权限
            this.setAppCacheEnabled(true)//启用应用缓存

            layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL//设置布局的算法
            cacheMode = WebSettings.LOAD_NO_CACHE//不使用缓存

            this.allowFileAccess = false//不允许访问本地文件
            this.javaScriptCanOpenWindowsAutomatically = true//允许通过js打开新的窗口
            this.loadsImagesAutomatically = true//允许加载图片
            defaultTextEncodingName = "utf-8"//默认页面编码
        }
        findViewById<DWebView>(R.id.mWebView).apply {
            webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    // Page start and finish events are forwarded to the ByteDance Tracker before
                    // the default handling runs.
                    Tracker.onPageFinished(this, view, url)
                    super.onPageFinished(view, url)

                }

                @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    request: WebResourceRequest?,
                ): Boolean {
                    // The default WebViewClient implementation forwards to the String overload
                    // below, so both entry points share the same scheme filtering.
                    return super.shouldOverrideUrlLoading(view, request)
                }

                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    // A null URL is parsed as an empty string, whose scheme is null, so it matches
                    // neither check.
                    val scheme = Uri.parse(url ?: "").scheme
                    // http and https links load inside this same view, while any other scheme is
                    // dropped. Returning true in every case means the system never hands a link to
                    // another app.
                    if ("http".equals(scheme, ignoreCase = true) || "https".equals(scheme, ignoreCase = true)) {
                        view?.loadUrl(url)//如果不需要其他对点击链接事件的处理返回true，否则返回false
                    }
                    return true
                }

                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    Tracker.onPageStarted(this, view, url, favicon)
                    super.onPageStarted(view, url, favicon)
                }

            }
        }
        // Downloads are not handled in-app. The URL is passed to any browsable activity, and when
        // no app can open it the exception is swallowed and nothing happens.
        findViewById<DWebView>(R.id.mWebView).setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            val intent = Intent(Intent.ACTION_VIEW)
            val content_url = Uri.parse(url)
            intent.data = content_url
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            try {
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
            }
        }

        // The "attention" extra is an HTML fragment, not a URL, and is rendered by WebViewloadUrl
        // below.
        val stringExtra = intent.getStringExtra("attention")
        WebViewloadUrl(stringExtra, mWebView)

    }

    /**
     * Wraps a body fragment in a full HTML page with a fixed non-scalable viewport and inline CSS.
     * The CSS sets 13px text, full-width images and an orange bar before each h1, so the fragment
     * renders consistently without its own styles.
     */
    private fun WebViewloadUrl(content: String, webview: WebView) {
        var head =
            "<head><meta name='viewport' content='width=device-width, initial-scale=1, minimum-scale=1, maximum-scale=1, user-scalable=no'><style>" + "* {padding:0;margin:0;border:0;}body {font-family:pingfang SC,helvetica neue,arial,hiragino sans gb,microsoft yahei ui,microsoft yahei,simsun,sans-serif !important;font-size:13px;line-height:1.8;color:#333;}p,h1,h2,h3 {margin-top:5px;}body p:first-child {margin-top:0;}img {width:100%;height:auto}blockquote {margin:15px 0;background:#f4f4f4;color:#a7a7a7;font-size:12px;padding:10px;line-height:2;}blockquote p {margin-top:0;}.touchtv-pic-desc {text-align:center;font-size:12px;color:#a7a7a7;margin-top:10px;}h1 {font-size:17px;margin-top:15px;padding-left:10px;position:relative;}h1::before {content:' ';position:absolute;width:3px;height:17px;left:0;top:50%;transform:translateY(-50%);background:#fb633e;}" + "</style></head>"
        head = "<html>$head<body>$content</body></html>"
        // Rewrites a video paragraph's hard-coded 480x270 inline size to device width so it fits
        // narrow screens. The match is exact text, so any other spacing or order of attributes is
        // left unchanged.
        head = head.replace(
            "<p class=\"video-play-area\" style=\"width:480px;height:270px;",
            "<p class=\"video-play-area\" style=\"width:device-width;"
        )

        webview.loadDataWithBaseURL("", head, "text/html", "utf-8", null)

    }

    private fun initClickener() {
        // The button starts disabled and dimmed until a ticket list enables it.
        findViewById<TextView>(R.id.mTvConfirm).setTextColor(resources.getColor(R.color.white_50))
        findViewById<TextView>(R.id.mTvConfirm).isEnabled = false

        findViewById<TextView>(R.id.mTvConfirm).click {
            // A logged-out user only triggers the app-wide TokenExpired event, and no reservation
            // request is sent.
            if (!SPUtils.isLogin()) {
                EventBus.getDefault().post(TokenExpired())
                return@click
            }
            // Nothing is posted while no ticket type has been chosen.
            curTicketType?.let {
                mViewModel.postReservation(it.xid)
            }

        }
    }

    override fun initViewObserver() {
        super.initViewObserver()
        // Every request and observer below depends on this Show. Without the "data" extra, the
        // page shows only the toolbar and the HTML notice.
        val show = intent.getParcelableExtra<Show>("data")
        if (show != null) {
            setInfo(show)
            mViewModel.getPerformance(show.xid)
            mViewModel.mPerformance.observe(this, Observer { result ->
                when (result.status) {
                    // Only SUCCESS results are handled; loading and error states leave the current
                    // lists unchanged.
                    Status.SUCCESS -> {
                        setDateList(result.data)
                    }
                    else -> {
                    }
                }
            })
            mViewModel.mTicketTypeList.observe(this, Observer { result ->
                when (result.status) {
                    Status.SUCCESS -> {
                        setResetvationNumber(result.data)
                    }
                    else -> {
                    }
                }
            })

            mViewModel.mPostReservation.observe(this, Observer<Event<*>> { event ->
                val data = event.getContentIfNotHandled() as ExhitionReservation?
                data?.apply {
                    ToastUtils.showToast(context = this@ReservationDetailActivity, value = "预约成功")
                    val intent =
                        Intent(this@ReservationDetailActivity, ReservationSuccessActivity::class.java)
                    intent.putExtra("orderno", this.orderno)
                    startActivity(intent)
                }

            })
        }
    }

    /**
     * Fills the header card from the Show. The ticket-form label is hidden first and is shown only
     * for converttype 1, 2 or 3; any other value leaves it hidden.
     */
    private fun setInfo(data: Show) {
        GlideUtils.loadImage(this@ReservationDetailActivity, data.smallimgurl ?: "", imageView = mIcon)
        type.text = data.tag
        mTitle.text = data.name
        mAddress.text = "${data.extname} | ${data.address}"
        findViewById<TextView>(R.id.isSeat).visibility = if (data.isseat == 1) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.convertType).visibility = View.GONE
        when (data.converttype) {
            1 -> {
                findViewById<TextView>(R.id.convertType).visibility = View.VISIBLE
                findViewById<TextView>(R.id.convertType).text = "电子票"
            }
            2 -> {
                findViewById<TextView>(R.id.convertType).visibility = View.VISIBLE
                findViewById<TextView>(R.id.convertType).text = "纸质票"
            }
            3 -> {//type of exhibitin -1 无需票据或入场券 则不显示
                // An extype of -1 means no ticket or entry pass is needed, so the separate "can"
                // view replaces the ticket-form label.
                if (data.extype == -1) {
                    findViewById<TextView>(R.id.convertType).visibility = View.GONE
                    findViewById<TextView>(R.id.can).visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.convertType).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.convertType).text = "扫码入场"
                }
            }
        }

    }

    private fun setDateList(mData: List<Performance>?) {

        // A null or empty list returns early, so the date row and the ticket list are never
        // populated.
        if (mData.isNullOrEmpty()) {// 没数据则不显示
            return
        }

        // Marks only the first enabled performance as selected and loads its ticket types. The
        // labelled run block lets the return leave the loop at the first match. When no
        // performance is enabled, nothing is selected and no ticket request is made.
        run breaking@{
            mData.forEachIndexed { index, performance ->
                if (performance.isEnable) {//默认选中第一个可售场次
                    performance.isSelect = true
                    mViewModel.getTicketTypeList(performance.xid)
                    return@breaking
                }
            }
        }


        //设置年月
        mDate.text = "${mData[0].date!!.substring(0, 7).replace("-", "年")}月"
        // The header shows the year and month of the first date, turning the "yyyy-MM" prefix of a
        // "yyyy-MM-dd" string into "yyyy年MM月".
        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = RecyclerView.HORIZONTAL
        findViewById<RecyclerView>(R.id.mDateRv)!!.layoutManager = linearLayoutManager
        dateAdapter = DateAdapter(this, mData.toMutableList())
        findViewById<RecyclerView>(R.id.mDateRv)!!.adapter = dateAdapter
        findViewById<RecyclerView>(R.id.mDateRv)!!.addOnScrollListener(
            object :
                RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                }

                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // Despite the variable name, this is the first visible item. After
                        // scrolling stops, the header follows that item's month.
                        val lastVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition()
                        val data = mData[lastVisibleItemPosition]
                        //设置年月
                        mDate.text = "${data.date!!.substring(0, 7).replace("-", "年")}月"

                    }
                }
            })

        // Choosing another date disables confirm until the new ticket list arrives. The adapter is
        // assumed to update the selection flags itself, since this block only redraws and requests
        // ticket types for the tapped session.
        dateAdapter?.onItemClick = {
            _, data ->
            findViewById<TextView>(R.id.mTvConfirm).setTextColor(resources.getColor(R.color.white_50))
            findViewById<TextView>(R.id.mTvConfirm).isEnabled = false
            dateAdapter!!.notifyDataSetChanged()
            mViewModel.getTicketTypeList(data.xid)
        }
    }

    private fun setResetvationNumber(mData: List<TicketType>?) {
        // Each new list starts from a cleared selection and a disabled button, so an empty result
        // leaves nothing submittable.
        curTicketType = null
        findViewById<TextView>(R.id.mTvConfirm).setTextColor(resources.getColor(R.color.white_50))
        findViewById<TextView>(R.id.mTvConfirm).isEnabled = false

        if (mData == null || mData.isEmpty()) {// 没数据则不显示
            mRvTicket.visibility = View.GONE
            TicketTitle.visibility = View.GONE

        }else{
            mRvTicket.visibility = View.VISIBLE
            TicketTitle.visibility = View.VISIBLE
            findViewById<TextView>(R.id.mTvConfirm).setTextColor(resources.getColor(R.color.white))
            // The first entry is preselected only while stock remains. For example, salednum 50
            // with totalnum 50 leaves it unchecked and the button disabled at 0.7 alpha, although
            // curTicketType still points at it.
            mData[0].isCheck = mData[0].salednum != mData[0].totalnum
            findViewById<TextView>(R.id.mTvConfirm).isEnabled = mData[0].isCheck
            if(mData[0].isCheck){
                findViewById<TextView>(R.id.mTvConfirm).alpha = 1f
            }else{
                findViewById<TextView>(R.id.mTvConfirm).alpha = .7f
            }
            curTicketType = mData[0]
            // The adapter and its click handler are created once. Later lists, from choosing
            // another date, only replace the adapter's data.
            if(resetvationNumberAdapter == null){
                findViewById<RecyclerView>(R.id.mRvTicket)!!.layoutManager =
                    LinearLayoutManager(this)
                resetvationNumberAdapter = ReservationNumberAdapter(this, mData.toMutableList())
                findViewById<RecyclerView>(R.id.mRvTicket)!!.adapter = resetvationNumberAdapter
                // Tapping any ticket row selects it and enables confirm, without checking that
                // row's stock here.
                resetvationNumberAdapter?.onItemClick = {
                        _, item ->
                    curTicketType = item
                    findViewById<TextView>(R.id.mTvConfirm).setTextColor(resources.getColor(R.color.white))
                    findViewById<TextView>(R.id.mTvConfirm).isEnabled = true
                    resetvationNumberAdapter!!.notifyDataSetChanged()
                }
            }else{
                resetvationNumberAdapter?.setNewData(mData.toMutableList())
            }

        }


    }


    /**
     * The layout's views are reached both through synthetic properties such as mWebView and mDate
     * and through findViewById, and both refer to the same views.
     */
    override fun getLayoutId(): Int = R.layout.activity_reservation_detail

    override fun getMViewModelVariableId(): Int = -1
}
