/*
 * Merges the Set-Cookie headers of each response into the saved cookie set, keyed by cookie name.
 * A new cookie replaces the saved one with the same name, and the others are kept.
 */
package com.solvomex.bayareamsg.interceptor

import android.util.Log
import com.solvomex.bayareamsg.utils.SPUtils
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 保存 Cookie
 */
class ReceivedCookiesInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalResponse = chain.proceed(chain.request())

        // Save new cookies
        if (!originalResponse.headers("Set-Cookie").isNullOrEmpty()) {
            // Saved cookies go in first so that response cookies with the same name overwrite
            // them.
            val cookieMap: MutableMap<String, String> = HashMap()
            SPUtils.getCookie()?.let {
                for (cookie in it) {
                    cookieMap[getFirstCookieKey(cookie)] = cookie
                }
            }
            for (cookie in originalResponse.headers("Set-Cookie")) {
                cookieMap[getFirstCookieKey(cookie)] = cookie
            }
            if (!cookieMap.isNullOrEmpty()) {
                val cookies = HashSet<String>()
                for (entry in cookieMap.entries) {
                    Log.e("cookie add", entry.value)
                    cookies.add(entry.value)
                }
                SPUtils.saveCookie(cookies)
            }
        }

        return originalResponse
    }

    /**
     * Takes the text before the first "=" of the first ";"-separated part, e.g. "sid=ab; Path=/"
     * gives "sid".
     */
    private fun getFirstCookieKey(cookie: String): String {
        return if (cookie.contains(";")) {
            cookie.split(";")[0].split("=")[0]
        } else {
            cookie.split("=")[0]
        }
    }
}
