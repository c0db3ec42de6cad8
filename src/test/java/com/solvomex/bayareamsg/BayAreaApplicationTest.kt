/*
 * Checks BayAreaApplication as Robolectric starts it from the manifest. One test inspects the
 * global state set up at start: the interceptor order, the RxJava error handler, the default
 * refresh header and the start-up notice dialog. The other sends two real requests through a fresh
 * OkHttpClient to a local server. It checks that the cookie from the first answer is saved in
 * SPUtils and sent again on the second request.
 */
package com.solvomex.bayareamsg

import android.widget.FrameLayout
import com.cwh.mvvm_base.base.net.RetrofitUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.solvomex.bayareamsg.interceptor.AddCookiesInterceptor
import com.solvomex.bayareamsg.interceptor.ReceivedCookiesInterceptor
import com.solvomex.bayareamsg.interceptor.TokenInterceptor
import com.solvomex.bayareamsg.utils.SPUtils
import com.solvomex.bayareamsg.widget.refresh.GlobalRefreshHeaderView
import com.sun.net.httpserver.HttpServer
import io.reactivex.plugins.RxJavaPlugins
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import java.net.InetSocketAddress

/** The application as the manifest starts it. */
@RunWith(RobolectricTestRunner::class)
class BayAreaApplicationTest {

    @Test
    fun initRegistersInterceptorsHandlersAndKeepsTheSignCheck() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is BayAreaApplication)
        // Only the last three are compared, so interceptors RetrofitUtils adds ahead of the app's
        // do not matter.
        val interceptors = RetrofitUtils.newOkHttpClient().interceptors.takeLast(3).map { it.javaClass }
        assertEquals(listOf(ReceivedCookiesInterceptor::class.java, TokenInterceptor::class.java, AddCookiesInterceptor::class.java), interceptors)
        assertNotNull(RxJavaPlugins.getErrorHandler())
        // A SmartRefreshLayout built without a header gets the app's default header as its first
        // child.
        assertTrue(SmartRefreshLayout(app).getChildAt(0) is GlobalRefreshHeaderView)
        // Not a debuggable build, and not signed with the release key: the notice is shown.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun cookieFromAResponseGoesBackOnTheNextRequest() {
        val seen = mutableListOf<String>()
        // Each request records its Cookie header, joined, or empty when absent. It then answers
        // with Set-Cookie sid=abc and no body (length -1).
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { ex ->
                seen += ex.requestHeaders["Cookie"].orEmpty().joinToString()
                ex.responseHeaders.add("Set-Cookie", "sid=abc; Path=/")
                ex.sendResponseHeaders(200, -1)
                ex.close()
            }
            start()
        }
        try {
            val client = RetrofitUtils.newOkHttpClient()
            val url = "http://127.0.0.1:${server.address.port}/"
            // Two requests in sequence: the first answer stores the cookie, and the second request
            // should carry it. close() releases each response.
            repeat(2) { client.newCall(Request.Builder().url(url).build()).execute().close() }
        } finally {
            server.stop(0)
        }
        // SPUtils keeps the whole Set-Cookie value, attributes included.
        assertEquals(setOf("sid=abc; Path=/"), SPUtils.getCookie())
        // No cookie on the first request; the stored one on the second.
        assertEquals(listOf(false, true), seen.map { it.contains("sid=abc") })
    }
}
