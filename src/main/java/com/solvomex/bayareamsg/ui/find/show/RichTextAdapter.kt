/*
 * Shows a list of Rich entries. Each entry appears either as a plain memo or as a title above HTML
 * rendered in a DWebView inside a FrameLayout. Binding picks the layout, wires the expand/collapse
 * toggle, configures the web view, then wraps the content in an HTML page and loads it. When the
 * page finishes, its content height decides whether the frame wraps the content or is clipped to
 * the R.dimen.dp_250 height with lookMore shown. Image URLs found in the HTML go to
 * MJavascriptInterface under "imageListner", and links and downloads go to an external ACTION_VIEW
 * activity.
 */
package com.solvomex.bayareamsg.ui.find.show

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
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

import com.cwh.mvvm_base.base.click
import com.cwh.mvvm_base.base.adapter.BaseRecyclerViewAdapter
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.bean.Rich
import com.solvomex.bayareamsg.ui.webview.MJavascriptInterface

import java.util.regex.Matcher
import java.util.regex.Pattern

import wendu.dsbridge.DWebView

/**
 * mContext supplies resources both at bind time and later inside the click and page-finished
 * callbacks.
 */
class RichTextAdapter(mContext: Context,mData: List<Rich>):
    BaseRecyclerViewAdapter<Rich>(mContext,mData) {

    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val rootView = LayoutInflater.from(parent.context).inflate(R.layout.item_richtext, parent, false)
        return RichTextViewHolder(rootView)
    }

    /**
     * Every bind looks the views up again and reassigns the click listener, web view clients and
     * page content, so a recycled holder picks up the new entry's behaviour.
     */
    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val mRich = mData[position]

        //版权说明
        if(mRich.title == "版权说明"){
            holder.itemView.findViewById<TextView>(R.id.memo).text = mRich.content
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

        //加载富文本
        val html = mRich.content

        //最上层的版权说明固定
        val bShowRich = if(position == 0||mRich.title == "版权说明"){
            false
        }else{
            true
        }
        // bShowRich is false at position 0 or for a "版权说明" entry, so the first row's title stays
        // hidden even after the else branch above made it visible.
        holder.itemView.findViewById<TextView>(R.id.title).visibility = if(bShowRich){
            View.VISIBLE
        }else{
            View.GONE
        }
        holder.itemView.findViewById<TextView>(R.id.title).text = mRich.title

        // The toggle reads the button's current text: "展开更多" expands the frame to WRAP_CONTENT and
        // drops the shadow, while any other text collapses it back to the R.dimen.dp_250 height
        // and restores the shadow drawable.
        holder.itemView.findViewById<TextView>(R.id.lookMore).click{
            //展开更多
            if(holder.itemView.findViewById<TextView>(R.id.lookMore).text =="展开更多"){
                //展开
                holder.itemView.findViewById<FrameLayout>(R.id.FlRichText).apply {
                    // Assigning layoutParams back, not just mutating them, makes the frame lay out
                    // again with the new height.
                    this.layoutParams = this.layoutParams.apply {
                        this.width = (this@apply.width)
                        this.height =  (FrameLayout.LayoutParams.WRAP_CONTENT)
                    }
                }

                holder.itemView.findViewById<TextView>(R.id.lookMore).text = "收起"
                holder.itemView.findViewById<TextView>(R.id.lookMore).background = null
            }else{
                //收起
                val dp280 = mContext.resources.getDimension(R.dimen.dp_250)
                holder.itemView.findViewById<FrameLayout>(R.id.FlRichText).apply {
                    this.layoutParams = this.layoutParams.apply {
                        this.width = (this@apply.width)
                        // getDimension returns pixels as a Float, and toInt truncates any
                        // fraction.
                        this.height =  (dp280.toInt())
                    }
                }

                holder.itemView.findViewById<TextView>(R.id.lookMore).text = "展开更多"
                holder.itemView.findViewById<TextView>(R.id.lookMore).background = mContext.resources.getDrawable(R.mipmap.rich_shadow)

            }

        }

        //初始化Webview
        initWebView(holder.itemView.findViewById<DWebView>(R.id.mWebView),mContext,holder)

        //网页加载
        WebViewloadUrl(mContext,html, holder.itemView.findViewById<DWebView>(R.id.mWebView))
    }
    /**
     * 网页初始化
     */
    @SuppressLint("WrongConstant")
    private fun initWebView(webView: WebView,context: Context,holder: RecyclerView.ViewHolder) {
        webView.webChromeClient = object : WebChromeClient() {
            // 播放网络视频时全屏会被调用的方法
            var mCallback: CustomViewCallback? = null
            override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
                mCallback = callback
                super.onShowCustomView(view, callback)
            }

            // 视频播放退出全屏会被调用的
            override fun onHideCustomView() {
                super.onHideCustomView()
            }
        }
        val wvs = webView.getSettings()

        // A fixed zoom of 100 keeps page text at its authored size whatever the system font scale.
        wvs.textZoom = (100);

        //	设置webview是否支持JavaScript
        wvs.setJavaScriptEnabled(true);

        //	设置webview是否启用DomStorage API
        wvs.setDomStorageEnabled(true);

        //设置允许js弹出窗口 ,有些js页面会是new 一个的形式打开新的窗口，此时需要进行对WebChromeClient的重写
        //比如 JS的 window.open("http://www.baidu.com/")就要重写WebChromeClient的void onCloseWindow(WebView window) 方法
        wvs.setJavaScriptCanOpenWindowsAutomatically(true);
        // With wide viewport and overview mode off, the page is laid out at the view's own width,
        // matching the device-width viewport meta added in WebViewloadUrl.
        wvs.setUseWideViewPort(false);
        wvs.setLoadWithOverviewMode(false);

        // 设置允许访问内容提供者
        wvs.setAllowContentAccess(true);
        // 设置是否启用 application cache api
        wvs.setAppCacheEnabled(true);
        //启用地理定位
        wvs.setGeolocationEnabled(true);
        //设置允许访问文件数据
        wvs.setAllowFileAccess(true);

        //不支持多窗口打开
        wvs.setSupportMultipleWindows(false);
        wvs.setPluginState(WebSettings.PluginState.ON);// 设置插件可用
        wvs.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        // LOAD_NO_CACHE makes page resources load from the network instead of the cache.
        wvs.setCacheMode(WebSettings.LOAD_NO_CACHE);
        wvs.setAllowFileAccess(true);

        wvs.setJavaScriptCanOpenWindowsAutomatically(true);
        wvs.setLoadsImagesAutomatically(true);
        webView.getSettings().defaultTextEncodingName = "utf-8"


        webView.webViewClient = object : WebViewClient() {
            // Image click handlers are injected first. contentHeight is in CSS pixels, so it is
            // multiplied by density before comparing with the pixel threshold. Example at density
            // 2.0 with the dimen resolving to 500 px: contentHeight 150 gives 300 px, so the frame
            // wraps and lookMore hides. contentHeight 400 gives 800 px, so the frame is clipped to
            // 500 px and the toggle is reset to "展开更多".
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                addImageClickListener(webView)
                val height = view?.contentHeight
                height?.let {
                    val dp280 = mContext.resources.getDimension(R.dimen.dp_250)
                    if (it * mContext.resources.displayMetrics.density < dp280) {
                        //内容较短，完整显示
                        holder.itemView.findViewById<FrameLayout>(R.id.FlRichText).apply {
                            this.layoutParams = this.layoutParams.apply {
                                this.width = (this@apply.width)
                                this.height =  (FrameLayout.LayoutParams.WRAP_CONTENT)
                            }

                        }

                        holder.itemView.findViewById<TextView>(R.id.lookMore).visibility = View.GONE
                    } else {
                        //默认收起
                        holder.itemView.findViewById<FrameLayout>(R.id.FlRichText).apply {
                            this.layoutParams = this.layoutParams.apply {
                                this.width = (this@apply.width)
                                this.height =  (dp280.toInt())
                            }

                        }

                        holder.itemView.findViewById<TextView>(R.id.lookMore).visibility = View.VISIBLE
                        holder.itemView.findViewById<TextView>(R.id.lookMore).text = "展开更多"
                        holder.itemView.findViewById<TextView>(R.id.lookMore).background = mContext.resources.getDrawable(R.mipmap.rich_shadow)
                    }
                }

            }

            // On API 21 and later, any non-null URL is handed to an external browsable activity
            // and true is returned. The web view itself never navigates, even when no activity
            // handles the intent. A null URL falls back to the default handling.
            @RequiresApi(21)
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                var url = request?.url?.toString()
                url?.let{
                    val uri: Uri = Uri.parse(url)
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

            // The older string-based overload instead loads the URL inside this same web view.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                view?.loadUrl(url)
                return true
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
            }
        }

        // Downloads are not fetched in the app. The URL goes to an ACTION_VIEW activity, and
        // nothing happens if none exists.
        webView.setDownloadListener(object : DownloadListener {
            override fun onDownloadStart(url: String?, userAgent: String?, contentDisposition: String?, mimetype: String?, contentLength: Long) {
                val uri: Uri = Uri.parse(url)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                try {
                    context.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                }
            }
        })
    }

    /**
     * The content is wrapped in a page whose viewport is fixed to the device width with zoom
     * disabled. A null content is appended by StringBuilder as the text "null".
     */
    private fun WebViewloadUrl(context:Context,content: String?, webView: WebView) {
        val divBegin = "<html><head>" +
            "<meta name='viewport' content='width=device-width, initial-scale=1, minimum-scale=1, maximum-scale=1, user-scalable=no'/>" +
            "</head><body>"

        val divEnd = "</body></html>"
        var appendHtmlString = StringBuilder(divBegin).append(content).toString()
        appendHtmlString += divEnd
        // 视频区域宽度适配屏幕
        val text_area = appendHtmlString.replace("<p class=\"video-play-area\" style=\"width:480px;height:270px;", "<p class=\"video-play-area\" style=\"width:device-width;")
        // Image URLs are taken from the HTML before the video rewrite. The name "imageListner"
        // must match window.imageListner in addImageClickListener's script.
        webView.addJavascriptInterface(MJavascriptInterface(context, getImagePath(appendHtmlString)), "imageListner");
        // An empty base URL is used, with no history URL.
        webView.loadDataWithBaseURL("", text_area, "text/html", "utf-8", null)
    }

    /**
     * Returns the src of each img tag whose src ends in one of the listed image extensions, in
     * document order, with duplicates kept.
     */
    fun getImagePath(htmlText: String?): ArrayList<String> {
        var arr = ArrayList<String>();
        //标签匹配
        val IMGURL_REG = "<img\\b[^>]*\\bsrc\\b\\s*=\\s*('|\")?([^'\"\n\r>]+(\\.jpg|\\.bmp|\\.gif|\\.png|\\.jpe|\\.jpeg|\\.pic)\\b)[^>]*>"
        val p: Pattern = Pattern.compile(IMGURL_REG, Pattern.CASE_INSENSITIVE)
        val m: Matcher = p.matcher(htmlText)
        //是否匹配一处,返回Boolean
        while (m.find()) {
            //获取第一个分组匹配内容
            var tempSelected: String? = null
            // Group 1 is the optional opening quote. When it is absent, the unquoted value may run
            // into following text, so only the part before the first whitespace is kept. For
            // example, src=x y.png yields "x", while src="x y.png" yields "x y.png".
            if(m.group(1)?.trim { it <= ' ' }.isNullOrEmpty()){
                //如果第一组无东西，取第二组
                val strArray = m.group(2).split(Regex("\\s+")).toTypedArray();//空白符分割
                tempSelected = strArray[0]
            }else{
                //带引号时取第二组完整地址
                tempSelected = m.group(2)
            }
            arr.add(tempSelected.toString())
        }
        return arr
    }

    /**
     * The script only reaches img elements already in the DOM, which is why it runs from
     * onPageFinished.
     */
    private fun addImageClickListener(webView: WebView) {
        // 这段js函数的功能就是，遍历所有的img几点，并添加onclick函数，在还是执行的时候调用本地接口传递url过去
        webView.loadUrl("javascript:(function(){" +
            "var imgs = document.getElementsByTagName(\"img\");" + "for(var i=0;i<imgs.length;i++){" +
            "    imgs[i].onclick=function(){" +
            "         window.imageListner.openImage(this.src);" +
            "    }" +
            "}" +
            "})()");
    }
}
