package com.cwh.mvvm_base.base.net

import com.cwh.mvvm_base.BASE_URL
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

object RetrofitUtils {

    private val interceptors = CopyOnWriteArrayList<Interceptor>()

    // Shared by every client built below, so they share one connection pool and dispatcher.
    private val baseClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build()
    }

    /** Adds an application interceptor to every client built from now on, in call order. */
    fun addInterceptor(interceptor: Interceptor) {
        interceptors.add(interceptor)
    }

    /** A client carrying the interceptors added so far. */
    fun newOkHttpClient(): OkHttpClient {
        val builder = baseClient.newBuilder()
        interceptors.forEach { builder.addInterceptor(it) }
        return builder.build()
    }

    /** A Retrofit service on [BASE_URL] with Gson and RxJava 2. */
    fun <T> createServiceInstance(clazz: Class<T>): T =
        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(newOkHttpClient())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(clazz)
}
