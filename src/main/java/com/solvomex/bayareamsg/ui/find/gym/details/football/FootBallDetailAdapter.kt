/*
 * A RecyclerView adapter for a gym detail screen that renders three row kinds chosen by each
 * FootballItem's type: a booking row with a horizontal tab list of projects, a brief row with a
 * filtered service grid and a collapsible rich-text WebView, and a rich-text-only row. Nested
 * adapters are built on the first bind, cached in fields, and refreshed through setNewData on
 * later binds. Selections go out through lateinit callbacks that are checked with isInitialized,
 * so unset callbacks are skipped. Rich text is wrapped in HTML and loaded into a WebView. Its
 * image URLs are pulled out by a regex for a JavaScript bridge, and once the page finishes, click
 * handlers are injected and the measured content height decides whether the view is clamped to
 * dp_250 with an expand toggle.
 */
package com.solvomex.bayareamsg.ui.find.gym.details.football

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
import android.view.WindowManager
import android.webkit.DownloadListener
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.TextView

import androidx.annotation.RequiresApi
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cwh.mvvm_base.base.adapter.BaseRecyclerViewAdapter
import com.cwh.mvvm_base.base.click
import com.cwh.mvvm_base.utils.LogUtils
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.bean.FootballItem
import com.solvomex.bayareamsg.model.GYM
import com.solvomex.bayareamsg.model.GYMDate
import com.solvomex.bayareamsg.model.GYMProject
import com.solvomex.bayareamsg.model.GYMService
import com.solvomex.bayareamsg.model.GYMType
import com.solvomex.bayareamsg.ui.find.gym.details.GYMServiceAdapter
import com.solvomex.bayareamsg.ui.find.gym.details.ServiceBottomSheetDialog
import com.solvomex.bayareamsg.ui.webview.MJavascriptInterface

import java.util.regex.Pattern

import kotlinx.android.synthetic.main.item_booking.view.*
import kotlinx.android.synthetic.main.item_brief.view.*
import kotlinx.android.synthetic.main.item_richtext.view.*

class FootBallDetailAdapter(mContext: Context, mData: MutableList<FootballItem>) :
    BaseRecyclerViewAdapter<FootballItem>(mContext, mData) {
    // These values must equal FootballItem.type for the matching rows, because both view creation
    // and binding compare against them.
    val BRIEF = 1
    val TRAFFIC = 2
    val BOOKING = 0
    // These cached adapters and the dialog are shared by the whole adapter rather than kept per
    // holder, so only the first holder bound for each wires its list; later binds only replace the
    // data.
    private var typeAdapter: FootBallTypeAdapter? = null
    private var gymCategoryAdapter: GYMServiceAdapter? = null
    private var serviceBottomSheetDialog: ServiceBottomSheetDialog? = null
    private var footballBookingTabAdapter: FootballBookingTabAdapter? = null
    private var dateAdapter: FootBallDateAdapter? = null
    // Callbacks are optional: every call site checks isInitialized first, so a host that never
    // assigns one just gets no notification.
    lateinit var onItemDataCheckClick: ((bean: GYMDate) -> Unit)
    lateinit var onItemTabCheckClick: ((bean: GYMProject) -> Unit)
    lateinit var onItemTypeClick: ((position: Int, bean: MutableList<GYMType>) -> Unit)

    // BOOKING and BRIEF have their own layouts; every other type, TRAFFIC included, is inflated
    // with the rich-text layout.
    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        if (viewType == BOOKING) {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_booking, parent, false)
            return BOOKINGViewHolder(view)
        } else if (viewType == BRIEF) {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_brief, parent, false)
            return BRIEFViewHolder(view)
        } else {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_richtext, parent, false)
            return RichTextViewHolder(view)
        }
    }

    // The item's type is returned as the view type, which is what lets onCreateContentViewHolder
    // pick a layout per row.
    override fun getItemViewType(position: Int): Int {
        return mData[position].type
    }

    // Binding dispatch: 1 goes to the brief handler, 2 to the rich-text handler, and every other
    // value to the booking handler.
    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = mData[position]
        if (data.type == BRIEF) {
            handleBrief(holder, data)
        } else if (data.type == TRAFFIC) {
            handleSingleWebView(holder, data)
        } else {
            handleBooking(holder, data)
        }
    }

    // Requires data.projects to be non-null, since both branches dereference it with !!.
    private fun handleBooking(holder: RecyclerView.ViewHolder, data: FootballItem) {
        if (footballBookingTabAdapter == null) {
            footballBookingTabAdapter = FootballBookingTabAdapter(mContext, data.projects!!.toMutableList())
            val layoutManager = LinearLayoutManager(mContext)
            layoutManager.orientation = LinearLayoutManager.HORIZONTAL
            holder.itemView.typeRecyclerView.layoutManager = layoutManager
            holder.itemView.typeRecyclerView.adapter = footballBookingTabAdapter
            // The tab click is forwarded to the host only when onItemTabCheckClick is set.
            footballBookingTabAdapter!!.onItemClick = {
                if (this::onItemTabCheckClick.isInitialized) onItemTabCheckClick(it)
            }
        } else {
            footballBookingTabAdapter!!.setNewData(data.projects!!)
        }
        // Each bind auto-selects the first project, so the host receives projects[0] whenever this
        // row is bound with a non-empty list, not only after a user tap.
        if (data.projects?.isNotEmpty() == true && this::onItemTabCheckClick.isInitialized) {
            onItemTabCheckClick(data.projects!![0])
        }
    }

    // Public so the host can fill the date strip on a holder once date data arrives. The whole
    // date block is hidden for an empty list but the adapter is still created or refreshed.
    public fun setDataRecycleView(holder: RecyclerView.ViewHolder, data: MutableList<GYMDate>) {
        holder.itemView.dateLL.visibility = if (data.isEmpty()) View.GONE else View.VISIBLE
        if (dateAdapter == null) {
            dateAdapter = FootBallDateAdapter(mContext, data.toMutableList())
            // Seven columns lay the dates out one week per row; for example, 14 dates fill two
            // rows.
            val gridLayoutManager = GridLayoutManager(mContext, 7)
            holder.itemView.mDateRv.layoutManager = gridLayoutManager
            holder.itemView.mDateRv.adapter = dateAdapter
            // The click position is ignored and only the chosen GYMDate is passed on.
            dateAdapter!!.onItemClick = { position, bean ->
                if (this::onItemDataCheckClick.isInitialized) onItemDataCheckClick(bean)
            }
        } else {
            dateAdapter!!.setNewData(data.toMutableList())
        }
        // As with the booking tabs, every call with dates re-selects the first one and notifies
        // the host, so its selection resets to data[0].
        if (data.isNotEmpty() && this::onItemDataCheckClick.isInitialized) {
            onItemDataCheckClick(data[0])
        }

    }

    //gym类型
    public fun setDataGYMTypeRecycleView(holder: RecyclerView.ViewHolder, data: MutableList<GYMType>) {
        // A vertical list of types. Unlike the dates and tabs, nothing is auto-selected here; the
        // host hears only real clicks, with both the position and the list.
        if (typeAdapter == null) {
            typeAdapter = FootBallTypeAdapter(mContext, data.toMutableList())
            holder.itemView.mDateTypeRV.layoutManager =
                LinearLayoutManager(mContext)
            holder.itemView.mDateTypeRV.adapter = typeAdapter
            typeAdapter!!.onItemClick = { position, bean ->
                if (this::onItemTypeClick.isInitialized) onItemTypeClick(position, bean)
            }
        } else {
            typeAdapter!!.setNewData(data.toMutableList())
        }
    }

    // data.rich must be non-null here. The rich-text block is hidden when its content is null or
    // empty, and otherwise shown and loaded.
    private fun handleBrief(holder: RecyclerView.ViewHolder, data: FootballItem) {
        val gym = data.content
        setGYMCategoryList(holder, gym, data.list?.toMutableList())

        if (data.rich!!.content.isNullOrEmpty()) {
            holder.itemView.showtitle.visibility = View.GONE
            holder.itemView.showFlRichText.visibility = View.GONE
        } else {
            handleBriefWebView(holder, data)
        }
    }

    // Shows only the services in data whose name appears in content.services, in data's order. The
    // layout is hidden when data is empty, when content or its services are missing or empty, or
    // when nothing matches.
    public fun setGYMCategoryList(holder: RecyclerView.ViewHolder, content: GYM?, data: MutableList<GYMService>?) {
        val isShow = (data != null && data.isNotEmpty())
        holder.itemView.serviceLayout.visibility = if (isShow) View.VISIBLE else View.GONE
        if (content?.services != null && content.services!!.isNotEmpty() && !data.isNullOrEmpty()) {
            val newData = mutableListOf<GYMService>()
            LogUtils.d("newData:", "${content.services!!.size}")
            LogUtils.d("newData:", "${data.size}")
            // Nested search: for each offered service, scan the gym's service names and stop at
            // the first equal one, so each entry of data is added at most once.
            for (gymService in data) {
                for (it in content.services!!) {
                    LogUtils.d("newData:", "${gymService.name} $it")
                    if (gymService.name == it) {
                        newData.add(gymService)
                        break
                    }
                }
            }
            LogUtils.d("newData:", "${newData.size}")
            newData.forEach {
                LogUtils.d("newData:", it.name)
            }
            if (newData.isNullOrEmpty()) {
                holder.itemView.serviceLayout.visibility = View.GONE
            } else {
                var newData2 = mutableListOf<GYMService>()
                var showMore = false
                // 超过5条时只显示前4条，并添加一个“更多”项
                if (newData.size > 5) {
                    for (i in 0..3) newData2.add(newData[i])
                    newData2.add(GYMService("", ""))
                    showMore = true
                } else if (newData.size <= 5) {
                    newData2.addAll(newData)
                }else if (newData.size > 5) showMore = true
                if (gymCategoryAdapter == null) {
                    gymCategoryAdapter = GYMServiceAdapter(mContext, newData2, showMore)
                    holder.itemView.serviceRecyclerView.layoutManager = GridLayoutManager(mContext, 5)
                    holder.itemView.serviceRecyclerView.adapter = gymCategoryAdapter
                    // Any tap opens the bottom sheet with the full filtered list newData, not the
                    // truncated newData2, so entries hidden behind the placeholder can be seen
                    // there.
                    gymCategoryAdapter!!.onItemClick = {
                        showServiceBottomSheetDialog(mContext, newData)
                    }
                } else {
                    gymCategoryAdapter!!.setNewData(newData2)
                }
            }
        } else{
            holder.itemView.serviceLayout.visibility = View.GONE
        }
    }

    // The dialog is built lazily once and reused; its data is replaced before every show so it
    // reflects the list passed by the latest tap.
    private fun showServiceBottomSheetDialog(context: Context, data: MutableList<GYMService>){
        if (serviceBottomSheetDialog == null) {
            serviceBottomSheetDialog = ServiceBottomSheetDialog(context)
        }
        serviceBottomSheetDialog!!.setData(data)
        serviceBottomSheetDialog!!.show()
    }

    // The expand toggle is driven by the button's current label: the expand label switches to
    // wrap-content height with no shadow, and the collapse label restores the dp_250 clamp and the
    // shadow drawable.
    private fun handleBriefWebView(holder: RecyclerView.ViewHolder, data: FootballItem) {
        holder.itemView.showtitle.visibility = View.VISIBLE
        holder.itemView.showFlRichText.visibility = View.VISIBLE
        val content = data.rich!!.content

        holder.itemView.showtitle.text = data.rich!!.title
        holder.itemView.showlookMore.click {
            // This text must match the label set in onPageFinished and in the collapse branch;
            // otherwise every tap would fall into the collapse branch.
            if (holder.itemView.showlookMore.text == "展开更多") {
                val layoutParams: ViewGroup.LayoutParams
                layoutParams = holder.itemView.showFlRichText.layoutParams
                layoutParams.width = holder.itemView.showFlRichText.layoutParams.width
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
                holder.itemView.showFlRichText.layoutParams = layoutParams
                holder.itemView.showlookMore.text = "收起"
                holder.itemView.showlookMore.background = null
            } else {
                val dp250 = mContext.resources.getDimension(R.dimen.dp_250)
                val layoutParams: ViewGroup.LayoutParams
                layoutParams = holder.itemView.showFlRichText.layoutParams
                layoutParams.width = holder.itemView.showFlRichText.layoutParams.width
                layoutParams.height = dp250.toInt()
                holder.itemView.showFlRichText.layoutParams = layoutParams
                holder.itemView.showlookMore.text = "展开更多"
                holder.itemView.showlookMore.background = mContext.resources.getDrawable(R.mipmap.rich_shadow)
            }
        }
        // The WebView is reconfigured on every bind before loading, so its clients capture this
        // holder's frame and toggle button.
        initWebView(
            holder.itemView.showmWebView,
            mContext,
            holder.itemView.showFlRichText,
            holder.itemView.showlookMore
        )
        WebViewloadUrl(mContext, content, holder.itemView.showmWebView)
    }

    // Same expand and collapse logic as the brief row, applied to this layout's views; the memo
    // line is always hidden and data.rich must be non-null.
    private fun handleSingleWebView(holder: RecyclerView.ViewHolder, data: FootballItem) {
        holder.itemView.title.visibility = View.VISIBLE
        holder.itemView.memo.visibility = View.GONE
        holder.itemView.FlRichText.visibility = View.VISIBLE
        val content = data.rich!!.content

        holder.itemView.title.text = data.rich!!.title
        holder.itemView.lookMore.click {
            if (holder.itemView.lookMore.text == "展开更多") {
                val layoutParams: ViewGroup.LayoutParams
                layoutParams = holder.itemView.FlRichText.layoutParams
                layoutParams.width = holder.itemView.FlRichText.layoutParams.width
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
                holder.itemView.FlRichText.layoutParams = layoutParams
                holder.itemView.lookMore.text = "收起"
                holder.itemView.lookMore.background = null
            } else {
                val dp250 = mContext.resources.getDimension(R.dimen.dp_250)
                val layoutParams: ViewGroup.LayoutParams
                layoutParams = holder.itemView.FlRichText.layoutParams
                layoutParams.width = holder.itemView.FlRichText.layoutParams.width
                layoutParams.height = dp250.toInt()
                holder.itemView.FlRichText.layoutParams = layoutParams
                holder.itemView.lookMore.text = "展开更多"
                holder.itemView.lookMore.background = mContext.resources.getDrawable(R.mipmap.rich_shadow)
            }
        }
        initWebView(
            holder.itemView.mWebView,
            mContext,
            holder.itemView.FlRichText,
            holder.itemView.lookMore
        )
        WebViewloadUrl(mContext, content, holder.itemView.mWebView)
    }

    //适配html
    @SuppressLint("WrongConstant")
    private fun initWebView(
        webView: WebView,
        context: Context,
        flRichText: FrameLayout,
        lookMore: TextView
    ) {
        //加载H5支持
        webView.setWebChromeClient(object : WebChromeClient() {
            // Holds the callback of the last custom view, such as full-screen video, that the page
            // requested.
            var mCallback: CustomViewCallback? = null

            override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
                this.mCallback = callback
                super.onShowCustomView(view, callback)
            }

            override fun onHideCustomView() {
                super.onHideCustomView()
            }
        })
        val mWebSettings = webView.getSettings()
        // Fixes text scaling at 100 percent so the system font size setting does not change the
        // measured content height used for folding.
        mWebSettings.setTextZoom(100)
        mWebSettings.setJavaScriptEnabled(true)
        mWebSettings.domStorageEnabled = true
        mWebSettings.javaScriptCanOpenWindowsAutomatically = true
        mWebSettings.setUseWideViewPort(false)
        mWebSettings.setLoadWithOverviewMode(false);
        mWebSettings.setGeolocationEnabled(true)
        mWebSettings.setAllowContentAccess(true)
        mWebSettings.setAllowFileAccess(true)
        mWebSettings.setAppCacheEnabled(true)
        mWebSettings.setSupportMultipleWindows(false)
        //以下设置WebView播放视频的参数
        mWebSettings.setPluginState(WebSettings.PluginState.ON)
        //网页布局
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL)
        // With LOAD_NO_CACHE every load hits the network instead of a cached copy.
        mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE)
        mWebSettings.setAllowFileAccess(true)
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true)
        mWebSettings.setLoadsImagesAutomatically(true)
        mWebSettings.defaultTextEncodingName = "utf-8"

        //对WebView进行顶层事件拦截
        webView.setWebViewClient(object : WebViewClient() {
            //页面加载完成
            override fun onPageFinished(view: WebView?, url: String?) {
                // The image click script is injected only after the page finishes, because img
                // elements must exist in the DOM before onclick handlers can be attached to them.
                super.onPageFinished(view, url)
                //图片加载js
                addImageClickListener(webView)
                //如果显示的小于原生的，就直接使用WebView的布局，否则，折叠
                val height1: Int? = view?.let { (it.contentHeight * it.resources.displayMetrics.density).toInt() } //WebView内容高度
                if (height1 != null) {
                    val dp250 = mContext.resources.getDimension(R.dimen.dp_250)
                    if (height1 < dp250.toInt()) {
                        val layoutParams = flRichText.layoutParams
                        layoutParams.width = flRichText.layoutParams.width
                        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
                        flRichText.layoutParams = layoutParams
                        lookMore.visibility = View.GONE
                    } else {
                        // Taller content is clamped to dp_250 and the toggle is reset to its
                        // expanded-state label with the shadow, even if the user had expanded an
                        // earlier load.
                        val layoutParams = flRichText.layoutParams
                        layoutParams.width = flRichText.layoutParams.width
                        layoutParams.height = dp250.toInt()
                        flRichText.layoutParams = layoutParams
                        lookMore.visibility = View.VISIBLE
                        lookMore.text = "展开更多"
                        lookMore.background = mContext.resources.getDrawable(R.mipmap.rich_shadow)
                    }
                }
            }

            // Every non-null request URL is handed to an external app through a browsable
            // ACTION_VIEW intent. Returning true stops the WebView from navigating, and a missing
            // handler is only logged.
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                val url1: Uri? = request?.getUrl()
                if (url1?.toString() != null) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url1.toString()))
                    intent.addCategory(Intent.CATEGORY_BROWSABLE)
                    try {
                        context.startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        LogUtils.d("startActivity:", "${e.message}")
                    }
                    return true
                }
                return super.shouldOverrideUrlLoading(view, request)

            }

            // The older String overload instead keeps navigation inside this WebView by loading
            // the URL directly.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                //在当前WebView中加载该链接
                view?.loadUrl(url)
                return true
            }

            override fun onPageStarted(view: WebView?, url: String?, bitmap: Bitmap?) {
                super.onPageStarted(view, url, bitmap)
            }
        })

        //相当于把链接抛给系统的浏览器处理
        webView.setDownloadListener(DownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            val uri = Uri.parse(url)
            // Downloads are never handled in the app: the URL goes to an external viewer, and a
            // missing handler is ignored silently.
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            try {
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
            }
        })

    }

    /**
     * 把富文本内容包装成html后加载到WebView
     * @param context 上下文
     * @param content 富文本内容
     * @param webView WebView
     */
    private fun WebViewloadUrl(context: Context, content: String?, webView: WebView) {
        // The viewport meta sets the page width to the device width and turns off zooming, so the
        // rich text fits the card horizontally.
        val html_js =
            "<html><head><meta name='viewport' content='width=device-width, initial-scale=1, minimum-scale=1, maximum-scale=1, user-scalable=no'/></head><body>$content</body></html>"
        //imageListner js注入图片点击
        webView.addJavascriptInterface(
            MJavascriptInterface(context, getImagePath(html_js)),
            "imageListner"
        )

        // The JavaScript interface is registered before the load because an added interface is
        // visible to pages only from the next load onward. Its name must match window.imageListner
        // in the injected script.
        webView.loadDataWithBaseURL("", html_js, "text/html", "utf-8", null)
    }

    // Collects each img src that ends in one of the listed image extensions, in document order,
    // with duplicates kept.
    fun getImagePath(htmlText: String?): ArrayList<String> {
        // 定义一个保存图片路径的空集合
        val imagePaths = ArrayList<String>()
        // 匹配富文本中所有img标签的图片地址
        val p = Pattern.compile(
            ("<img\\b[^>]*\\bsrc\\b\\s*=\\s*('|\")?([^'\"\n\r>]+(\\.jpg|\\.bmp|\\.gif|\\.png|\\.jpe|\\.jpeg|\\.pic)\\b)[^>]*>"),
            Pattern.CASE_INSENSITIVE
        )
        // Group 1 holds the optional opening quote and group 2 the URL. For example, <img
        // src="x.jpg"> gives the quote and "x.jpg", while <img src=a b.png> has no quote and gives
        // "a b.png".
        val m = p.matcher(htmlText)
        while (m.find()) {
            // 拿到引号
            val href1 = m.group(1)
            // 拿到url地址，没有引号时取第一个空白前的部分
            val href: String
            // When the src is unquoted, group 2 can run past spaces, so only the text before the
            // first whitespace is kept; in the example above "a b.png" becomes "a".
            href = if (href1 == null) {
                m.group(2).split("\\s+".toRegex()).toTypedArray()[0]
            } else {
                // 去除空格
                if (href1.trim { it <= ' ' }.isEmpty()) {
                    m.group(2).split("\\s+".toRegex()).toTypedArray()[0]
                } else {
                    // A quoted src is taken whole, because the character class already stops the
                    // match at the closing quote.
                    m.group(2)
                }
            }
            // 把href添加到集合
            imagePaths.add(href.toString())
        }
        // 返回集合
        return imagePaths
    }

    //注入js函数监听
    private fun addImageClickListener(webView: WebView) {
        // 遍历所有的img节点，并添加onclick函数，点击时把图片的链接传给原生
        webView.loadUrl(
            ("javascript:(function(){"
                    + "var imgs = document.getElementsByTagName(\"img\");"
                    + "for(var i=0;i<imgs.length;i++){" + "    imgs[i].onclick=function(){         window.imageListner.openImage(this.src);    }" + "}" + "})()")
        )
    }

}
