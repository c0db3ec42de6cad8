/*
 * Holds one coupon's data as a value object, with a default for every property, which Android can
 * pass between components inside a Parcel.
 */
package com.solvomex.bayareamsg.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Coupon(
    val attention: String = "",
    val couponstarttime: String = "",
    val couponendtime: String = "",
    val coupontype: Int = 1,
    val couponxid: String = "",
    val isstart: Int = 0,
    val memo: String = "",
    val name: String = "",
    val usedesc: String = "",
    val couponname: String = "",
    val couponbackpic: String = "",
    val couponcolor: String = "#F38A5D",
    var rangestarttime: Long = 3600,
    var countdown: Long = 3600,
    val rule: String = "",
    val breakmemo: String = "",
    val totalnum: Int = 0,
    val salednum: Int = 0,
    val stocknum: Int = 0,
    val stockdesc: String = "",
    val validday: Int = 0,
    val xid: String = "",
    val starttime: String = "",
    val endtime: String = "",
    val runstatus: Int = 303,
    val formattime: String = "",
    val usememo: String = "",
    val violatememo: String = "",
    val isGroup: Boolean = false
): Parcelable
