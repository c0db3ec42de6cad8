/*
 * Holds one exhibition reservation order, with a default for every field so an empty instance can
 * be built, and is Parcelable so it can travel in Android Bundles or Intents. Only countdown and
 * status are var and can change after creation.
 */
package com.solvomex.bayareamsg.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the parcel code from the constructor properties, so new fields need no
 * hand-written serialization.
 */
@Parcelize
data class ExhitionReservation(
    val uid: Int = 0,
    val orderdate: String="",//订单时间
    val orderno: String="",//订单编号
    val ordertype: Int = 0,//状态
    val iscanrefund: Int = 0,
    var countdown: Long = 0,
    val ordertime: String="",//预定时间
    val scenetime: String="",//展会时间
    val unitprice: Double = 0.0,//单价
    val buynum: Int = 0,//数量
    val totalprice: Double = 0.0,//总价
    val goodsattr: String="",
    val goodsid: String="",
    val goodsname: String="",//标题
    val goodsdetail: String="",
    val memo: String="",
    val convertattention: String="",
    val tag: String="",//标签
    val goodspic: String="",//封面图
    val sceneaddress: String="",//地址
    val scenestatus: Int = 0,//展会状态
    var status: Int = 0,//订票状态
    val truename: String="",
    val mobile: String="",
    val cancelmemo: String="",
    val canceltime: String="",
    val paytime: String="",
    val converttype: Int = 0//转化类型
) : Parcelable
