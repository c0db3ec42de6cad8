/*
 * Holds a title and content with an optional coupon name; only isSelect can change.
 */
package com.solvomex.bayareamsg.bean

data class Rich(
    val title: String,
    val content: String,
    val runstatus:Int = 300,
    val couponname: String? = null, //优惠券信息
    var isSelect: Boolean = false
)
