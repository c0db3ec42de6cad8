/*
 * Holds one record of text, numeric and list fields as a Kotlin data class that can be passed
 * between Android components through a Parcel.
 */
package com.solvomex.bayareamsg.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize builds the Parcel writing and the CREATOR from the constructor properties, so
 * reservelist elements must themselves be parcelable. Every parameter has a default, so a
 * no-argument constructor exists. projecttype starts at 1 while the other numbers start at 0, and
 * the lists start as null rather than empty. countdown and isCheck are var and take part in equals
 * and hashCode, so changing them changes equality.
 */
@Parcelize
data class GYM(
    val extname: String = "",
    val converttype: Int = 0,
    val endtime: String = "",
    val extype: Int = 0,
    val isseat: Int = 0,
    val istop: Int = 0,
    val issubscribe: Int = 0,
    val topictype: Int = 0,
    val link: String = "",
    val memo: String = "",
    val rushmemo: String = "",
    val name: String = "",
    val runstatus: Int = 0,
    val sellmark: String = "",
    val smallimgurl: String = "",
    val playbillimgurl: String = "",
    val startprice: Double = 0.0,
    val startpriceunit: String = "",
    val starttime: String = "",
    val formattime: String = "",
    val distance: String = "",
    val businesstime: String = "",
    val timememo: String = "",
    val trafficdec: String = "",
    val telphone: String = "",
    val address: String = "",
    val tagnames: MutableList<String>? = null,
    val servicetags: MutableList<String>? = null,
    val services: MutableList<String>? = null,
    val reservelist: MutableList<GYMProject>? = null,
    val prodesc: String = "",
    val trafficmemo: String = "",
    val tag: String = "",
    val topicimgurl: String = "",
    val xid: String = "",
    val convertattention: String = "",
    val attention: String = "",
    val location: String = "",
    val projecttype: Int = 1,
    val isrushbuy: Int = 0,
    val rushbuytime: String = "",
    var countdown: Long = 0L,
    val stock: Long = 0L,
    val sharelink: String = "",
    val sharedesc: String = "",
    var isCheck: Boolean = false
) : Parcelable {

}
