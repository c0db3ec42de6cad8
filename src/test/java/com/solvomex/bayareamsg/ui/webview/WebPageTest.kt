package com.solvomex.bayareamsg.ui.webview

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import androidx.viewpager.widget.ViewPager
import com.cwh.mvvm_base.h5_URL
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.TestBackend
import com.solvomex.bayareamsg.ui.account.LoginActivity
import com.solvomex.bayareamsg.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * An H5 page and its bridge `app`. The WebView runs no JavaScript here, so the test calls the
 * bridge object the page gets, with the JSON the page sends.
 */
@RunWith(RobolectricTestRunner::class)
class WebPageTest {
    private val ctx = RuntimeEnvironment.getApplication()

    private fun page(url: String): Pair<WebViewActivity, JsApi> {
        TestBackend.server
        val a = Robolectric.buildActivity(WebViewActivity::class.java, Intent(ctx, WebViewActivity::class.java)
            .putExtra("url", url).putExtra("title", "活动")).setup().get()
        val web = a.findViewById<WebView>(R.id.mWebView)
        assertEquals(url, shadowOf(web).lastLoadedUrl)
        return a to shadowOf(web).getJavascriptInterface("app") as JsApi
    }

    /** Runs [bridgeCall] on a thread of its own, as the WebView does, and lets the main thread catch up. */
    private fun onBridgeThread(bridgeCall: () -> Unit) {
        var failed: Throwable? = null
        Thread { try { bridgeCall() } catch (e: Throwable) { failed = e } }.apply { start(); join() }
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(null, failed)
    }

    private fun call(params: String, eventid: String = "") =
        """{"code":0,"params":$params,"eventid":"$eventid","type":"request","func":"f"}"""

    @Test
    fun pageDrivesTitleBarNavigationTabsShareAndImages() {
        val (a, app) = page(h5_URL + "activity/a1")
        val title = a.findViewById<TextView>(R.id.mTvTitle)
        // The bridge calls come on a thread of the WebView's own.
        onBridgeThread { app.setNavigationBarTitle(call("""{"title":"海滨步道清洁行动"}""")) }
        assertEquals("海滨步道清洁行动", title.text.toString())
        app.setNavigationStyle(call("""{"navigationStyle":"custom"}"""))
        assertEquals(View.GONE, a.findViewById<View>(R.id.mToolbar).visibility)
        app.setNavigationStyle(call("""{"title":"报名","color":"#ffffff","backgroundColor":"#3196F9"}"""))
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.mToolbar).visibility)
        assertEquals(listOf("报名", Color.WHITE), listOf(title.text.toString(), title.currentTextColor))
        // The page can reach setNavigationBarColor, and the colours change when it comes on the bridge's thread.
        assertTrue(JsApi::class.java.getMethod("setNavigationBarColor", String::class.java).isAnnotationPresent(JavascriptInterface::class.java))
        onBridgeThread { app.setNavigationBarColor(call("""{"color":"#000000","backgroundColor":"#ffffff"}""")) }
        assertEquals(listOf(Color.BLACK, Color.WHITE), listOf(title.currentTextColor, (a.findViewById<View>(R.id.mToolbar).background as ColorDrawable).color))

        // navigateTo opens a new page styled as asked; this one stays.
        app.navigateTo(call("""{"url":"${h5_URL}course/c1","navigationBarTitleText":"课程","navigationBarTextStyle":"white","navigationBarBackgroundColor":"#3196F9"}"""))
        val next = shadowOf(a).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, next.component!!.className)
        assertEquals(listOf("${h5_URL}course/c1", "课程"), listOf(next.getStringExtra("url"), next.getStringExtra("title")))
        assertEquals(listOf(Color.WHITE, Color.parseColor("#3196F9")), listOf(next.getIntExtra("toolbarTextColor", 0), next.getIntExtra("toolbarBgColor", 0)))
        assertTrue(!a.isFinishing)

        // share, called on the bridge's thread too, opens the share sheet and keeps the id for the points task.
        onBridgeThread { app.share(call("""{"title":"海滨步道清洁行动","id":"a1","desc":"周末一起来","link":"${h5_URL}activity/a1","imgUrl":""}""")) }
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertEquals("a1", MainActivity.shareId)

        // previewImage opens the image viewer on the image asked for.
        val urls = listOf("${h5_URL.removeSuffix("h5/")}img/a_200x200.png", "${h5_URL.removeSuffix("h5/")}img/b_200x200.png")
        app.previewImage(call("""{"urls":["${urls[0]}","${urls[1]}"],"current":1}"""))
        val viewer = shadowOf(a).nextStartedActivity
        assertEquals(urls, viewer.getStringArrayListExtra("imageUrls"))
        val photos = Robolectric.buildActivity(PhotoBrowserActivity::class.java, viewer).setup().get()
        assertEquals(1, photos.findViewById<ViewPager>(R.id.mPager).currentItem)

        // switchTab brings the main screen back on the tab asked for.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        app.switchTab(call("""{"name":"activity"}"""))
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(main.findViewById<RadioButton>(R.id.mRbPractice).isChecked)

        // redirectTo replaces the page; navigateBack closes one.
        app.redirectTo(call("""{"url":"${h5_URL}activity/a2"}"""))
        assertEquals("${h5_URL}activity/a2", shadowOf(a).nextStartedActivity.getStringExtra("url"))
        assertTrue(a.isFinishing)
        val (b, app2) = page(h5_URL + "activity/a2")
        app2.navigateBack(call("{}"))
        assertTrue(b.isFinishing)
    }

    @Test
    fun pageAsksForLoginAndGetsTheUserBack() {
        val (a, app) = page(h5_URL + "user/point")
        app.login(call("{}", eventid = "ev7"))
        val toLogin = shadowOf(a).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, toLogin.component!!.className)
        assertEquals("ev7", toLogin.getStringExtra("eventid"))

        val screen = Robolectric.buildActivity(LoginActivity::class.java, toLogin).setup()
        val login = screen.get()
        val mobile = "13700137013"
        login.findViewById<EditText>(R.id.mEtPhone).setText(mobile)
        login.findViewById<View>(R.id.mBtnSendCode).performClick()
        TestBackend.idleUntil { TestBackend.server.lastSmsCode(mobile) != null }
        login.findViewById<EditText>(R.id.mEtCode).setText(TestBackend.server.lastSmsCode(mobile))
        login.findViewById<CheckBox>(R.id.mCheckBox).isChecked = true
        login.findViewById<View>(R.id.mTvConfirm).performClick()
        val web = a.findViewById<WebView>(R.id.mWebView)
        TestBackend.idleUntil { shadowOf(web).lastLoadedUrl.startsWith("javascript:appCallback") }
        val back = shadowOf(web).lastLoadedUrl
        assertTrue(back, back.startsWith("javascript:appCallback('") && back.contains("\"eventid\":\"ev7\"")
            && back.contains("\"mobile\":\"$mobile\"") && back.contains("\"func\":\"login\"") && Regex("\"sid\":\"\\w+\"").containsMatchIn(back))
        // Closed, so the code's countdown ticks into no later test.
        screen.pause().stop().destroy()
    }
}
