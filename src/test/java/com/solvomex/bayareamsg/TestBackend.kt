package com.solvomex.bayareamsg

import android.os.Looper
import backend.BackendServer
import com.cwh.mvvm_base.BASE_URL
import com.cwh.mvvm_base.base.net.RetrofitUtils
import com.solvomex.bayareamsg.api.BayAreaApiService
import com.solvomex.bayareamsg.bean.LoginRequest
import com.solvomex.bayareamsg.model.UserInfo
import com.solvomex.bayareamsg.utils.SPUtils
import org.robolectric.Shadows.shadowOf
import java.net.URL

/** The backend stand-in on the port the tests' bayarea.server setting names, started once. */
object TestBackend {
    val server: BackendServer by lazy { BackendServer.start(URL(BASE_URL).port) }

    private val sessions = HashMap<String, Pair<HashSet<String>, UserInfo>>()

    /**
     * Logs [mobile] in by SMS code through the app's API, as LoginViewModel stores it; later calls
     * put the same session back (the server lets a code be asked for once a minute).
     */
    fun login(mobile: String = "13800138000"): UserInfo {
        val (cookies, info) = sessions.getOrPut(mobile) {
            server
            val api = RetrofitUtils.createServiceInstance(BayAreaApiService::class.java)
            api.sendCode(LoginRequest(mobile)).blockingFirst()
            val info = api.phoneLogin(LoginRequest(mobile, server.lastSmsCode(mobile))).blockingFirst().data
            HashSet(SPUtils.getCookie()!!) to info
        }
        SPUtils.saveCookie(cookies)
        SPUtils.saveUserInfo(info)
        return info
    }

    /** Runs the main looper until [done] holds: network answers arrive from other threads. */
    fun idleUntil(seconds: Int = 10, done: () -> Boolean) {
        server
        val end = System.currentTimeMillis() + seconds * 1000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done() || System.currentTimeMillis() > end) return
            Thread.sleep(50)
        }
    }
}
