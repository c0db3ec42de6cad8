/*
 * Adds a "service" header set to HEADER and one "Cookie" header for each saved cookie string to
 * every outgoing request, then passes it on.
 */
package com.solvomex.bayareamsg.interceptor

import com.cwh.mvvm_base.HEADER
import com.cwh.mvvm_base.utils.LogUtils
import com.solvomex.bayareamsg.utils.SPUtils
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 给请求添加 Cookie
 */
class AddCookiesInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        builder.addHeader("service",HEADER)
        val cookies = SPUtils.getCookie()
        // With no saved cookies, only the service header is added.
        cookies?.let {
            for (cookie in cookies) {
                builder.addHeader("Cookie", cookie)
                LogUtils.d("cookie", "Adding Header: $cookie")
            }
        }

        return chain.proceed(builder.build())
    }
}
