/*
 * Drives BaseViewModel.request end to end. A JDK HttpServer on a free loopback port serves three
 * fixed answers, and Vm sends a Retrofit GET through the interceptors App registers. Each
 * RequestCallBack hook appends one line to a shared log. The call helper first checks that onStart
 * ran synchronously on the main thread. It then idles Robolectric's main looper until a finally
 * line appears, because the answer arrives from another thread. Each test compares the whole log,
 * so the order of the callbacks and the thread they ran on are both checked.
 */
package com.cwh.mvvm_base.base.viewmodel

import android.app.Application
import android.os.Looper
import com.cwh.mvvm_base.BaseApplication
import com.cwh.mvvm_base.base.Entity
import com.cwh.mvvm_base.base.net.RetrofitUtils
import com.cwh.mvvm_base.base.repository.NoRepository
import com.solvomex.bayareamsg.interceptor.AddCookiesInterceptor
import com.solvomex.bayareamsg.interceptor.ReceivedCookiesInterceptor
import com.solvomex.bayareamsg.interceptor.TokenInterceptor
import com.solvomex.bayareamsg.model.event.TokenExpired
import com.sun.net.httpserver.HttpServer
import io.reactivex.Observable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import retrofit2.http.GET
import retrofit2.http.Url
import java.net.InetSocketAddress
import java.util.Collections

/** BaseViewModel.request against a local server, through the interceptors the app registers. */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseViewModelRequestTest.App::class)
class BaseViewModelRequestTest {

    /** Registers the app's interceptors as BayAreaApplication does, without its other start-up steps. */
    class App : BaseApplication() {
        /**
         * Same order as BayAreaApplicationTest expects for the app's last three interceptors:
         * received cookies, then token, then added cookies.
         */
        override fun init() {
            RetrofitUtils.addInterceptor(ReceivedCookiesInterceptor())
            RetrofitUtils.addInterceptor(TokenInterceptor())
            RetrofitUtils.addInterceptor(AddCookiesInterceptor())
        }
    }

    interface Api {
        @GET
        fun get(@Url url: String): Observable<Entity<String>>
    }

    /**
     * Every hook writes one line; onStart and onFinally also record whether they ran on the main
     * looper.
     */
    class Vm(app: Application) : BaseViewModel<NoRepository>(app) {
        override fun getRepo() = NoRepository()
        fun call(url: String, log: MutableList<String>) {
            val api = RetrofitUtils.createServiceInstance(Api::class.java)
            request(api.get(url), object : RequestCallBack<Entity<String>> {
                override fun onStart() { log += "start main=${Looper.myLooper() == Looper.getMainLooper()}" }
                override fun onSuccess(t: Entity<String>) { log += "success ${t.data}" }
                override fun onFail(msg: String, code: Int) { log += "fail $msg $code" }
                override fun onError(throwable: Throwable) { log += "error ${throwable.javaClass.simpleName}" }
                override fun onFinally() { log += "finally main=${Looper.myLooper() == Looper.getMainLooper()}" }
            })
        }
    }

    /**
     * With the default posting mode EventBus delivers on the thread that posts, which need not be
     * the test thread, hence the synchronized list.
     */
    class TokenListener {
        val events: MutableList<TokenExpired> = Collections.synchronizedList(mutableListOf())
        @Subscribe fun on(event: TokenExpired) { events += event }
    }

    /**
     * Port 0 lets the OS choose a free port. Backlog 0 means the system default.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private lateinit var vm: Vm

    @Before fun setUp() {
        vm = Vm(RuntimeEnvironment.getApplication())
        // Answers path with a fixed status and body; the declared length is the body's byte count,
        // so the client reads exactly those bytes.
        fun reply(path: String, status: Int, body: String) = server.createContext(path) { ex ->
            val bytes = body.toByteArray()
            ex.sendResponseHeaders(status, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        // code 0 selects onSuccess with data "hi"; code 7 selects onFail, which gets msg and code
        // ("no seats", 7).
        reply("/ok", 200, """{"msg":"ok","code":0,"data":"hi"}""")
        reply("/fail", 200, """{"msg":"no seats","code":7,"data":null}""")
        // A 403 with an empty JSON body, for the token-expiry path.
        reply("/expired", 403, "{}")
        server.start()
    }

    @After fun stopServer() = server.stop(0)

    /** Calls [path]; onStart must already have run when request returns. */
    private fun call(path: String): List<String> {
        // Synchronized because the log is written from the callbacks and read by the polling loop
        // below.
        val log: MutableList<String> = Collections.synchronizedList(mutableListOf())
        vm.call("http://127.0.0.1:${server.address.port}$path", log)
        assertEquals(listOf("start main=true"), log.toList())
        // A 10-second cap, so a callback that never comes ends in a failed assertion instead of a
        // hung test.
        val end = System.currentTimeMillis() + 10_000
        while (log.none { it.startsWith("finally") } && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return log.toList()
    }

    @Test fun entityCodeChoosesSuccessOrFail() {
        assertEquals(listOf("start main=true", "success hi", "finally main=true"), call("/ok"))
        assertEquals(listOf("start main=true", "fail no seats 7", "finally main=true"), call("/fail"))
    }

    /**
     * A 403 must end in onError with TokeExpiredException and must post exactly one TokenExpired
     * event, and onFinally must still run.
     */
    @Test fun http403EndsInOnErrorAfterTokenExpiredEvent() {
        val listener = TokenListener()
        EventBus.getDefault().register(listener)
        try {
            val log = call("/expired")
            assertEquals(listOf("start main=true", "error TokeExpiredException", "finally main=true"), log)
            assertEquals(1, listener.events.size)
        } finally {
            EventBus.getDefault().unregister(listener)
        }
    }
}
