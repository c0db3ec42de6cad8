/*
 * Shows a feedback web page in a WebView and opens it with an HTTP POST that carries the stored
 * user's nickname, avatar and mobile as form fields. initDataAndView sets the URL and title,
 * builds the toolbar and WebView, and then installs a chrome client for title and progress, a
 * download listener, and a page client. The page client sends any link that is not http(s) to an
 * external app through isSpecialScheme and openScheme. Back presses step through the WebView
 * history before the screen closes, and onDestroy detaches and dismantles the WebView before the
 * base class runs.
 */
package com.solvomex.bayareamsg.ui.webview

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.util.Log
import android.view.ViewGroup
import android.webkit.DownloadListener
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
import com.cwh.mvvm_base.base.view.BaseActivity
import com.cwh.mvvm_base.utils.MapUtil
import com.cwh.mvvm_base.utils.ToastUtils
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.api.H5Address
import com.solvomex.bayareamsg.utils.SPUtils
import com.solvomex.bayareamsg.utils.WebViewUtils
import com.solvomex.bayareamsg.widget.RPToolbar

import kotlinx.android.synthetic.main.activity_web_view.*

import java.net.URLEncoder

class UserFeedBackActivity : BaseActivity<WebViewModel, ViewDataBinding>() {

    override val mViewModel : WebViewModel by viewModels()

    private var isDirectClose = false

    private var mUrl: String? = null
    private var mTitle: String? = null

    @SuppressLint("JavascriptInterface")
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun initDataAndView() {
        mUrl = H5Address.USER_FEED_BACK
        mTitle = "意见反馈"

        // The back icon calls onBackPressed, so it also steps back through the page history before
        // it closes the screen.
        RPToolbar.newBuilder(mToolbar as Toolbar)
            .setBackImgClickListener { onBackPressed() }
            .setToolBarTitle(mTitle!!)

       WebViewUtils.webViewSetting(mWebView)
        Log.d("LoadUrl",mUrl)
        // If mUrl is null or empty, no clients are installed and no page is loaded.
        if (!mUrl.isNullOrEmpty()) {


            mWebView!!.webChromeClient = object : WebChromeClient() {

                override fun onJsAlert(
                    view: WebView?,
                    url: String?,
                    message: String?,
                    result: JsResult?
                ): Boolean {

                    return super.onJsAlert(view, url, message, result)
                }


                override fun onReceivedTitle(view: WebView?, title: String?) {
                    // Titles that start with "http", "https" included, are skipped and the toolbar
                    // keeps its current text; any other non-empty title replaces it.
                    if (!title.isNullOrEmpty()) {
                        if (title.startsWith("http")) {
                        } else {
                            mTvTitle.text = title
                        }
                    }
                }

                override fun onProgressChanged(view: WebView?, newProgress: Int) {
                    super.onProgressChanged(view, newProgress)

                    // newProgress runs from 0 to 100 and drives the progress bar directly; nothing
                    // happens if the bar is absent.
                    mProgress?.progress = newProgress
                }
            }
            mWebView!!.setDownloadListener(object : DownloadListener {
                override fun onDownloadStart(
                    url: String?,
                    userAgent: String?,
                    contentDisposition: String?,
                    mimetype: String?,
                    contentLength: Long
                ) {
                     // Downloads are not handled in the app: the URL goes to any browsable
                     // activity through ACTION_VIEW.
                     var uri= Uri.parse(url)
                    val  intent= Intent(Intent.ACTION_VIEW,uri)
                    intent.addCategory(Intent.CATEGORY_BROWSABLE)
                    startActivity(intent)
                }

            })
            mWebView!!.webViewClient = object : WebViewClient() {
                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {

                    // The Tracker call runs before super, so every page start is reported along
                    // with its URL and favicon.
                    Tracker.onPageStarted(this,view, url, favicon)
                    super.onPageStarted(view, url, favicon)
                    Log.d("LoadUrl","Load Url is "+url)
                }

                @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    request: WebResourceRequest?
                ): Boolean {

                    var url = request?.url

                    Log.d("LoadUrl","scheme Url is "+url)

                    // Returning true consumes the link, so the WebView does not try to load a
                    // scheme it cannot handle. For example, "tel:123" fails the http check and
                    // goes to openScheme.
                    if (url != null && isSpecialScheme(url.toString())) {
                        openScheme(url.toString())
                        return true
                    }

                    return super.shouldOverrideUrlLoading(view, request)
                }

                // This older overload applies the same rule on devices that call the String-based
                // callback.
                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {

                    Log.d("LoadUrl","scheme Url is "+url)
                    if (url != null && isSpecialScheme(url as String)) {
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
            Log.d("LoadUrl","load")
            // The !! throws if no user info is stored, so this screen needs saved user info before
            // it opens.
            var userInfo = SPUtils.getUserInfo()!!
            // Each value is UTF-8 form-encoded, so a nickname "A B" is sent as "A+B". A null field
            // becomes the text "null" through the string template, and the mobile number is sent
            // under the name openid.
            var param="nickname=${URLEncoder.encode("${userInfo.nickname}", "UTF-8")}&avatar=${URLEncoder.encode("${userInfo.headpic}", "UTF-8")}&openid=${URLEncoder.encode("${userInfo.mobile}", "UTF-8")}"
            // The page is requested with POST and param as its body, not with a GET query string.
            mWebView.postUrl(mUrl,param.toByteArray())



        }

    }

    // Anything that is not http(s) is handed off to an external app
    private fun isSpecialScheme(url: String): Boolean {
        return !(
            url.startsWith("https") ||
            url.startsWith("http")
        )
    }

    private fun openScheme(url: String) {
        try {

            // For qqmap links, the WebView first reloads mUrl with a plain GET, without the POSTed
            // user fields. If Tencent Map is missing, a toast is shown and no intent is sent.
            if(url.startsWith("qqmap"))
            {

                mWebView.loadUrl(mUrl!!)
                if(!MapUtil.isTencentMapInstalled())
                {
                    ToastUtils.showToast(this,"请先安装腾讯地图")
                    return
                }

            }
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            // Clearing the component and selector means the intent resolves only by action, data
            // and category.
            intent.component = null
            intent.selector = null
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.d("LoadUrl","Open Fail "+e.message)
        }
    }

    override fun onBackPressed() {
        // The activity closes only when the WebView has no earlier page to return to.
        if (mWebView.canGoBack()) {
            mWebView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun getLayoutId() = R.layout.activity_web_view

    override fun getMViewModelVariableId() = -1


    override fun onDestroy() {


        if (mWebView != null) {

            // The WebView is detached from its parent and stripped of its clients and history
            // before destroy. Any error from destroy is ignored, so super.onDestroy still runs.
            var parent: ViewGroup? = mWebView!!.parent as ViewGroup?
            if(parent!=null)
                parent.removeView(mWebView!!)

            mWebView!!.stopLoading()
            mWebView!!.settings.javaScriptEnabled = false
            mWebView!!.clearHistory()
            mWebView!!.clearView()

            mWebView!!.removeAllViewsInLayout()
            mWebView!!.removeAllViews()

            mWebView!!.setWebViewClient(null)
            mWebView!!.setWebChromeClient(null)

            try {
                mWebView!!.destroy()
            } catch (ex: Throwable) {
            }


        }
        super.onDestroy()
    }

    override fun onStop() {
        super.onStop()
        Log.d("LoadUrl","onStop")
        // Loading stops on every stop, and onRestart only logs, so an interrupted page is not
        // reloaded when the user returns. History is cleared only when the activity is finishing.
        mWebView.stopLoading();
        if (isFinishing)
            mWebView.clearHistory();
    }

    override fun onRestart() {
        super.onRestart()
        Log.d("LoadUrl","onRestart")
    }


    companion object {


        const val URL = "url"

        const val TITLE = "title"


        /**
         * Puts the options into the Intent under literal keys plus URL and TITLE, with black text
         * on a white bar as defaults. initDataAndView in this class does not read these extras.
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
            var intent = Intent(context, UserFeedBackActivity::class.java)
            intent.putExtra("isDirectClose", isDirectClose)
            intent.putExtra("isNeedToolbar", isNeedToolbar)
            intent.putExtra("toolbarTextColor", toolbarTextColor)
            intent.putExtra("toolbarBgColor", toolbarBgColor)
            intent.putExtra(TITLE, title)
            intent.putExtra(URL, url)
            context.startActivity(intent)


        }


    }

}
