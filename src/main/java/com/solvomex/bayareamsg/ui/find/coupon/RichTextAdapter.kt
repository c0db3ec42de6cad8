/*
 * Shows each Rich entry as a titled card whose HTML content renders in an embedded WebView that
 * can be collapsed to a fixed height. onBindContentViewHolder sets the title and toggle, then
 * initWebView installs the clients and settings, and WebViewloadUrl wraps the content in a page
 * and loads it. When the page finishes, the WebViewClient compares the content height with the
 * dp_250 dimension to either show everything or collapse behind the toggle and its shadow. Image
 * URLs found by getImagePath go to an MJavascriptInterface registered as imageListner, and the
 * injected script calls its openImage with the tapped image's src.
 */
package com.solvomex.bayareamsg.ui.find.coupon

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
import android.widget.FrameLayout
import android.widget.TextView

import androidx.annotation.RequiresApi
import androidx.recyclerview.widget.RecyclerView

import com.bytedance.applog.tracker.Tracker
import com.cwh.mvvm_base.base.click
import com.cwh.mvvm_base.base.adapter.BaseRecyclerViewAdapter
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.bean.Rich
import com.solvomex.bayareamsg.ui.webview.MJavascriptInterface

import java.util.regex.Pattern

import wendu.dsbridge.DWebView

/**
 * Holders cache no child views, so every bind and callback looks views up again with findViewById
 * on the item view.
 */
class RichTextAdapter(mContext: Context, mData: MutableList<Rich>) : BaseRecyclerViewAdapter<Rich>(mContext,mData) {
    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_coupon_richtext, parent, false)
        return RichTextViewHolder(view)
    }

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val rich = mData[position]
        holder.itemView.findViewById<TextView>(R.id.title).text = rich.title
        // The memo view is visible only for the row whose title exactly equals 失约说明, and is hidden
        // on every other row.
        holder.itemView.findViewById<TextView>(R.id.memo).visibility = if(rich.title == "失约说明") View.VISIBLE else View.GONE
        holder.itemView.findViewById<TextView>(R.id.lookMore).setTextColor(mContext.resources.getColor(R.color.color_FF2BBD99))
        // The toggle decides its direction from its own label. 展开更多 expands the frame to
        // WRAP_CONTENT, switches the label to 收起 and drops the shadow. Any other label collapses
        // the frame back to dp_250 and restores the shadow.
        holder.itemView.findViewById<TextView>(R.id.lookMore).click {
            if (holder.itemView.findViewById<TextView>(R.id.lookMore).text == "展开更多") {
                holder.itemView.findViewById<FrameLayout>(R.id.FlRichText).layoutParams =
                    holder.itemView.findViewById<FrameLayout>(R.id.FlRichText).layoutParams.apply {
                        // Width is set to its current value, so only the height changes, and
                        // reassigning layoutParams makes the frame lay out again.
                        width = holder.itemView.findViewById<FrameLayout>(R.id.FlRichText).layoutParams.width
                        height = ViewGroup.LayoutParams.WRAP_CONTENT
                    }
                holder.itemView.findViewById<TextView>(R.id.lookMore).text = "收起"
                holder.itemView.findViewById<TextView>(R.id.lookMore).background = null
            } else {
                // getDimension returns pixels for this screen, and toInt truncates any fraction.
                val mHeight = mContext.resources.getDimension(R.dimen.dp_250)
                holder.itemView.findViewById<FrameLayout>(R.id.FlRichText).layoutParams =
                    holder.itemView.findViewById<FrameLayout>(R.id.FlRichText).layoutParams.apply {
                        width = holder.itemView.findViewById<FrameLayout>(R.id.FlRichText).layoutParams.width
                        height = mHeight.toInt()
                    }
                holder.itemView.findViewById<TextView>(R.id.lookMore).text = "展开更多"
                holder.itemView.findViewById<TextView>(R.id.lookMore).background = mContext.resources.getDrawable(R.mipmap.rich_shadow)
            }
        }
        // Every bind reinstalls the clients and reloads the content, so a recycled holder shows
        // the new row's HTML and recomputes its collapse state once loading finishes.
        initWebView(holder.itemView.findViewById<DWebView>(R.id.mWebView), mContext, holder)
        WebViewloadUrl(mContext,rich.content, holder.itemView.findViewById<DWebView>(R.id.mWebView))
    }

    @SuppressLint("WrongConstant")
    private fun initWebView(
            webView: WebView,
            context: Context,
            holder: RecyclerView.ViewHolder
    ) {
        webView.webChromeClient = object : WebChromeClient(){
            var mCallback: CustomViewCallback? = null
            override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
                mCallback = callback
                super.onShowCustomView(view, callback)
            }

            override fun onHideCustomView() {
                super.onHideCustomView()
            }
        }
        val webSettings = webView.settings
        webSettings.run {
            // A textZoom of 100 keeps the HTML text at its authored size whatever the system font
            // scale is.
            textZoom = 100 //设置字体缩放比例
            javaScriptEnabled = true
            domStorageEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            // With wide viewport and overview mode off, the page lays out at the WebView's own
            // width rather than zooming out to fit.
            useWideViewPort = false
            loadWithOverviewMode = false
            setGeolocationEnabled(true)
            allowContentAccess = true
            allowFileAccess = true
            setAppCacheEnabled(true)
            setSupportMultipleWindows(false)
            pluginState = WebSettings.PluginState.ON
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL //告诉webView怎么去布局他的内容
            cacheMode = WebSettings.LOAD_NO_CACHE// 不使用缓存
            allowFileAccess = true // 允许访问文件
            javaScriptCanOpenWindowsAutomatically = true // 允许JS自动打开窗口
            loadsImagesAutomatically = true  //支持自动加载图片
            defaultTextEncodingName = "utf-8"//设置编码格式
        }
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(p0: WebView?, p1: String?) {
                Tracker.onPageFinished(this, p0, p1)
                super.onPageFinished(p0, p1)
                // The click script is injected after each finished load because the img elements
                // exist only once the page is built, and it calls the imageListner interface
                // registered in WebViewloadUrl.
                addImageClickListener(webView)
                //获取加载网页的高度
                val mHeight = p0?.contentHeight
                // contentHeight is in CSS pixels, so it is multiplied by density before the
                // comparison with dp_250 in pixels. For example, at density 3 with dp_250 at
                // 750px, a content height of 200 gives 600px and the toggle hides, while 300 gives
                // 900px and the frame collapses to 750px.
                if (mHeight != null) {
                    val mHeight1 = mContext.resources.getDimension(R.dimen.dp_250)
                    if (mHeight * mContext.resources.displayMetrics.density < mHeight1) {
                        //此时不用折叠
                        holder.itemView.findViewById<FrameLayout>(R.id.FlRichText).layoutParams =
                            holder.itemView.findViewById<FrameLayout>(R.id.FlRichText).layoutParams.apply {
                                width = holder.itemView.findViewById<FrameLayout>(R.id.FlRichText).layoutParams.width
                                height = ViewGroup.LayoutParams.WRAP_CONTENT
                            }
                        holder.itemView.findViewById<TextView>(R.id.lookMore).visibility = View.GONE
                    } else {
                        //此时需要折叠
                        holder.itemView.findViewById<FrameLayout>(R.id.FlRichText).layoutParams =
                            holder.itemView.findViewById<FrameLayout>(R.id.FlRichText).layoutParams.apply {
                                width = holder.itemView.findViewById<FrameLayout>(R.id.FlRichText).layoutParams.width
                                height = mHeight1.toInt()
                            }
                        // Collapsing also resets the label and the shadow, so a recycled row that
                        // was last expanded starts collapsed again.
                        holder.itemView.findViewById<TextView>(R.id.lookMore).text = "展开更多"
                        holder.itemView.findViewById<TextView>(R.id.lookMore).background = mContext.resources.getDrawable(R.mipmap.rich_shadow)
                        holder.itemView.findViewById<TextView>(R.id.lookMore).visibility = View.VISIBLE
                    }
                }
            }

            @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
            override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    request: WebResourceRequest?
            ): Boolean {
                // Any request carrying a URL is sent to an ACTION_VIEW intent in the BROWSABLE
                // category and reported as handled, so the link opens outside this WebView. When
                // no activity can handle it, the exception is ignored and the WebView still stays
                // on its page.
                val url = request?.url?.toString()
                val uri = url?.let { Uri.parse(it) }
                return if (uri != null) {
                    val intent = Intent(Intent.ACTION_VIEW, uri);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    try {
                        context.startActivity(intent);
                    } catch (e: ActivityNotFoundException) {
                    }
                    true
                } else {
                    // Only a null request or null URL falls through to the default handling.
                    super.shouldOverrideUrlLoading(view, request)
                }
            }

            // Unlike the request overload, this string overload loads the URL inside the same
            // WebView and always reports it as handled.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                view?.loadUrl(url)
                return true
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                Tracker.onPageStarted(this, view, url, favicon)
                super.onPageStarted(view, url, favicon)
            }
        }
        // Only the download URL is used, and nothing is fetched here: it opens through the same
        // external VIEW intent, and a missing handler is ignored.
        webView.setDownloadListener(DownloadListener { s, _, _, _, _ ->
            val uri = Uri.parse(s)
            val intent = Intent(Intent.ACTION_VIEW, uri);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            try {
                context.startActivity(intent);
            } catch (e: ActivityNotFoundException) {
            }
        })
    }

    private fun WebViewloadUrl(context: Context,webContent : String, webView: WebView) {
        // 拼接Html
        var htmlText = "<html><head><meta name='viewport' content='width=device-width, initial-scale=1, minimum-scale=1, maximum-scale=1, user-scalable=no'/></head><body>${webContent}</body></html>"
        //移除真机下视频播放时，视频画面不居中的问题
        htmlText = htmlText.replace("<p class=\"video-play-area\" style=\"width:480px;height:270px;", "<p class=\"video-play-area\" style=\"width:device-width;")
        // The interface is registered before loading so the injected script can reach
        // window.imageListner, and it receives the image URLs taken from this same HTML.
        webView.addJavascriptInterface(MJavascriptInterface(context, getImagePath(htmlText)), "imageListner")
        webView.loadDataWithBaseURL("", htmlText, "text/html", "utf-8", null)
    }

    /**
     * 获取Html页面中图片标签的src
     *
     * @param htmlText 带HTML标签的字符串
     */
    fun getImagePath(htmlText: String?): ArrayList<String> {
        // Holds the URLs in document order, and duplicates are kept.
        val imagePaths = ArrayList<String>()
        // 获取img标签正则
        val IMGURL_REG = "<img\\b[^>]*\\bsrc\\b\\s*=\\s*('|\")?([^'\"\n\r>]+(\\.jpg|\\.bmp|\\.gif|\\.png|\\.jpe|\\.jpeg|\\.pic)\\b)[^>]*>"
        //Pattern.CASE_INSENSITIVE : 使对大小写不敏感
        val p = Pattern.compile(IMGURL_REG, Pattern.CASE_INSENSITIVE)
        //Matcher类的构造方法也是私有的,不能随意创建,只能通过Pattern.matcher(CharSequence input)方法得到该类的实例.
        val m = p.matcher(htmlText)
        var quote: String?
        var src : String?
        while (m.find()) {
            // Group 1 is the opening quote if there is one, and group 2 is the URL ending in a
            // listed extension.
            quote = m.group(1)
            // An unquoted value is cut at its first whitespace, and a quoted value is kept whole.
            // For example, <img src=a.png alt=x> yields a.png.
            src = if (quote == null || quote.trim { it <= ' ' }.isEmpty()) m.group(2).split(Regex("\\s+"))[0] else m.group(2)
            imagePaths.add(src.toString())
        }
        return imagePaths
    }

    //这里是实现图片的短按点击，通过js代码注入
    private fun addImageClickListener(webView: WebView) {
        //通过js代码找到标签为img的代码块，设置点击的监听方法与本地的openImage方法进行连接
        webView.loadUrl(
            "javascript:(function(){" +
                    "var imgs = document.getElementsByTagName(\"img\");" +
                    "for(var i=0;i<imgs.length;i++){" +
                    "    imgs[i].onclick=function(){" +
                    "         window.imageListner.openImage(this.src);" +
                    "    }" +
                    "}" +
                    "})()"
        )
    }

}
