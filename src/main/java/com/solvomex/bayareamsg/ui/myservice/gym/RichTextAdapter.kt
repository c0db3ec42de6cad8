/*
 * Shows a list of rich-text entries, each as a title plus an HTML fragment rendered in its own
 * WebView. On bind, the fragment is wrapped into a full page, its image paths are extracted and
 * handed to a JavaScript bridge, and the page is loaded. When loading finishes, a click script is
 * added to every image, and the measured content height decides whether the frame is clamped to a
 * collapsed height with a toggle label. The toggle label's text also serves as the
 * expanded/collapsed state that its click handler flips.
 */
package com.solvomex.bayareamsg.ui.myservice.gym

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.DownloadListener
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.annotation.RequiresApi
import androidx.recyclerview.widget.RecyclerView

import com.bytedance.applog.tracker.Tracker
import com.cwh.mvvm_base.base.adapter.BaseRecyclerViewAdapter
import com.cwh.mvvm_base.base.click
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.bean.Rich
import com.solvomex.bayareamsg.ui.webview.MJavascriptInterface

import java.util.regex.Matcher
import java.util.regex.Pattern

import kotlinx.android.synthetic.main.item_coupon_richtext.view.*

class RichTextAdapter(
    mContext: Context , mData: MutableList<Rich>
) :
    BaseRecyclerViewAdapter<Rich>(mContext, mData) {


    // Inflates the item layout with attachToRoot false so RecyclerView can attach the view itself.
    override fun onCreateContentViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_coupon_richtext, parent, false)
        return RichTextViewHolder(view)
    }

    // Binds the title, memo and toggle, then configures the WebView and loads the item's HTML;
    // initWebView runs first so the clients and settings are in place when the page starts
    // loading.
    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = mData[position]
        holder.itemView.apply {
            this.title.text = item.title

            // The memo is shown only when the title equals this exact string; any other title,
            // including one spaced differently, hides it.
            this.memo.visibility = if (item.title == "失约说明") View.VISIBLE else View.GONE

            this.lookMore.setTextColor(mContext.resources.getColor(R.color.color_FF2BBD99))
             this.lookMore.click {
                // The label text is the only state kept: the expand text means collapsed, and any
                // other text is treated as expanded.
                if (this.lookMore.text == "展开更多"){
                    //需要展开

                    holder.itemView.FlRichText.layoutParams = holder.itemView.FlRichText.layoutParams.apply {
                        // WRAP_CONTENT lets the frame grow to the full WebView height; the params
                        // object is assigned back to the view so that a new layout is requested.
                        height = ViewGroup.LayoutParams.WRAP_CONTENT
                        width = holder.itemView.FlRichText.layoutParams.width
                    }
                    holder.itemView.lookMore.text = "收起"
                    // Clears the background drawable that the collapsed state sets on the label.
                    holder.itemView.lookMore.background = null

                }else{
                    //需要收起
                    val dimen = mContext.resources.getDimension(R.dimen.dp_250)
                    holder.itemView.FlRichText.layoutParams = holder.itemView.FlRichText.layoutParams.apply {
                        // The collapsed height comes from the dp_250 dimension resource, truncated
                        // from float pixels to an int.
                        height = dimen.toInt()
                        width = holder.itemView.FlRichText.layoutParams.width
                    }
                    holder.itemView.lookMore.text = "展开更多"
                    holder.itemView.lookMore.background = mContext.resources.getDrawable(R.mipmap.rich_shadow)
                }
             }
            // Clients, settings and listeners are set again on every bind, so a recycled WebView
            // gets callbacks that capture this holder.
            initWebView(this.mWebView , mContext , holder)
            WebViewloadUrl(mContext, item.content , this.mWebView)


        }
    }

    @SuppressLint("WrongConstant")
    private fun initWebView(webView: WebView, context: Context , holder: RecyclerView.ViewHolder) {


        webView.apply {
            webChromeClient = object : WebChromeClient() {
                var mCallback: CustomViewCallback? = null

                override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
                      mCallback = callback
                    super.onShowCustomView(view, callback)
                }

                override fun onHideCustomView() {
                    super.onHideCustomView()
                }
            }

            //设置是否允许使用EnableJS 关闭后，将有一些效果不能使用
            settings.apply {
                // Fixed at 100 so the system font scale does not enlarge the text, which would
                // also change the measured contentHeight.
                textZoom=100
                javaScriptEnabled = true
                // DOM storage is enabled alongside JavaScript so page scripts that use web storage
                // can run.
                domStorageEnabled = true
                //设置是否允许自动运行多窗口
                javaScriptCanOpenWindowsAutomatically = true
                //设置是否支持 viewport属性，默认值 false
                useWideViewPort = false
                // 设置是否使用概述模式加载页面 ，默认为false
                loadWithOverviewMode = false
                //设置是否允许地理定位
                setGeolocationEnabled(true)
                // 设置是否可以访问ContentProvider的数据.
                allowContentAccess = false
                //设置是否可以支持本地文件访问
                allowFileAccess = false
                //设置是否启用应用缓存
                setAppCacheEnabled(true)
                // 启用或禁用支持多个窗口。如果是true，需要实现onCreateWindow(WebView, boolean, boolean, Message)并且默认为false。
                setSupportMultipleWindows(false);
                //设置是否在加载页面资源时，允许使用插件。
                pluginState = WebSettings.PluginState.ON
                //设置布局算法
                layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
                //设置缓存方式 LOAD_NO_CACHE 不使用缓存。
                cacheMode = WebSettings.LOAD_NO_CACHE
                //设置本地文件不可访问
                allowFileAccess = false
                //设置打开窗口
                javaScriptCanOpenWindowsAutomatically = true
                //表示WebView将自动加载图片资源
                loadsImagesAutomatically = true
                //设置编码格式
                defaultTextEncodingName = "utf-8"

            }

            // Reports page events to Tracker, sizes the frame once the content is known, and
            // decides where link taps go.
            webViewClient = object : WebViewClient() {
                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    Tracker.onPageStarted(this, view, url, favicon)
                    super.onPageStarted(view, url, favicon)
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    Tracker.onPageFinished(this, view, url)
                    super.onPageFinished(view, url)
                    // The script is injected here, after the page has finished, so the img
                    // elements already exist in the document.
                    addImageClickListener(webView)

                   // contentHeight is in CSS pixels; multiplying by density gives screen pixels,
                   // e.g. 300 × 2.0 = 600 px. The result is null only when view is null, and then
                   // the frame is left unchanged.
                   val webViewHeight = view?.contentHeight?.let { (it * mContext.resources.displayMetrics.density).toInt() }
                    if (webViewHeight!=null){
                        val dimen = mContext.resources.getDimension(R.dimen.dp_250)
                        // Example: if the collapsed dimension resolves to 500 px, a 600 px page is
                        // clamped to 500 with the toggle shown, while a 400 px page wraps and the
                        // toggle is hidden.
                        if (webViewHeight < dimen.toInt()){
                            holder.itemView.FlRichText.layoutParams = holder.itemView.FlRichText.layoutParams.apply {
                                height = ViewGroup.LayoutParams.WRAP_CONTENT
                                width = holder.itemView.FlRichText.layoutParams.width

                            }
                            //隐藏显示更多
                            holder.itemView.lookMore.visibility = View.GONE
                        }else{
                            holder.itemView.FlRichText.layoutParams = holder.itemView.FlRichText.layoutParams.apply {
                                height = dimen.toInt()
                                width = holder.itemView.FlRichText.layoutParams.width

                            }
                            //显示更多
                            holder.itemView.lookMore.visibility = View.VISIBLE
                            // Resets the label to the expand text, so a recycled holder that was
                            // left expanded starts out collapsed.
                            holder.itemView.lookMore.text = "展开更多"
                            holder.itemView.lookMore.background = mContext.resources.getDrawable(R.mipmap.rich_shadow)

                        }


                    }


                }

                // Opens tapped links in an external app instead of navigating this WebView;
                // returning true cancels the in-view load. A null request or URL falls back to the
                // default handling.
                @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    request: WebResourceRequest?
                ): Boolean {
                    val uri = Uri.parse(request?.url?.toString() ?: return super.shouldOverrideUrlLoading(
                        view,
                        request
                    ))
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    intent.addCategory(Intent.CATEGORY_BROWSABLE)
                    // If no app can handle the URI, the exception is swallowed and the tap does
                    // nothing.
                    try {
                        context.startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                    }
                    return true
                }

                // Older string-based callback: unlike the request overload, it loads the URL
                // inside this WebView and reports the tap as handled.
                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    view?.loadUrl(url)
                    return true
                }
            }

            // Downloads are not performed in the app; the URL is handed to any app that can view
            // it, and a missing handler is ignored.
            setDownloadListener(object : DownloadListener {
                override fun onDownloadStart(
                    url: String?,
                    userAgent: String?,
                    contentDisposition: String?,
                    mimetype: String?,
                    contentLength: Long
                ) {
                    val uri = Uri.parse(url)
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    intent.addCategory(Intent.CATEGORY_BROWSABLE)
                    try {
                        context.startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                    }
                }

            })
        }
    }

    // Wraps the fragment in a full page with a fixed-scale viewport meta tag, so it renders at
    // device width with zoom disabled.
    private fun WebViewloadUrl(
        context: Context,
        urlCode: String,
        webView: WebView
    ) {

        var detailContent =
            "<html><head><meta name='viewport' content='width=device-width, initial-scale=1, minimum-scale=1, maximum-scale=1, user-scalable=no'/></head><body>" +
                    urlCode + "</body></html>"

        // Rewrites the exact inline style of fixed 480×270 video paragraphs to device width. The
        // match is literal, so any other attribute order or spacing is left untouched.
        detailContent = detailContent.replace(
            "<p class=\"video-play-area\" style=\"width:480px;height:270px;",
            "<p class=\"video-play-area\" style=\"width:device-width;"
        )

        // Registered before loading because an injected object becomes visible only to pages
        // loaded after this call. The name must match window.imageListner in
        // addImageClickListener, and the image list is taken from this same content.
        webView.addJavascriptInterface(
            MJavascriptInterface(
                context,
                getImagePath(detailContent)
            ), "imageListner"
        )
        // Loads the string itself as UTF-8 text/html instead of fetching a URL.
        webView.loadDataWithBaseURL("", detailContent, "text/html", "utf-8", null)



    }


    /**
     * 获取图片路径
     */
    fun getImagePath(htmlText: String?): ArrayList<String> {
        val list: ArrayList<String> =
            ArrayList<String>()
        // Group 1 captures an optional opening quote, and group 2 captures a src value ending in
        // one of the listed image extensions. Matching is case-insensitive, so .PNG also counts.
        val p: Pattern = Pattern.compile(
            "<img\\b[^>]*\\bsrc\\b\\s*=\\s*('|\")?([^'\"\n\r>]+(\\.jpg|\\.bmp|\\.gif|\\.png|\\.jpe|\\.jpeg|\\.pic)\\b)[^>]*>",
            Pattern.CASE_INSENSITIVE
        )
        val m: Matcher = p.matcher(htmlText)

        var quote: String? = null
        var src: String? = null
        // Each matching img tag adds one entry, in document order. Duplicates are kept, and
        // content with no match gives an empty list.
        while (m.find()) {
            quote = m.group(1)
            // An unquoted value can run into later attributes, so only its first
            // whitespace-separated token is kept. For example, src=a.jpg title=b.png makes group 2
            // "a.jpg title=b.png", and the result is a.jpg.
            src = if (quote != null && quote.trim { it <= ' ' }.length != 0) m.group(2) else m.group(2).split(Regex("\\s+"))[0]
            list.add(src.toString())
        }
        return list
    }

    /**
     * 注入js函数监听
     */
    private fun addImageClickListener(webView: WebView) {
        //这段js函数的功能就是，遍历所有的img节点，并添加onclick函数，在还是执行的时候调用本地接口传递url过去
        webView.loadUrl("javascript:(function(){" +
                "var imgs = document.getElementsByTagName(\"img\");" +
                "for(var i=0;i<imgs.length;i++){" +
                "    imgs[i].onclick=function(){" +
                "         window.imageListner.openImage(this.src);" +
                "    }" +
                "}" +
                "})()")
    }
}
