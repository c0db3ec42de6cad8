/*
 * Holds one user coupon record, and every field has a default, so an instance can be built from
 * any subset of values.
 */
package com.solvomex.bayareamsg.model

/**
 * All properties are read-only except isCheck, which can change in place and still counts in
 * equals and hashCode.
 */
data class UserCoupon(
    val xid: String = "",
    val name: String = "",
    val couponxid: String = "",
    val projectid: String = "",
    val isviolate: Int = 0,
    val status: Int = 100,
    val cancelmemo: String = "",
    val validtime: String = "",
    val usedesc: String = "",
    val usetime: String = "",
    val orderno: String = "",
    val couponname: String = "",
    val couponbackpic: String = "",
    val couponcolor: String = "#F38A5D",
    val addtime: String = "",
    val attention: String = "",
    val usememo: String = "",
    val violatememo: String = "",
    val channel: String = "",
    var isCheck: Boolean = false
)
