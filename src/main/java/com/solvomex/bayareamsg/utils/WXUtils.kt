/*
 * Wraps the WeChat open SDK for login, web-page sharing and mini-program launch requests. Each
 * public entry point creates its own API handle from the given context with a fixed app id, fills
 * one request object and passes it to sendReq, so no state is kept between calls. Both share
 * variants go through share, which attaches a thumbnail and sends the request. The thumbnail is
 * either downloaded from an image URL on an IO thread or drawn from the launcher icon, and
 * buildTransaction tags each share with a time-based id.
 */
package com.solvomex.bayareamsg.utils

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.os.Build

import com.cwh.mvvm_base.utils.LogUtils
import com.solvomex.bayareamsg.R
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class WXUtils {
    companion object {

        @JvmStatic
        fun isWXAppInstalled(context: Context): Boolean {
            // A new API handle is built on every call and nothing is cached, so each check costs
            // one handle creation.
            val api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false)
            return api.isWXAppInstalled
        }

        /**
         * 开始登录
         * @param context
         */
        @JvmStatic
        fun startLogin(context: Context) {
            val api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false)
            // send oauth request
            val req = SendAuth.Req()
            // The scope asks for user-info authorization, and state is the same fixed string on
            // every request.
            req.scope = "snsapi_userinfo"
            req.state = "none"
            api.sendReq(req)
        }

        /**
         * 分享网页到微信会话
         */
        @JvmStatic
        fun shareWebUrlToSession(
                context: Context, webUrl: String, title: String,
                description: String, imgUrl: String? = null
        ) {
            // Scene 0 targets the chat session, while shareWebUrlToTimeline passes 1 for the
            // timeline; share copies the value straight into req.scene.
            share(context, webUrl, title, description, 0, imgUrl)
        }

        /**
         * 分享网页到朋友圈
         */
        @JvmStatic
        fun shareWebUrlToTimeline(
                context: Context, webUrl: String, title: String, description: String, imaUrl: String? = null
        ) {
            share(context, webUrl, title, description, 1, imaUrl)
        }

        /**
         * A null type gives only the millisecond digits; for example "webPage" at 12345 ms gives
         * "webPage12345".
         */
        private fun buildTransaction(type: String?): String {
            return if (type == null) System.currentTimeMillis().toString() else type + System.currentTimeMillis()
        }

        /**
         * Both branches build the same request. They differ only in where thumbData comes from and
         * in whether the send happens later on the main thread.
         */
        @SuppressLint("CheckResult")
        private fun share(context: Context, webUrl: String, title: String, description: String, scene: Int, imaUrl: String? = null) {
            LogUtils.d(webUrl)
            LogUtils.d(title)
            LogUtils.d(description)
            val api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false)
            val webPage = WXWebpageObject()
            webPage.webpageUrl = webUrl
            val msg = WXMediaMessage(webPage)
            msg.title = title
            msg.description = description
            // With an image URL the request goes out only after the download finishes, so share
            // returns before anything reaches WeChat; the subscription is not kept, which is why
            // CheckResult is suppressed.
            if (imaUrl != null) {
                // load the thumbnail from the image url off the main thread
                Observable.create<ByteArray> { emitter ->
                    emitter.onNext(Util.getHtmlByteArray(imaUrl))
                    emitter.onComplete()
                }
                        .subscribeOn(Schedulers.io())
                        .onErrorReturn { e ->
                            // The image could not be loaded, so the launcher icon is used instead.
                            LogUtils.d(e.toString())
                            // Any download error turns into the launcher-icon thumbnail, so the
                            // subscriber still sends the share instead of dropping it.
                            Util.bmpToByteArray(getBitmap(context, R.mipmap.ic_launcher), true)
                        }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { data ->
                            msg.thumbData = data
                            // msg is captured by the lambda and only gets its thumbData here,
                            // after the bytes arrive on the main thread.
                            val req = SendMessageToWX.Req()
                            req.transaction = buildTransaction("webPage")
                            req.message = msg
                            req.scene = scene
                            api.sendReq(req)
                        }
            } else {
                // Without an image URL the launcher icon is used at once, and the request is sent
                // before share returns.
                val thumbBmp = getBitmap(context, R.mipmap.ic_launcher)
                msg.thumbData = Util.bmpToByteArray(thumbBmp, true)

                val req = SendMessageToWX.Req()
                req.transaction = buildTransaction("webPage")
                req.message = msg
                req.scene = scene
                api.sendReq(req)
            }
        }


        /**
         * Launches the release build (type 0) of the mini-program identified by userName, opening
         * its default page.
         */
        @JvmStatic
        fun openSmallApp(context: Context, userName: String, appId: String) {
            val api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false)

            val req = WXLaunchMiniProgram.Req()
            req.userName =userName // 填小程序原始id
            req.miniprogramType = 0//正式版:0，测试版:1，体验版:2
            api.sendReq(req)
        }

        /**
         * Same launch as the overload above, except that path is set, so a specific page inside
         * the mini-program opens.
         */
        @JvmStatic
        fun openSmallApp(context: Context, userName: String, appId: String,path: String) {
            val api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false)

            val req = WXLaunchMiniProgram.Req()
            req.userName =userName // 填小程序原始id
            req.path = path
            req.miniprogramType = 0//正式版:0，测试版:1，体验版:2
            api.sendReq(req)
        }

        /**
         * Vector图转位图
         */
        private fun getBitmap(context: Context, vectorDrawableId: Int): Bitmap {
            val bitmap: Bitmap
            // Above Lollipop the drawable is rasterized at its intrinsic size onto an ARGB_8888
            // canvas, which also handles vector resources. Older versions decode the resource
            // directly with BitmapFactory.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                val vectorDrawable: Drawable? = context.getDrawable(vectorDrawableId)
                if (vectorDrawable != null) {
                    // Throws NullPointerException when the id resolves to no drawable.
                    bitmap = Bitmap.createBitmap(vectorDrawable.intrinsicWidth,
                            vectorDrawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
                } else throw NullPointerException()
                val canvas = Canvas(bitmap)
                // Bounds must cover the canvas, because a drawable with default empty bounds draws
                // nothing.
                vectorDrawable.setBounds(0, 0, canvas.width, canvas.height)
                vectorDrawable.draw(canvas)
            } else {
                bitmap = BitmapFactory.decodeResource(context.resources, vectorDrawableId)
            }
            return bitmap
        }

    }
}
