package com.solvomex.bayareamsg.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

// 运动馆预约座位
@Parcelize
data class GymSeat(
    val cashprice: Int = 0,
    val holdnum: Int = 0,
    val placeid: String = "",
    val salednum: Int = 0,
    var timeid: String = "",
    var ruleid: String = "",
    var timeName: String = "",
    var placeName: String = "",
    val stockdesc: String = "",
    val status: Int = 0,
    val iscoupon: Int = 0,
    val couponxid: String = "",
    val unitprice: Double = 0.0,
    val xid: String = "",
    var isCheck: Boolean = false,
    var isEn: Boolean = false,
) : Parcelable
