/*
 * Starts WeChat app payments from server-issued order fields and builds Base64 signature strings.
 * Each call creates and registers its own WeChat API handle, so no state is shared.
 */
package com.solvomex.bayareamsg.utils

import android.content.Context
import android.util.Base64
import android.util.Log
import com.cwh.mvvm_base.utils.ToastUtils
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.WXPayInfo
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory

object OnlinePayUtils {

    fun isWXAppInstalledAndSupported(context: Context): Boolean {
        val api = WXAPIFactory.createWXAPI(context, null)
        api.registerApp("YOUR_WECHAT_APP_ID")
        return api.isWXAppInstalled

    }


    fun weChatPay(info: WXPayInfo, context: Context) {

        val api = WXAPIFactory.createWXAPI(context, null)
        api.registerApp("YOUR_WECHAT_APP_ID")
        if (api.isWXAppInstalled) {
            var payRequest = PayReq()     //调用微信支付api

            payRequest.appId = info.appid
            payRequest.partnerId = info.partnerid
            payRequest.prepayId = info.prepayid

            payRequest.nonceStr = info.noncestr

            payRequest.timeStamp = info.timestamp
            payRequest.packageValue = "Sign=WXPay"
            payRequest.signType = info.signtype
            payRequest.sign = info.sign

            Log.d("weChatPay", "checkArgs:${payRequest.checkArgs()}")
            // sendReq runs inside the log message, so this line is what actually sends the
            // payment; its result and checkArgs are only logged.
            Log.d("weChatPay", "sendReq:${api.sendReq(payRequest)}")
        } else ToastUtils.showToast(context, context.getString(R.string.install_wechat_client))

    }


    fun toBase64Sign(pub: String): String {
        // Base64.DEFAULT wraps lines and ends with a newline, so every "\n" is stripped to get one
        // line.
        return Base64.encodeToString(("YOUR_SIGN_SALT$pub").toByteArray(), Base64.DEFAULT).replace("\n", "")
    }

}
