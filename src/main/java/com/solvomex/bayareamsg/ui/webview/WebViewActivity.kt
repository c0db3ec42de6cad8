/*
 * Hosts a web page in an embedded WebView under a toolbar whose look the caller or the page can
 * set, and links that page to native code. startWebActivity packs the options into Intent extras,
 * and initDataAndView reads them back, styles the toolbar and status bar, installs the Chrome and
 * view clients, registers JsApi as "app" and loads the URL. Links that are not http(s) go to
 * outside apps through openScheme, and downloads go to a browsable view intent. A
 * WebRefreshUserInfoEvent on EventBus sends stored user fields and the "sid" cookie to the page's
 * appCallback. The activity registers with EventBus in initDataAndView and unregisters in
 * onDestroy, after the WebView is torn down.
 */
package com.solvomex.bayareamsg.ui.webview

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.activity.viewModels
import androidx.annotation.RequiresApi
import androidx.appcompat.widget.Toolbar
import androidx.databinding.ViewDataBinding

import com.bytedance.applog.tracker.Tracker
import com.cwh.mvvm_base.H5_URL
import com.cwh.mvvm_base.base.view.BaseActivity
import com.cwh.mvvm_base.utils.JSONUtil
import com.cwh.mvvm_base.utils.LogUtils
import com.cwh.mvvm_base.utils.MapUtil
import com.cwh.mvvm_base.utils.ToastUtils
import com.google.gson.JsonObject
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.event.WebRefreshUserInfoEvent
import com.solvomex.bayareamsg.ui.webview.model.JsBase
import com.solvomex.bayareamsg.utils.SPUtils
import com.solvomex.bayareamsg.utils.WebViewUtils
import com.solvomex.bayareamsg.widget.RPToolbar

import kotlinx.android.synthetic.main.activity_web_view.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import wendu.dsbridge.DWebView

class WebViewActivity : BaseActivity<WebViewModel, ViewDataBinding>() {

    companion object {
        const val URL = "url"
        const val TITLE = "title"
        /**
         * Every option travels as an Intent extra, and initDataAndView reads each one back with
         * the same default. toolbarTextColor also chooses the back icon: only exactly Color.WHITE
         * switches to the white icon and light status bar content.
         */
        fun startWebActivity(
            url: String,
            context: Context,
            title: String = "",
            isDirectClose: Boolean = false,
            isNeedToolbar: Boolean = true,
            toolbarTextColor: Int = Color.BLACK,
            toolbarBgColor: Int = Color.WHITE
        ) {
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra("isDirectClose", isDirectClose)
            intent.putExtra("isNeedToolbar", isNeedToolbar)
            intent.putExtra("toolbarTextColor", toolbarTextColor)
            intent.putExtra("toolbarBgColor", toolbarBgColor)
            intent.putExtra(TITLE, title)
            intent.putExtra(URL, url)
            context.startActivity(intent)
        }
    }

    /**
     * Read once from the intent. When true, back closes the activity at once instead of walking
     * the WebView history.
     */
    private var isDirectClose = false
    /**
     * An empty value makes initDataAndView skip all client setup and loading. openScheme also
     * reloads this URL when a "qqmap" link is tapped.
     */
    private var mUrl: String = ""
    private var mTitle: String = ""
    /**
     * Null until a non-empty URL is loaded. It holds the bridge object that is exposed to page
     * scripts under the name "app".
     */
    private var mJsApi: JsApi? = null

    /**
     * Each key is read from params serialized back to a JSON string. navigationStyle "custom" only
     * hides the toolbar and leaves every other setting alone. Otherwise the title falls back to
     * empty and the text colour to black. A parsed background colour is applied to both the
     * toolbar and the status bar with the white back icon, and if none parses the bar turns white
     * with the dark icon. The icon choice depends only on whether a colour parsed, so an explicit
     * "#ffffff" still gets the white icon.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    fun setToolBar(jsonToObject: JsBase) {
        // View changes are posted to the UI thread, so this method can be called from any thread.
        runOnUiThread {
            val style =
                JSONUtil.getJsonObjectValue(jsonToObject.params.toString(), "navigationStyle", String::class.java)
            if (!style.isNullOrEmpty() && style == "custom")
                mToolbar.visibility = View.GONE
            else {
                mToolbar.visibility = View.VISIBLE
                val title =
                    JSONUtil.getJsonObjectValue(jsonToObject.params.toString(), "title", String::class.java)
                mTvTitle.text = title ?: ""
                val titleColor =
                    JSONUtil.getJsonObjectValue(jsonToObject.params.toString(), "color", String::class.java)
                // Color.parseColor throws IllegalArgumentException for a string it cannot read,
                // such as "red1". runCatching with getOrNull turns that into null, so the default
                // colour is used.
                val parsedTitleColor = titleColor?.let { runCatching { Color.parseColor(it) }.getOrNull() }
                if (parsedTitleColor != null)
                    mTvTitle.setTextColor(parsedTitleColor)
                else
                    mTvTitle.setTextColor(Color.parseColor("#000000"))
                val bgColor = JSONUtil.getJsonObjectValue(
                    jsonToObject.params.toString(),
                    "backgroundColor",
                    String::class.java
                )
                val parsedBgColor = bgColor?.let { runCatching { Color.parseColor(it) }.getOrNull() }
                if (parsedBgColor != null) {
                    mToolbar.setBackgroundColor(parsedBgColor)
                    window.statusBarColor = parsedBgColor
                    mImgBack.setImageResource(R.mipmap.icon_back_white)
                } else {
                    mToolbar.setBackgroundColor(Color.parseColor("#ffffff"))
                    window.statusBarColor = Color.parseColor("#ffffff")
                    mImgBack.setImageResource(R.mipmap.icon_back)
                }
            }
        }
    }

    /**
     * EventBus is registered before anything else so refreshUserInfo can receive events for this
     * activity's whole life. Any text colour other than exactly white keeps the dark back icon and
     * the default status bar content.
     */
    @SuppressLint("JavascriptInterface")
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun initDataAndView() {
        EventBus.getDefault().register(this)
        mUrl = intent.getStringExtra(URL) ?: ""
        mTitle = intent.getStringExtra(TITLE) ?: ""
        isDirectClose = intent.getBooleanExtra("isDirectClose", false)
        RPToolbar.newBuilder(mToolbar as Toolbar)
            .setBackImgClickListener {
                onBackPressed()
            }.setToolBarTitle(mTitle)
        mToolbar.visibility = if (intent.getBooleanExtra("isNeedToolbar", true))
            View.VISIBLE
        else
            View.GONE
        mToolbar.setBackgroundColor(intent.getIntExtra("toolbarBgColor", Color.WHITE))
        // Clearing the translucent flag and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets the
        // statusBarColor set below be drawn.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = intent.getIntExtra("toolbarBgColor", Color.WHITE)
        if (intent.getIntExtra("toolbarTextColor", Color.BLACK) == Color.WHITE) {
            mImgBack.setImageResource(R.mipmap.icon_back_white)
            changeStatusBarTextImgColor(false)
        }
        mTvTitle.setTextColor(intent.getIntExtra("toolbarTextColor", Color.BLACK))
        // The shared settings are applied before any client is set or any URL is loaded.
        WebViewUtils.webViewSetting(mWebView)
        Log.d("LoadUrl",mUrl)
        // With an empty URL the page stays blank and has no clients or bridge, but setToolBar and
        // load can still change the views.
        if (mUrl.isNotEmpty()) {
            mWebView.webChromeClient = object :WebChromeClient(){
                // Keeps the callback passed to onShowCustomView. It is stored here and nothing
                // else in this class reads it.
                var mCallback:CustomViewCallback? = null
                override fun onJsAlert(
                    view: WebView?,
                    url: String?,
                    message: String?,
                    result: JsResult?
                ): Boolean {
                    return super.onJsAlert(view, url, message, result)
                }

                override fun onReceivedTitle(view: WebView?, title: String?) {
                   if (!title.isNullOrEmpty() && !title.startsWith("http"))
                       mTvTitle.text = title
                }
                override fun onProgressChanged(view: WebView?, newProgress: Int) {
                    super.onProgressChanged(view, newProgress)
                    // The safe call leaves progress unchanged when the layout has no mProgress
                    // view.
                    mProgress?.progress = newProgress
                }
                // Fullscreen video hides normalView, puts the supplied view into the video
                // container and forces landscape. onHideCustomView reverses this and forces
                // portrait rather than restoring the earlier orientation.
                override fun onShowCustomView(
                    view: View?,
                    callback: CustomViewCallback?
                ) {
                    Log.d("webChromeClient","onShowCustomView")
                    normalView.visibility = View.GONE
                    video.visibility = View.VISIBLE
                    video.addView(view)
                    mCallback = callback
                    this@WebViewActivity.requestedOrientation= ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    super.onShowCustomView(view, callback)
                }
                override fun onHideCustomView() {
                    Log.d("webChromeClient","onHideCustomView")
                    normalView.visibility = View.VISIBLE
                    video.visibility = View.GONE
                    video.removeAllViews()
                    this@WebViewActivity.requestedOrientation= ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    super.onHideCustomView()
                }
            }
            // Only the first argument, the download URL, is used. It is handed to any app that can
            // view it, and the case where no app can handle it is silently ignored.
            mWebView.setDownloadListener { s, s2, s3, s4, l ->
                val uri = Uri.parse(s)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                try {
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                }
            }
            mWebView.webViewClient = object : WebViewClient() {

                // Page start and finish events are forwarded to the applog Tracker before the
                // default handling runs.
                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    Tracker.onPageStarted(this, view, url, favicon)
                    super.onPageStarted(view, url, favicon)
                    Log.d("LoadUrl","Load Url is $url")
                }

                // The request-based overload and the string-based overload below follow the same
                // rule. A special scheme is handed to openScheme and true is returned, so the
                // WebView does not try to load it itself. http(s) URLs fall through to the default
                // behaviour.
                @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    request: WebResourceRequest?
                ): Boolean {
                    val uri = request?.url
                    Log.d("LoadUrl","scheme Url is ${uri}")
                    if (uri != null && isSpecialScheme(uri.toString())) {
                        openScheme(uri.toString())
                        return true
                    }
                    return super.shouldOverrideUrlLoading(view, request)
                }

                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    Log.d("LoadUrl","scheme Url is $url")
                    if (url != null && isSpecialScheme(url)) {
                        openScheme(url)
                        return true
                    }
                    return super.shouldOverrideUrlLoading(view, url)
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    Tracker.onPageFinished(this, view, url)
                    super.onPageFinished(view, url)
                }
            }
            // The bridge gets this activity as its constructor argument. onDestroy removes it
            // again under the same name "app".
            mJsApi = JsApi(this)
            mWebView.addJavascriptInterface(mJsApi, "app")
            Log.d("LoadUrl","load")
            mWebView.loadUrl(mUrl)
        }
    }
    private fun isSpecialScheme(url: String): Boolean {
        return !url.startsWith("https") && !url.startsWith("http")
    }
    /**
     * 调起第三方APP
     */
    private fun openScheme(url: String) {
        try {
            // For "qqmap" links the WebView first goes back to the initial URL. If MapUtil reports
            // the map app missing, a toast is shown and no intent is sent.
            if (url.startsWith("qqmap")){
                mWebView.loadUrl(mUrl)
                if (!MapUtil.isTencentMapInstalled()){
                    ToastUtils.showToast(this,"请先安装腾讯地图")
                    return
                }
            }
            val data = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW, data)
            // Any failure, including ActivityNotFoundException when no app handles the scheme, is
            // caught and only logged.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.d("LoadUrl","Open Fail ${e.message}")
        }
    }

    /**
     * Back steps through the WebView history until there is none left, unless isDirectClose is
     * set.
     */
    override fun onBackPressed() {
        if (!isDirectClose) {
            if (mWebView.canGoBack()) {
                mWebView.goBack()
            } else {
                super.onBackPressed()
            }
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Runs on the main thread because it touches the WebView. When no user info is stored, each
     * userInfo?.x is null, so every field becomes a JSON null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshUserInfo(event: WebRefreshUserInfoEvent) {
        val result = JsonObject()
        val userInfo = SPUtils.getUserInfo()
        result.addProperty("headpic", userInfo?.headpic)
        result.addProperty("nickname", userInfo?.nickname)
        result.addProperty("voluneteerno", userInfo?.voluneteerno)
        result.addProperty("ischeckvoluneteer", userInfo?.ischeckvoluneteer)
        result.addProperty("totalservertime", userInfo?.totalservertime)
        result.addProperty("yearservertime", userInfo?.yearservertime)
        result.addProperty("joinactnums", userInfo?.joinactnums)
        result.addProperty("points", userInfo?.points)
        result.addProperty("mobile", userInfo?.mobile)
        result.addProperty("ischeckidcard", userInfo?.ischeckidcard)
        result.addProperty("truename", userInfo?.truename)
        result.addProperty("partymemberflag", userInfo?.partymemberflag)
        result.addProperty("sex", userInfo?.sex)
        result.addProperty("szvoluneteerno", userInfo?.szvoluneteerno)
        result.addProperty("ischeckszvoluneteer", userInfo?.ischeckszvoluneteer)
        result.addProperty("depid", userInfo?.depid)
        result.addProperty("regtime", userInfo?.regtime)
        var sessionId: String? = null
        // The cookie header is split on "; " and each item at its first "=". For "a=1; sid=ab=c"
        // this yields sid "ab=c". If "sid" appears more than once, the last one wins, and if none
        // appears sessionId stays null.
        val cookies = CookieManager.getInstance().getCookie(H5_URL)
        cookies?.let {
            val items = it.split("; ")
            for (item in items) {
                val key = item.split("=", limit = 2)
                if (key[0] == "sid")
                    sessionId = key[1]
            }
        }
        // Wraps the data with status 200, the event's eventid, the sid value and the strings
        // "response" and "login", then serializes it.
        val callbackData =
            JsBase(200, result, event.eventid, sessionId, "response", "login")
        val json = JSONUtil.objectToJson(callbackData)
        LogUtils.d("JsBase", json)
        // Backslashes must be doubled before quotes are escaped, or the backslash added for each
        // quote would be doubled too. For example, it's becomes it\'s, so the JSON fits inside the
        // single-quoted JS literal below.
        val jsArg = json.replace("\\", "\\\\").replace("'", "\\'")
        // Loading a javascript: URL calls the page's global appCallback with the JSON text as a
        // string.
        val js = "javascript:appCallback('$jsArg');"
        mWebView.loadUrl(js)
    }


    /**
     * The WebView is detached from its parent before destroy, and the bridge, JS and clients are
     * removed first. Any Throwable thrown by destroy is swallowed, so unregistering from EventBus
     * and super.onDestroy still run.
     */
    override fun onDestroy() {

        mWebView?.let {
            val parent = it.parent
            if (parent != null) {
                (parent as ViewGroup).removeView(mWebView)
            }
            mWebView.removeJavascriptInterface("app")
            mWebView.removeJavascriptObject("app")
            mWebView.stopLoading()
            val webSettings = mWebView.settings
            webSettings.setJavaScriptEnabled(false)
            mWebView.clearHistory()
            mWebView.clearView()
            mWebView.removeAllViewsInLayout()
            mWebView.removeAllViews()
            mWebView.webViewClient = null
            mWebView.webChromeClient = null

            try {
                mWebView.destroy()
            } catch (e: Throwable) {

            }
        }
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Loading stops every time the activity is hidden, but history is cleared only when the
     * activity is finishing.
     */
    override fun onStop() {
        super.onStop()
        Log.d("LoadUrl","onStop")
        mWebView.stopLoading()
        if (isFinishing)
            mWebView.clearHistory()
    }

    override fun onRestart() {
        super.onRestart()
        Log.d("LoadUrl","onRestart")
    }

    /**
     * Loads a new URL into the existing WebView with the same styling steps as initDataAndView,
     * without reinstalling the clients. Passing a non-white text colour after a white one does not
     * bring back the dark back icon or status bar content.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    fun load(
        url: String,
        title: String = "",
        isNeedToolbar: Boolean = true,
        toolbarTextColor: Int = Color.BLACK,
        toolbarBgColor: Int = Color.WHITE
    ) {
        mToolbar.visibility = if (isNeedToolbar)
            View.VISIBLE
        else
            View.GONE
        mToolbar.setBackgroundColor(toolbarBgColor)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = toolbarBgColor
        if (toolbarTextColor == Color.WHITE) {
            mImgBack.setImageResource(R.mipmap.icon_back_white)
            changeStatusBarTextImgColor(false)
        }
        mTvTitle.text = title
        mTvTitle.setTextColor(toolbarTextColor)
        Log.d("LoadUrl",url)
        mWebView.loadUrl(url)
    }

    /**
     * Through the synthetic import, this layout supplies mToolbar, mTvTitle, mImgBack, mWebView,
     * mProgress, normalView and video.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_web_view
    }

    /**
     * The view model is obtained lazily through viewModels(), scoped to this activity.
     */
    override val mViewModel: WebViewModel by viewModels()
    override fun getMViewModelVariableId(): Int = -1
}
