/*
 * Forwards each request unchanged and checks the HTTP status. A 403 posts a TokenExpired event on
 * the default EventBus, closes the response and throws TokeExpiredException so the calling code
 * handles the expiry.
 */
package com.solvomex.bayareamsg.interceptor

import android.util.Log
import com.cwh.mvvm_base.base.exception.ExceptionHandle
import com.solvomex.bayareamsg.model.event.TokenExpired
import okhttp3.Interceptor
import okhttp3.Response
import org.greenrobot.eventbus.EventBus

/**
 * 检测 Token 是否失效
 */
class TokenInterceptor : Interceptor {

    private val mToken = "Authorization"
    private val mCode = "code"
    private val mTokenExpiredCode = 403

    override fun intercept(chain: Interceptor.Chain): Response {
        val originRequest = chain.request()
        val newRequest = originRequest.newBuilder()
            .method(originRequest.method, originRequest.body)
            .build()
        val response = chain.proceed(newRequest)
        Log.d("response","HttpCode is ${response.code}")
        if (response.code == mTokenExpiredCode) {
            //登录失效，发送通知
            EventBus.getDefault().post(TokenExpired())
            // The response is closed before throwing because no caller receives it to close it.
            response.close()
            // 抛出异常，交由业务代码处理
            throw ExceptionHandle.TokeExpiredException("Token Expired")
        }
        return  response
    }
}
