/*
 * Builds and drives the header of a content page: title, source, time, view count, follow button,
 * comment bar and an embedded web view that renders the article body. Construction inflates the
 * layout and configures the web view. Callers then fill fields through setInfo and the setters,
 * load the body once through WebViewloadUrl, and call destroy at the end. In the page, a tap on an
 * image goes through the injected script to the imageListner bridge. A long press fetches the
 * image on an IO thread, checks it for a QR code and opens a bottom sheet whose save action first
 * asks for storage permission.
 */
package com.solvomex.bayareamsg.ui.home

import android.Manifest
import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.webkit.DownloadListener
import android.webkit.URLUtil
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.RequiresApi
import androidx.appcompat.widget.LinearLayoutCompat

import com.bytedance.applog.tracker.Tracker
import com.cwh.mvvm_base.utils.LogUtils
import com.cwh.mvvm_base.utils.ToastUtils
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.Content
import com.solvomex.bayareamsg.ui.webview.MJavascriptInterface
import com.solvomex.bayareamsg.utils.GlideUtils
import com.solvomex.bayareamsg.utils.ImageSaveUtil
import com.solvomex.bayareamsg.utils.QRCodeParseUtils
import com.solvomex.bayareamsg.utils.Util
import com.solvomex.bayareamsg.widget.ImgLongClickBottomSheetDialog
import com.solvomex.bayareamsg.widget.Listener
import com.solvomex.bayareamsg.widget.LongClickWebView
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.regex.Pattern

/**
 * context also starts external activities, shows dialogs and requests permissions, and the
 * fullscreen-video callbacks cast it to ContentActivity, so it must be that activity for video to
 * work.
 */
class ContentHeaderView(val context: Context) {

    /**
     * Inflated with no parent, so the caller attaches getRootView() itself; every method below
     * dereferences it with !!.
     */
    private var mRootView : View?= View.inflate(context, R.layout.layout_content_header, null)
    private var imgLongClickDialog: ImgLongClickBottomSheetDialog? = null

    /**
     * One-shot gate: set true when construction ends and cleared by the first WebViewloadUrl, so
     * later calls load nothing.
     */
    private var isInit: Boolean = false

    private val mPermissions: Array<String> = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    init {
        if (mRootView != null) {
            initWebView()
        }
        isInit = true
    }

    fun getRootView(): View{
        return mRootView!!
    }

    fun setInfo(it: Content) {
        mRootView!!.findViewById<TextView>(R.id.mTvTitle).text = it.title
        // A null picture URL becomes an empty string before reaching GlideUtils, with
        // pay_unclick_bg as both placeholder and error image.
        var mediapicurl = it.mediapicurl ?: ""
        GlideUtils.loadCircleImage(context, mediapicurl, R.drawable.pay_unclick_bg, R.drawable.pay_unclick_bg, mRootView!!.findViewById(R.id.mIvInfoIcon))
        // pubdate is converted to milliseconds first so TimeCovertUtils.getTime can format it,
        // then the suffix is appended.
        var time = com.cwh.mvvm_base.utils.TimeCovertUtils.convertToMills(it.pubdate)
        mRootView!!.findViewById<TextView>(R.id.mTvInfoTime).text = com.cwh.mvvm_base.utils.TimeCovertUtils.getTime(time) + "发布"
        mRootView!!.findViewById<TextView>(R.id.mTvInfoMedia).text = it.media
        // A count of zero or below hides the field; the text is still set below, so a later call
        // that shows it has current text.
        mRootView!!.findViewById<TextView>(R.id.lookNum).visibility =
            if (it.visitnum >0) View.VISIBLE else View.GONE
        mRootView!!.findViewById<TextView>(R.id.lookNum).text = "" + it.visitnum
    }

    @SuppressLint("WrongConstant")
    private fun initWebView() {
        // Fullscreen video: showing a custom view hides the activity's normalView and puts the
        // view into its video container; hiding reverses both and empties the container.
        mRootView!!.findViewById<LongClickWebView>(R.id.mWebView).webChromeClient = object : WebChromeClient() {
            override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
                (context as ContentActivity).findViewById<LinearLayout>(R.id.normalView).visibility = View.GONE
                (context as ContentActivity).findViewById<FrameLayout>(R.id.video).visibility = View.VISIBLE
                (context as ContentActivity).findViewById<FrameLayout>(R.id.video).addView(view)
                mCallback = callback
                super.onShowCustomView(view, callback)
            }

            override fun onHideCustomView() {
                (context as ContentActivity).findViewById<LinearLayout>(R.id.normalView).visibility = View.VISIBLE
                (context as ContentActivity).findViewById<FrameLayout>(R.id.video).visibility = View.GONE
                (context as ContentActivity).findViewById<FrameLayout>(R.id.video).removeAllViews()
                super.onHideCustomView()
            }

            var mCallback: CustomViewCallback? = null
        }
        // Only images and linked images react to a long press; other hit types return false so
        // default long-click handling still runs.
        mRootView!!.findViewById<LongClickWebView>(R.id.mWebView).setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(p0: View?): Boolean {
                val hr = mRootView!!.findViewById<LongClickWebView>(R.id.mWebView).hitTestResult ?: return false
                //hr 表示当前webView上被长按了的地方
                //只处理图片和带链接的图片
                if (hr.type != WebView.HitTestResult.IMAGE_TYPE && hr.type != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    return false
                }
                var responseHandler = hr.extra
                // The hit result extra holds the image URL; an invalid one still returns true,
                // consuming the press without opening the dialog.
                if (URLUtil.isValidUrl(responseHandler)) {
                    showImgLongClickDialog(responseHandler.toString())
                }
                return true
            }
        })

        // JavaScript must stay enabled because the injected tap script and the imageListner bridge
        // both rely on it.
        val mWebSettings: WebSettings = mRootView!!.findViewById<LongClickWebView>(R.id.mWebView).settings
        mWebSettings.setTextZoom(100)
        mWebSettings.javaScriptEnabled = true
        mWebSettings.domStorageEnabled = true
        mWebSettings.javaScriptCanOpenWindowsAutomatically = true;
        mWebSettings.useWideViewPort = false;
        mWebSettings.loadWithOverviewMode = false;
        mWebSettings.setGeolocationEnabled(true);
        mWebSettings.allowContentAccess = true
        mWebSettings.allowFileAccess = false
        mWebSettings.setAppCacheEnabled(true)
        mWebSettings.setSupportMultipleWindows(false)
        mWebSettings.pluginState = WebSettings.PluginState.ON;    //支持插件
        mWebSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL

        //不使用缓存
        mWebSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        mWebSettings.allowFileAccess = false //不允许访问文件
        mWebSettings.javaScriptCanOpenWindowsAutomatically = true
        mWebSettings.loadsImagesAutomatically = true //支持自动加载图片
        mWebSettings.defaultTextEncodingName = "utf-8" //编码格式
        mRootView!!.findViewById<LongClickWebView>(R.id.mWebView).webViewClient = object : WebViewClient() {
            // Runs after every page load, including the one from WebViewloadUrl: the tracker is
            // notified, the tap script is injected into the finished DOM, and mTip is revealed.
            override fun onPageFinished(view: WebView?, url: String?) {
                Tracker.onPageFinished(this, view, url)
                super.onPageFinished(view, url)
                if (view != null)
                    addImageClickListener(view)
                mRootView!!.findViewById<LinearLayoutCompat>(R.id.mTip).visibility = View.VISIBLE
            }

            // On API 21 and above every navigation with a URL goes out as a browsable ACTION_VIEW
            // intent, and returning true keeps the web view from loading it; with no app to handle
            // it the exception is caught and the link does nothing.
            @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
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

            // Below API 21 this older callback is used instead, and it keeps the navigation inside
            // this web view.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                view?.loadUrl(url);
                return true
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                Tracker.onPageStarted(this, view, url, favicon)
                super.onPageStarted(view, url, favicon)
            }
        }
        // Downloads are not handled in the web view; the URL goes to whatever app answers a
        // browsable ACTION_VIEW intent.
        mRootView!!.findViewById<LongClickWebView>(R.id.mWebView).setDownloadListener(object : DownloadListener {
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
                context.startActivity(intent)
            }
        });
    }
    /**
     * The parameter is shadowed by the wrapped HTML string below, so getImagePath scans the full
     * document.
     */
    fun WebViewloadUrl(content: Content) {
        if (!isInit) return
        isInit = false
        // The viewport meta fixes the page to device width at scale 1 and blocks zooming.
        val content = "<html><head><meta name='viewport' content='width=device-width, initial-scale=1, minimum-scale=1, maximum-scale=1, user-scalable=no'/></head>" +
                "<body>" + content.content + "</body>" +
                "</html>"


        // The bridge is registered before loading so it exists when onPageFinished injects the
        // script calling window.imageListner; the name must match that script.
        // MJavascriptInterface receives the image list from the same HTML.
        mRootView!!.findViewById<LongClickWebView>(R.id.mWebView).addJavascriptInterface(MJavascriptInterface(context, getImagePath(content)), "imageListner")
        mRootView!!.findViewById<LongClickWebView>(R.id.mWebView).loadDataWithBaseURL("", content, "text/html", "utf-8", null)
    }

    /**
     * Collects img sources in order of appearance, keeping duplicates. A src must end in one of
     * the listed extensions, matched case-insensitively, so <img src="a.webp"> is skipped.
     */
    fun getImagePath(htmlText: String?): ArrayList<String> {
        val imageSrcList: ArrayList<String> = ArrayList()
        val patternSrc2 = Pattern.compile("<img\\b[^>]*\\bsrc\\b\\s*=\\s*('|\")?([^'\"\n\r>]+(\\.jpg|\\.bmp|\\.gif|\\.png|\\.jpe|\\.jpeg|\\.pic)\\b)[^>]*>", Pattern.CASE_INSENSITIVE)
        val matcherSrc2 = patternSrc2.matcher(htmlText)
        // Group 1 is the opening quote, if any; group 2 is the path up to a quote, newline or >.
        // For <img src='p/a.JPG' alt=x>, group 1 is a quote, so p/a.JPG is kept whole; for <img
        // src=a b.png>, there is no quote, group 2 is "a b.png" and the split keeps only "a".
        while (matcherSrc2.find()) {
            // 无引号的 src 只取第一个空白前的部分
            val srcStr: String = if (matcherSrc2.group(1)?.trim().isNullOrEmpty())
                matcherSrc2.group(2).split(Regex("\\s+"))[0]
            else matcherSrc2.group(2)
            imageSrcList.add(srcStr.toString())
        }
        return imageSrcList
    }

    /**
     * Gives each img in the loaded page an onclick that passes its src to openImage on the bridge;
     * since it runs after every onPageFinished, assigning onclick replaces the earlier handler
     * instead of adding another.
     */
    private fun addImageClickListener(webView: WebView) {
        webView.loadUrl("javascript:(function(){"
                + "var imgs = document.getElementsByTagName(\"img\");"
                + "for(var i=0;i<imgs.length;i++){"
                + "    imgs[i].onclick=function(){" //js 获取所有图片，遍历每张图片添加点击事件，同 Html 似的。
                + "         window.imageListner.openImage(this.src);"
                + "    }"
                + "}"
                + "})()")
    }

    /**
     * 显示图片长按对话框
     */
    private fun showImgLongClickDialog(image: String) {
        // Created once and reused; its saveImg callback goes through requestPermission, so saving
        // waits for storage access.
        if (imgLongClickDialog == null) {
            imgLongClickDialog = ImgLongClickBottomSheetDialog(context, object : Listener {
                override fun saveImg(bitmap: Bitmap) {
                    requestPermission(bitmap)
                }
            })
        }
        // The image is fetched, decoded and scanned on an IO thread; the result arrives on the
        // main thread, where the dialog is updated and shown.
        Observable.create(object : ObservableOnSubscribe<String> {
            override fun subscribe(subscriber: ObservableEmitter<String>) {
                val bytes = Util.getHtmlByteArray(image)
                val bitmap = Util.getPicFromBytes(bytes, null)
                // Stored before the main-thread callback shows the dialog, so the save action has
                // a bitmap to pass to saveImg.
                imgLongClickDialog!!.bitmap = bitmap
                var result = QRCodeParseUtils.syncDecodeQRCode(bitmap)
                // RxJava 2 rejects null items, so the literal string "null" marks "no QR code
                // found" and is checked again in accept.
                if (result.isNullOrEmpty()) {
                    subscriber.onNext("null")
                } else
                    subscriber.onNext(result)

                subscriber.onComplete()
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<String> {
                // setImg is told whether a QR code was found; qrCodeResult receives the decoded
                // text or the "null" marker.
                override fun accept(result: String?) {
                    if (result == "null") {
                        LogUtils.d("Observable", "isNullOrEmpty")
                        imgLongClickDialog!!.setImg(image, false)
                    } else {
                        LogUtils.d("Observable", "isNoEmpty" + result)
                        imgLongClickDialog!!.setImg(image, true)
                    }
                    imgLongClickDialog!!.qrCodeResult = result
                    imgLongClickDialog!!.show()
                }

            })
    }


    /**
     * Requests both storage permissions through AndPermission; if they are granted, the bitmap is
     * written to the album as JPEG at quality 100 and a toast follows. Denial does nothing.
     */
    private fun requestPermission(bitmap: Bitmap) {
        AndPermission.with(context)
            .runtime()
            .permission(mPermissions)
            .onGranted(object : Action<List<String?>?> {
                override fun onAction(permissions: List<String?>?) {
                    //保存图片
                    ImageSaveUtil.saveAlbum(context, bitmap, Bitmap.CompressFormat.JPEG, 100, true)
                    ToastUtils.showToast(context, "保存成功")
                }
            }) //如果存在拒绝的权限，会回调这里
            .onDenied(object : Action<List<String?>?> {
                override fun onAction(permissions: List<String?>?) {
                }
            })
            .start()
    }


    /**
     * Zero selects the unfollowed label, white text and btn_attention_bg; any other value selects
     * the followed label, color_A7A7A7 text and btn_attention_bg_skeleton.
     */
    fun setAttention(it: Int) {
        if (it == 0) {
            mRootView!!.findViewById<TextView>(R.id.mBtnInfoAttention).text = "关注"
            mRootView!!.findViewById<TextView>(R.id.mBtnInfoAttention)
                .setTextColor(context.resources.getColor(R.color.white))
            mRootView!!.findViewById<TextView>(R.id.mBtnInfoAttention).background =
                context.resources.getDrawable(R.drawable.btn_attention_bg)
        } else {
            mRootView!!.findViewById<TextView>(R.id.mBtnInfoAttention).text = "已关注"
            mRootView!!.findViewById<TextView>(R.id.mBtnInfoAttention)
                .setTextColor(context.resources.getColor(R.color.color_A7A7A7))
            mRootView!!.findViewById<TextView>(R.id.mBtnInfoAttention).background =
                context.resources.getDrawable(R.drawable.btn_attention_bg_skeleton)
        }
    }

    fun setCommentVisible(isVisible: Boolean) {
        mRootView!!.findViewById<View>(R.id.CommentShadow).visibility = if (isVisible) View.VISIBLE else View.GONE
        mRootView!!.findViewById<RelativeLayout>(R.id.mAllComment).visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    fun setNoDataVisible(isVisible: Boolean) {
        mRootView!!.findViewById<RelativeLayout>(R.id.noData).visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    fun setCommentNum(count: Int) {
        mRootView!!.findViewById<TextView>(R.id.mCommentNum).text = "评论 ${count}" //评论 3
    }

    /**
     * The web view is removed from its parent first, then loading stops, JavaScript is turned off,
     * history and child views are cleared and both clients are detached so no callback reaches
     * this object; destroy comes last.
     */
    fun destroy(){

        val mWebView: LongClickWebView? = mRootView!!.findViewById<LongClickWebView>(R.id.mWebView)
        val parent = if (mWebView != null) mWebView.parent else null
        if (parent != null) {
            (parent as ViewGroup).removeView(mWebView)
        }
        mWebView?.stopLoading()
        mWebView?.settings?.javaScriptEnabled = false
        mWebView?.clearHistory()
        mWebView?.clearView()
        mWebView?.removeAllViewsInLayout()
        mWebView?.removeAllViews()
        mWebView?.webViewClient = null
        mWebView?.webChromeClient = null
        // Any Throwable from destroy is caught and ignored, so this method does not throw from
        // that call.
        try {
            mWebView?.destroy()
        } catch (ex: Throwable) {
        }
    }

}
