/*
 * Carries a place identifier and coupon identifier, plus a channel string.
 */
package com.solvomex.bayareamsg.model

data class PostCoupon(
    val xid: String?=null,
    val couponxid: String?=null,
    val channel: String = "YOUR_WECHAT_APP_ID"
)
