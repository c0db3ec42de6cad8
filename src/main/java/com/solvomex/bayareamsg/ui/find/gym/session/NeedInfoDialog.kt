/*
 * Shows a centred dialog whose body is the HTML fragment in attention, rendered in a DWebView,
 * with one update button that hands id to onUpdateClick and then dismisses. The layout is inflated
 * in onCreateView and the button is wired in onViewCreated. Window sizing, cancel rules, WebView
 * setup and content loading all run in onStart, in that order, so they repeat each time the dialog
 * starts. Links tapped in the page and downloads are passed to other apps through ACTION_VIEW
 * intents.
 */
package com.solvomex.bayareamsg.ui.find.gym.session

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView

import androidx.annotation.RequiresApi
import androidx.fragment.app.DialogFragment

import com.bytedance.applog.tracker.Tracker
import com.cwh.mvvm_base.base.click
import com.cwh.mvvm_base.utils.DisplayUtils
import com.solvomex.bayareamsg.R

import wendu.dsbridge.DWebView

class NeedInfoDialog(
    var attention: String?,
) : DialogFragment() {

    // The getter is renamed so it does not collide with Fragment.getId()
    @get:JvmName("getId_2")
    var id: String? =
        null

    /**
     * Must be assigned before the button is tapped to have any effect; the click handler checks
     * isInitialized and skips the call otherwise.
     */
    lateinit var onUpdateClick: (id: String) -> Unit

    /**
     * Read only in onStart, so it must be set before the dialog is shown; false blocks both
     * back-press and outside-touch dismissal.
     */
    var isCanCancel: Boolean = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.dialog_need_info, container, false)
    }

    override fun onStart() {
        super.onStart()
        val window = dialog?.window
        dialog?.setCancelable(isCanCancel)
        dialog?.setCanceledOnTouchOutside(isCanCancel)
        window?.setGravity(android.view.Gravity.CENTER)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        val layoutParams = window?.attributes
        // Width is the first value from getDeviceWidthAndHeight minus a 14dp margin on each side;
        // for example, 1080 with dip2px giving 42 yields 1080 - 84 = 996 px.
        layoutParams?.width =
            DisplayUtils.getDeviceWidthAndHeight()[0] - DisplayUtils.dip2px(requireContext(),
                14f) * 2
        layoutParams?.height =
            ViewGroup.LayoutParams.WRAP_CONTENT
        window?.attributes = layoutParams

        // Clients and settings are installed before the content load so they apply to it.
        initWebView()
        WebViewloadUrl()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The dialog dismisses on every tap; the callback fires only when it is set and id is
        // neither null nor empty.
        requireView().findViewById<TextView>(R.id.mTvUpdate)
            .click {
                if (::onUpdateClick.isInitialized) {
                    if (id.isNullOrEmpty().not()) {
                        onUpdateClick.invoke(id!!)
                    }
                }
                dismiss()
            }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        // Stores the custom-view callback and otherwise keeps the default chrome behaviour.
        requireView().findViewById<DWebView>(R.id.mWebView).webChromeClient =
            object : WebChromeClient() {
                var mCallback: CustomViewCallback? = null

                override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
                    mCallback = callback
                    super.onShowCustomView(view, callback)
                }

                override fun onHideCustomView() {
                    super.onHideCustomView()
                }
            }
        requireView().findViewById<DWebView>(R.id.mWebView).settings.apply {
            // 是否要启用c缩放
            textZoom = 100
            // 是不是让javascript脚本能够执行  1 javascript启用
            javaScriptEnabled = true
            domStorageEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            useWideViewPort = false
            loadWithOverviewMode = false

            setGeolocationEnabled(true)
            allowContentAccess = false
            allowFileAccess = false
            setAppCacheEnabled(true)
            setSupportMultipleWindows(false)
            pluginState = WebSettings.PluginState.ON
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
            // Pages are always fetched from the network rather than from cache.
            cacheMode = WebSettings.LOAD_NO_CACHE
            allowFileAccess = false
            javaScriptCanOpenWindowsAutomatically = true
            loadsImagesAutomatically = true
            defaultTextEncodingName = "utf-8"

        }
        requireView().findViewById<DWebView>(R.id.mWebView).webViewClient = object : WebViewClient() {
            @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?,
            ): Boolean {
                // A request without a URL falls back to the default handling.
                val url = request?.url?.toString() ?: return super.shouldOverrideUrlLoading(view,
                    request)
                val uri = Uri.parse(url)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                // Opens the link in another app; returning true stops the WebView from loading it
                // itself.
                requireContext().startActivity(intent)
                return true
            }

            // The framework calls this string-based overload on older platform versions, and here
            // the URL loads inside the same WebView.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                view?.loadUrl(url)
                return true
            }


            // Reports the page event to Tracker before the default handling.
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                Tracker.onPageStarted(this, view, url, favicon)
                super.onPageStarted(view, url, favicon)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                Tracker.onPageFinished(this, view, url)
                super.onPageFinished(view, url)
            }
        }
        // A download is handed to an app as a browsable VIEW intent; ActivityNotFoundException is
        // caught, so the tap does nothing when no app can take it.
        requireView().findViewById<DWebView>(R.id.mWebView).setDownloadListener { url, _, _, _, _ ->
            val uri = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            try {
                requireContext().startActivity(intent)
            } catch (e: ActivityNotFoundException) {
            }
        }

    }

    /**
     * Wraps attention in a page whose viewport is fixed at scale 1 with zooming off; a null
     * attention is concatenated as the text "null".
     */
    private fun WebViewloadUrl() {
        val htmlTagStr =
            "<html><head><meta name='viewport' content='" +
                    "width=device-width, initial-scale=1, minimum-scale=1, maximum-scale=1, " +
                    "user-scalable=no'/></head><body>" + attention + "</body></html>"
        requireView().findViewById<DWebView>(R.id.mWebView)
            .loadDataWithBaseURL("", htmlTagStr, "text/html", "utf-8", null)
    }
}
