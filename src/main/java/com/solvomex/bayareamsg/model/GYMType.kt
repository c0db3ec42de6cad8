package com.solvomex.bayareamsg.model

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

/**
 * paytype is the only field whose default is not zero or empty; it defaults to 1.
 */
@Parcelize
/**
 * 商品类型
 */
data class GYMType(
    val iscanrefund: Int = 0,//是否可退款
    val iscoupon: Int = 0,// 是否支持优惠券
    val maxunitprice: Double = 0.0,// 商品最大价格
    val minunitprice: Double = 0.0, // 商品最小价格
    val name: String = "",// 商品类型名字
    val placetype: Int = 0,// 场地类型
    val paytype: Int = 1, // 0 一次性项目1 多次性项目 门票
    val projectid: String = "",// 商品ID
    val stocknum: Int = 0 // 商品库存
) : Parcelable
