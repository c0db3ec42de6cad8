/*
 * Configures WebViews and wipes their stored web data. webViewSetting applies one fixed set of
 * options to a WebView's settings. clearCache removes cookies and clears the WebView's cache, then
 * deletes the app's cache directories in the background, using ConUtils.mContext() for the
 * context.
 */
package com.solvomex.bayareamsg.utils

import android.annotation.SuppressLint
import android.os.Build
import android.os.Environment
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.WebSettings
import android.webkit.WebView

import com.cwh.mvvm_base.utils.ConUtils
import com.cwh.mvvm_base.utils.FileUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

object WebViewUtils {
    @SuppressLint("SetJavaScriptEnabled")
    fun webViewSetting(webView: WebView) {
        with(webView.settings) {
            // A zoom of 100 keeps page text at its own size whatever the system font scale.
            textZoom = 100
            javaScriptEnabled = true
            domStorageEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            useWideViewPort = true
            loadWithOverviewMode = true
            setGeolocationEnabled(true)
            allowContentAccess = true
            allowFileAccess = true
            setAppCacheEnabled(true)
            // Appends a marker to the platform's default user agent, so the stock string is kept
            // and pages can still see the marker.
            userAgentString = "$userAgentString rim20"
            setSupportMultipleWindows(false)
            pluginState = WebSettings.PluginState.ON
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
            savePassword = false
            // Every load goes to the network, so pages never come from the cache.
            cacheMode = WebSettings.LOAD_NO_CACHE  //去除缓存数据
            allowFileAccess = true
            javaScriptCanOpenWindowsAutomatically = true
            loadsImagesAutomatically = true

            defaultTextEncodingName = "utf-8"
        }
    }

    fun clearCache(webView: WebView) {
        // The sync manager instance is created before CookieManager is used, as older platforms
        // require.
        CookieSyncManager.createInstance(ConUtils.mContext())
        val cookieManager = CookieManager.getInstance()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later the removals are flushed to storage directly; the other branch
            // persists them through CookieSyncManager.sync instead.
            cookieManager.removeSessionCookies(null)
            cookieManager.removeAllCookie()
            cookieManager.flush()
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.removeSessionCookies(null)
            }
            cookieManager.removeAllCookie()
            CookieSyncManager.getInstance().sync()
        }
        // Passing true also removes cached files on disk, not just the in-memory cache.
        webView.clearCache(true)
        clearCache()
    }

    /**
     * Each directory is deleted on an IO thread, and listOfNotNull also drops a null
     * externalCacheDir. Both consumers are empty, so results and errors are discarded and the call
     * returns at once.
     */
    private fun clearCache() {
        // the external cache dir is skipped when storage isn't mounted or unavailable
        Observable.fromIterable(listOfNotNull(ConUtils.mContext().cacheDir,
                if ((Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()))
                    ConUtils.mContext().externalCacheDir
                else null))
                .map { FileUtils.deleteFile(it) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {}, Consumer {})
    }
}
