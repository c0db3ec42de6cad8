package com.solvomex.bayareamsg.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * 微信支付实体信息
 */
@Parcelize
data class WXPayInfo(
    val orderno: String="",  //订单号
    val totalprice: Double=0.0, //订单总金额
    val ordertime: String="", //下单时间
    val appid: String="", // 微信应用id
    @SerializedName(value = "mchid")
    var partnerid: String="", // 商户号ID
    val prepayid: String="", // 微信预支付交易单id
    val noncestr: String="", // 随机字符串
    val timestamp: String="", // 时间戳
    val sign: String="", // 签名
    val signtype: String="", // 加密方式
    val memo: String = "" //备注
): Parcelable
