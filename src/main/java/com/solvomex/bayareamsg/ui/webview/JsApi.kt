/*
 * Bridges JavaScript calls from the page shown in WebViewActivity to native screens, views and
 * events. Each bridge method takes one JSON string, parses it into JsBase with jsonToObject, and
 * reads single fields from its params, which are serialized back to a JSON string for
 * getJsonObjectValue. WebView runs JavascriptInterface methods on a background thread, so any
 * change to views or dialogs is posted through activity.runOnUiThread. Other calls start
 * PhotoBrowserActivity, LoginActivity or a new WebViewActivity, or post events on the default
 * EventBus. One share dialog is created on the first share call and reused for all later ones.
 */
package com.solvomex.bayareamsg.ui.webview

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.view.View
import android.webkit.JavascriptInterface
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.RequiresApi
import com.cwh.mvvm_base.utils.JSONUtil.getJsonObjectValue
import com.cwh.mvvm_base.utils.JSONUtil.jsonToObject
import com.cwh.mvvm_base.utils.LogUtils
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.event.GoHome
import com.solvomex.bayareamsg.model.event.RefreshUserInfoEvent
import com.solvomex.bayareamsg.ui.account.LoginActivity
import com.solvomex.bayareamsg.ui.main.MainActivity
import com.solvomex.bayareamsg.ui.webview.model.JsBase
import com.solvomex.bayareamsg.widget.ShareBottomSheetDialog
import com.solvomex.bayareamsg.widget.ShareListener
import java.io.Serializable
import org.greenrobot.eventbus.EventBus
import org.json.JSONArray

class JsApi(val activity: WebViewActivity) {

    /**
     * Built on the first share call and kept for reuse. It is read and written only inside
     * showShareDialog, which always runs on the UI thread.
     */
    private var shareBottomSheetDialog: ShareBottomSheetDialog? = null

    /**
     * 设置标题
     * title 标题
     */
    @JavascriptInterface
    fun setNavigationBarTitle(msg: String) {
        // Parses the whole message first. The title is then looked up inside its params, so a
        // message without params.title sets the title to whatever null value getJsonObjectValue
        // returns.
        val jsBase = jsonToObject(msg, JsBase::class.java)
        val title = getJsonObjectValue(jsBase.params.toString(), "title", String::class.java)
        // Bridge calls arrive off the main thread, so the TextView is updated on the UI thread.
        activity.runOnUiThread { activity.findViewById<TextView>(R.id.mTvTitle).text = title }
    }

    /**
     * 预览图片
     * urls 	Array<String> 	所有图片地址
     * current 	number 	当前显示图片的索引
     */
    @JavascriptInterface
    fun previewImage(msg: String) {
        val jsBase = jsonToObject(msg, JsBase::class.java)
        val urls = getJsonObjectValue(jsBase.params.toString(), "urls", JSONArray::class.java)
        val current = getJsonObjectValue(jsBase.params.toString(), "current", Int::class.java)
        // If urls is absent, nothing is opened. If it is present, every entry is copied in order,
        // so current indexes into the same list the browser receives.
        urls?.let {
            val imageUrls = ArrayList<String>()
            for (i in 0 until urls.length()) {
                imageUrls.add(urls.getString(i))
            }
            val intent = Intent(activity, PhotoBrowserActivity::class.java)
            intent.putStringArrayListExtra("imageUrls", imageUrls)
            // The cast selects the Serializable overload of putExtra, so a missing current is
            // passed as null instead of failing.
            intent.putExtra("current", current as Serializable?)
            activity.startActivity(intent)
        }
    }

    /**
     * 设置导航条颜色
     * color 	String
     * backgroundColor 	String
     */
    @JavascriptInterface
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    fun setNavigationBarColor(msg: String) {
        val jsBase = jsonToObject(msg, JsBase::class.java)
        val color = getJsonObjectValue(jsBase.params.toString(), "color", String::class.java)
        val backGroundColor =
            getJsonObjectValue(jsBase.params.toString(), "backgroundColor", String::class.java)
        // Both values must be strings that Color.parseColor accepts, such as "#RRGGBB". The
        // background color is applied to both the status bar and the toolbar, so the two stay the
        // same color.
        activity.runOnUiThread {
            activity.findViewById<TextView>(R.id.mTvTitle).setTextColor(Color.parseColor(color))
            // Window.statusBarColor requires API 21, which is why this method carries
            // RequiresApi(LOLLIPOP).
            activity.window.statusBarColor = Color.parseColor(backGroundColor)
            activity.findViewById<View>(R.id.mToolbar).setBackgroundColor(Color.parseColor(backGroundColor))
        }

    }

    /**
     * webview设置导航条样式
     */
    @JavascriptInterface
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    fun setNavigationStyle(msg: String) {
        val jsBase = jsonToObject(msg, JsBase::class.java)
        // Styling is left entirely to WebViewActivity.setToolBar, which receives the whole parsed
        // message rather than single fields.
        activity.setToolBar(jsBase)
    }

    /**
     * 显示loading动画
     */
    @JavascriptInterface
    fun showNavigationBarLoading(msg: String) {
        // Only makes the progress bar visible. The message content is not read.
        activity.runOnUiThread { activity.findViewById<ProgressBar>(R.id.mProgress).visibility = View.VISIBLE }
    }

    /**
     * 	使用APP登录系统的用户登录
     */
    @JavascriptInterface
    fun login(msg: String) {
        val jsBase = jsonToObject(msg, JsBase::class.java)
        val intent = Intent(activity, LoginActivity::class.java)
        // The message's eventid is forwarded to LoginActivity under the extra key "eventid".
        intent.putExtra("eventid", jsBase.eventid)
        activity.startActivity(intent)
    }

    /**
     * 	刷新用户信息
     */
    @JavascriptInterface
    fun refreshUserInfo(msg: String) {
        // Code here does not refresh anything itself. Subscribers to RefreshUserInfoEvent on the
        // default EventBus do the work.
        EventBus.getDefault().post(RefreshUserInfoEvent())
    }

    /**
     * 	跳转页面
     */
    @JavascriptInterface
    fun navigateTo(msg: String) {
        LogUtils.d(msg)
        val jsBase = jsonToObject(msg, JsBase::class.java)
        val params = jsBase.params
        val url = getJsonObjectValue(jsBase.params.toString(), "url", String::class.java)
        // A message without url stops the call with NullPointerException before any screen is
        // started.
        if (url == null) throw NullPointerException() else LogUtils.d(url)
        val navigationStyle =
            getJsonObjectValue(jsBase.params.toString(), "navigationStyle", String::class.java)
        var navigationBarTitleText =
            getJsonObjectValue(jsBase.params.toString(), "navigationBarTitleText", String::class.java)
        if (navigationBarTitleText == null) navigationBarTitleText = ""
        var navigationBarTextStyle =
            getJsonObjectValue(jsBase.params.toString(), "navigationBarTextStyle", String::class.java)
        if (navigationBarTextStyle == null) navigationBarTextStyle = ""
        var navigationBarBackgroundColor =
            getJsonObjectValue(
                jsBase.params.toString(),
                "navigationBarBackgroundColor",
                String::class.java
            )
        // Defaults for missing fields are an empty title, an empty text style (which later maps to
        // black) and a white background.
        if (navigationBarBackgroundColor == null) navigationBarBackgroundColor = "#ffffff"
        if (url.isNotEmpty()) {
            // Opens a new WebViewActivity on top of this one. Example: navigationStyle "custom"
            // passes false for the flag that follows it, and any other value passes true.
            // navigationBarTextStyle "white" gives Color.WHITE, and anything else gives
            // Color.BLACK. A background string that parseColor rejects falls back to Color.WHITE.
            // An empty url starts nothing.
            WebViewActivity.startWebActivity(
                url,
                activity,
                navigationBarTitleText,
                false,
                navigationStyle != "custom",
                if (navigationBarTextStyle == "white") Color.WHITE else Color.BLACK,
                try { Color.parseColor(navigationBarBackgroundColor) } catch (e: IllegalArgumentException) { Color.WHITE }
            )
        }

    }

    /**
     * 	关闭当前页面，跳转到应用内的某个页面。
     */
    @JavascriptInterface
    fun redirectTo(msg: String) {
        LogUtils.d(msg)
        val jsBase = jsonToObject(msg, JsBase::class.java)
        val params = jsBase.params
        val url = getJsonObjectValue(jsBase.params.toString(), "url", String::class.java)
        if (url == null) throw NullPointerException() else LogUtils.d(url)
        val navigationStyle =
            getJsonObjectValue(jsBase.params.toString(), "navigationStyle", String::class.java)
        var navigationBarTitleText =
            getJsonObjectValue(jsBase.params.toString(), "navigationBarTitleText", String::class.java)
        if (navigationBarTitleText == null) navigationBarTitleText = ""
        var navigationBarTextStyle =
            getJsonObjectValue(jsBase.params.toString(), "navigationBarTextStyle", String::class.java)
        if (navigationBarTextStyle == null) navigationBarTextStyle = ""
        var navigationBarBackgroundColor =
            getJsonObjectValue(
                jsBase.params.toString(),
                "navigationBarBackgroundColor",
                String::class.java
            )
        if (navigationBarBackgroundColor == null) navigationBarBackgroundColor = "#ffffff"
        if (url.isNotEmpty()) {
            WebViewActivity.startWebActivity(
                url,
                activity,
                navigationBarTitleText,
                false,
                navigationStyle != "custom",
                if (navigationBarTextStyle == "white") Color.WHITE else Color.BLACK,
                try { Color.parseColor(navigationBarBackgroundColor) } catch (e: IllegalArgumentException) { Color.WHITE }
            )
        }
        // Runs after the new page is started, and also when url was empty, in which case the
        // current page closes with no replacement.
        activity.finish()
    }

    /**
     * 	关闭当前页
     */
    @JavascriptInterface
    fun navigateBack(msg: String) {
        // Closes the current WebViewActivity whatever the message contains.
        activity.finish()
    }

    /**
     * 切换底部bar
     * name: user / activity，其余回到首页
     */
    @JavascriptInterface
    fun switchTab(msg: String) {
        LogUtils.d(msg)
        val jsBase = jsonToObject(msg, JsBase::class.java)
        val params = jsBase.params
        val name = getJsonObjectValue(jsBase.params.toString(), "name", String::class.java)
        // Example: name "user" posts GoHome(3), "activity" posts GoHome(1), and any other or
        // missing name posts GoHome() with its default argument.
        when (name) {
            "user" -> {
                EventBus.getDefault().post(GoHome(3))
            }
            "activity" -> {
                EventBus.getDefault().post(GoHome(1))
            }
            else -> {
                EventBus.getDefault().post(GoHome())
            }
        }
    }

    /**
     * 	分享
     */
    @JavascriptInterface
    fun share(msg: String) {
        val jsBase = jsonToObject(msg, JsBase::class.java)
        // The dialog must be built and shown on the UI thread. It receives the params JSON string,
        // not the whole message.
        activity.runOnUiThread { showShareDialog(jsBase.params.toString()) }
    }

    @JavascriptInterface
    fun playVideo(msg: String) {
        val jsBase = jsonToObject(msg, JsBase::class.java)
        val url = getJsonObjectValue(jsBase.params.toString(), "url", String::class.java)
    }

    private fun showShareDialog(json: String) {
        val title = getJsonObjectValue(json, "title", String::class.java)
        val id = getJsonObjectValue(json, "id", String::class.java)
        val desc = getJsonObjectValue(json, "desc", String::class.java)
        val link = getJsonObjectValue(json, "link", String::class.java)
        val imgUrl = getJsonObjectValue(json, "imgUrl", String::class.java)
        // MainActivity.shareId is static. A missing or empty id resets it to an empty string, so
        // an id from an earlier share does not carry over.
        if (id.isNullOrEmpty()){
            MainActivity.shareId = ""
        }else{
            MainActivity.shareId = id
        }
        // The listener is attached only when the dialog is first built, so later calls reuse that
        // same listener.
        if (shareBottomSheetDialog == null)
            shareBottomSheetDialog =
                ShareBottomSheetDialog(activity, object : ShareListener {
                    override fun shareWX() {

                    }

                    override fun sharePYQ() {
                    }

                    override fun shareQQ() {
                    }

                    override fun shareWeiBo() {
                    }

                    override fun shareCopyLink() {
                    }

                    override fun dismiss() {
                    }

                })

        // Content is replaced on every call, so the reused dialog always shows the latest title,
        // desc, link and imgUrl.
        shareBottomSheetDialog?.setContent(title, desc, link, imgUrl)
        shareBottomSheetDialog?.show()
    }

    @JavascriptInterface
    fun openLocation(msg: String) {

    }

}
