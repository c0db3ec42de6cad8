/*
 * Turns each Rich item into a row that shows its title and renders its content as HTML in a
 * DWebView inside a frame that can be collapsed. onBindContentViewHolder sets which views are
 * visible, wires the expand/collapse toggle, then calls initWebView and WebViewloadUrl on the same
 * web view. WebViewloadUrl wraps the content in a page, collects its image URLs with getImagePath
 * for the JavaScript bridge, and loads it. When the page finishes, the web client injects image
 * click handlers and sets the frame height from the page height. The toggle and onPageFinished
 * share one piece of state: the frame height, either the dp_250 dimension or wrap-content, kept in
 * step with the lookMore label and background.
 */
package com.solvomex.bayareamsg.ui.find.exhibition

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.TextView

import androidx.annotation.RequiresApi
import androidx.recyclerview.widget.RecyclerView

import com.bytedance.applog.tracker.Tracker
import com.cwh.mvvm_base.base.adapter.BaseRecyclerViewAdapter
import com.cwh.mvvm_base.base.click
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.bean.Rich
import com.solvomex.bayareamsg.ui.webview.MJavascriptInterface

import java.util.regex.Pattern

import wendu.dsbridge.DWebView

/**
 * mContext is used for resources and intents; mData is indexed by adapter position.
 */
internal class RichTextAdapter(mContext: Context, mData: MutableList<Rich>) :
    BaseRecyclerViewAdapter<Rich>(mContext, mData) {
    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_richtext, parent, false)
        return RichTextViewHolder(view)
    }

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val rich = mData[position]
        // Every branch sets all four visibilities because holders are recycled and would keep a
        // previous row's state. In the "版权说明" case the content also goes through the web view
        // below, even though its frame is hidden.
        if (rich.title == "版权说明"){
            holder.itemView.findViewById<TextView>(R.id.memo).text = rich.content
            holder.itemView.findViewById<TextView>(R.id.memo).visibility = View.VISIBLE
            holder.itemView.findViewById<View>(R.id.line).visibility = View.GONE
            holder.itemView.findViewById<TextView>(R.id.title).visibility = View.GONE
            holder.itemView.findViewById<FrameLayout>(R.id.FlRichText).visibility = View.GONE
        }else{
            holder.itemView.findViewById<TextView>(R.id.memo).visibility = View.GONE
            holder.itemView.findViewById<View>(R.id.line).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.title).visibility = View.VISIBLE
            holder.itemView.findViewById<FrameLayout>(R.id.FlRichText).visibility = View.VISIBLE
        }
        val content = rich.content
        holder.itemView.findViewById<TextView>(R.id.title).text = rich.title
        // The toggle's state is read from the label text itself, so the label and the frame height
        // must always be changed together.
        holder.itemView.findViewById<TextView>(R.id.lookMore).click(onClick = {
            if ( holder.itemView.findViewById<TextView>(R.id.lookMore).text == "展开更多" ) {
                holder.itemView.findViewById<FrameLayout>(R.id.FlRichText).let { flRichText ->
                    val layoutParams = flRichText.layoutParams
                    // The width is assigned to itself, so only the height changes; reassigning
                    // layoutParams requests a new layout.
                    layoutParams.width = flRichText.layoutParams.width
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    flRichText.layoutParams = layoutParams
                }
                holder.itemView.findViewById<TextView>(R.id.lookMore).text = "收起"
                holder.itemView.findViewById<TextView>(R.id.lookMore).background = null
            } else {
                // getDimension returns pixels for the current display, and toInt truncates the
                // fraction.
                val dp250: Float = mContext.resources.getDimension(R.dimen.dp_250)
                holder.itemView.findViewById<FrameLayout>(R.id.FlRichText).let { flRichText ->
                    val layoutParams = flRichText.layoutParams
                    layoutParams.width = flRichText.layoutParams.width
                    layoutParams.height = dp250.toInt()
                    flRichText.layoutParams = layoutParams
                }
                holder.itemView.findViewById<TextView>(R.id.lookMore).text = "展开更多"
                val drawable: Drawable = mContext.resources.getDrawable(R.mipmap.rich_shadow)
                holder.itemView.findViewById<TextView>(R.id.lookMore).background = drawable
            }
        })
        // Runs on every bind, so a recycled holder gets new clients and a new JavaScript interface
        // each time.
        initWebView(holder.itemView.findViewById<DWebView>(R.id.mWebView),mContext,holder)
        WebViewloadUrl(
            mContext,
            content,
            holder.itemView.findViewById<DWebView>(R.id.mWebView)
        )
    }

    @SuppressLint("WrongConstant")
    private fun initWebView(webView: WebView, context: Context, holder: RecyclerView.ViewHolder){
        // Keeps the custom-view callback and otherwise uses the default behaviour.
        webView.webChromeClient = object : WebChromeClient() {
            var mCallback: CustomViewCallback? = null
            override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
                mCallback = callback
                super.onShowCustomView(view, callback)
            }

            override fun onHideCustomView() {
                super.onHideCustomView()
            }
        }
        val settings = webView.settings
        // Text zoom is fixed at 100 percent.
        settings.textZoom = 100
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.useWideViewPort = false
        settings.loadWithOverviewMode = false
        settings.setGeolocationEnabled(true) // 启用地理定位
        settings.allowContentAccess = true
        settings.allowFileAccess = true
        settings.setAppCacheEnabled(true)
        settings.setSupportMultipleWindows(false)
        settings.pluginState = WebSettings.PluginState.ON
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
        // Pages are always loaded from the network, never from cache.
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        settings.allowFileAccess = true
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.loadsImagesAutomatically = true
        settings.defaultTextEncodingName = "utf-8"
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                // Page start and finish events are forwarded to the Tracker analytics call before
                // the default handling.
                Tracker.onPageFinished(this, view, url)
                super.onPageFinished(view, url)
                // Image handlers are injected only after the page finishes, so the img elements
                // already exist when the script runs.
                addImageClickListener(webView)
                // contentHeight is in CSS pixels, so it is multiplied by the density before it is
                // compared with dp_250 in pixels. Example: at density 3, contentHeight 80 gives
                // 240 px; if dp_250 resolves to 750 px, the frame wraps its content and the toggle
                // is hidden.
                view?.contentHeight?.let {
                    val dp250: Float = mContext.resources.getDimension(R.dimen.dp_250)
                    if ( it * mContext.resources.displayMetrics.density < dp250){
                        holder.itemView.findViewById<FrameLayout>(R.id.FlRichText).let { flRichText ->
                            val layoutParams = flRichText.layoutParams
                            layoutParams.width = flRichText.layoutParams.width
                            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                            flRichText.layoutParams = layoutParams
                        }
                        holder.itemView.findViewById<TextView>(R.id.lookMore).visibility = View.GONE
                    } else {
                        holder.itemView.findViewById<FrameLayout>(R.id.FlRichText).let { flRichText ->
                            val layoutParams = flRichText.layoutParams
                            layoutParams.width = flRichText.layoutParams.width
                            layoutParams.height = dp250.toInt()
                            flRichText.layoutParams = layoutParams
                        }
                        // Tall content starts collapsed, with the label and shadow set to match,
                        // so the first tap expands it.
                        holder.itemView.findViewById<TextView>(R.id.lookMore).visibility = View.VISIBLE
                        holder.itemView.findViewById<TextView>(R.id.lookMore).text = "展开更多"
                        holder.itemView.findViewById<TextView>(R.id.lookMore).background = mContext.resources.getDrawable(R.mipmap.rich_shadow)
                    }
                }
            }

            @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                // On API 21 and later, any non-null URL is handed to an external ACTION_VIEW
                // BROWSABLE intent and true is returned, so the web view does not navigate. If no
                // activity can handle it, the exception is swallowed.
                val url = request?.url?.toString()
                if (url != null) {
                    val uri = Uri.parse(url)
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    intent.addCategory(Intent.CATEGORY_BROWSABLE)
                    try {
                        context.startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                    }
                    return true
                }
                return super.shouldOverrideUrlLoading(view, request)
            }

            // The older string overload instead loads the URL inside the same web view.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                view?.loadUrl(url)
                return true
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                Tracker.onPageStarted(this, view, url, favicon)
                super.onPageStarted(view, url, favicon)
            }
        }
        /** 监听下载事件  */
        webView.setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            val uri = Uri.parse(url)
            // Downloads are handed off to an external viewer in the same way as link clicks.
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            try {
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
            }
        }
    }


    /**
     * A null content is concatenated as the text "null" in the body.
     */
    private fun WebViewloadUrl(context: Context, content: String?, webView: WebView) {
        var htmlContent = content
        val html = "<html><head>" +
                "<meta name='viewport' content='width=device-width, initial-scale=1, minimum-scale=1, maximum-scale=1, user-scalable=no'/>" +
                "</head><body>" +
                htmlContent +
                "</body></html>"
        // Only this exact fixed-size video style prefix is rewritten to device width; any other
        // spelling stays as it is.
        htmlContent = html.replace("<p class=\"video-play-area\" style=\"width:480px;height:270px;", "<p class=\"video-play-area\" style=\"width:device-width;")
        // The name "imageListner" must match window.imageListner in addImageClickListener. The
        // image list is taken from the final HTML that is actually loaded.
        webView.addJavascriptInterface(MJavascriptInterface(context, getImagePath(htmlContent)), "imageListner");
        // The base URL is empty, so relative links have no base.
        webView.loadDataWithBaseURL("", htmlContent, "text/html", "utf-8", null)
    }

    /**
     * Group 1 is the optional quote and group 2 is the src value, ending in one of the listed
     * image extensions, matched case-insensitively. Images with other extensions are skipped, and
     * results keep document order. Example: <img src="x.JPG"> gives group 2 "x.JPG".
     */
    fun getImagePath(htmlText: String?): ArrayList<String> {
        val ImageSrcList: ArrayList<String> = ArrayList<String>()
        val IMGURLstr = ("<img\\b[^>]*\\bsrc\\b\\s*=\\s*('|\")?"
                + "([^'\"\n\r>]+(\\.jpg|\\.bmp|\\.gif|\\.png|\\.jpe|\\.jpeg|\\.pic)\\b)"
                + "[^>]*>")
        val p_image = Pattern.compile(IMGURLstr, Pattern.CASE_INSENSITIVE)
        val m_image = p_image.matcher(htmlText)
        while (m_image.find()) {
            // Without a quote the greedy group can run past spaces. For example, src=a.png
            // title=b.png gives group 2 "a.png title=b.png", and the split keeps "a.png".
            val quote = m_image.group(1)
            // 无引号包裹的src取第一个空白前的部分
            var src: String? = if (quote == null || quote.trim { it <= ' ' }.length == 0) m_image.group(2).split("\\s+".toRegex())
                .dropLastWhile { it.isEmpty() }.toTypedArray()[0] else m_image
                .group(2)
            ImageSrcList.add(src.toString())
        }
        return ImageSrcList
    }

    /**
     * 给webView中的图片添加点击事件
     */
    private fun addImageClickListener(webView: WebView) {
        // A javascript: URL runs in the loaded page. Each img click passes its resolved src to
        // openImage on the bridge registered in WebViewloadUrl.
        webView.loadUrl(
            ("javascript:(function(){" +
                    "var imgs = document.getElementsByTagName(\"img\");" +
                    "for(var i=0;i<imgs.length;i++){" +
                    "    imgs[i].onclick=function(){" +
                    "         window.imageListner.openImage(this.src);" +
                    "    }" +
                    "}" +
                    "})()")
        )
    }
}
