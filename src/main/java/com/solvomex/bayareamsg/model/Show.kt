/*
 * Holds one show listing's data as a parcelable value with a default for every field, so it can be
 * built with no arguments. Only countdown and isCheck are mutable, and tagnames is the only field
 * that can be null.
 */
package com.solvomex.bayareamsg.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the Parcel writing and reading from the constructor properties, so the
 * object can travel in a Bundle or Intent. projecttype defaults to 1, while the other Int fields
 * default to 0.
 */
@Parcelize
data class Show(
    val extname:String = "",//演出标签名称
    val converttype:Int = 0,//是否需要真人验证	是否需要真人验证	0:不需要；1需要；2:需要且完成了身份验证
    val endtime:String = "",//售票结束时间
    val extype:Int = 0,//扩展类型
    val isseat:Int = 0,//是否为选座形式
    val istop:Int = 0,
    val issubscribe:Int = 0,
    val topictype:Int = 0,
    val link:String = "",
    val memo:String = "",
    val rushmemo:String = "",
    val name:String = "",
    val runstatus:Int = 0,//售票状态 0待售票 1售票中 10已售票
    val sellmark:String = "",
    val smallimgurl:String = "",
    val playbillimgurl:String = "",
    val startprice:Double = 0.0,
    val startpriceunit:String = "",
    val starttime:String = "",
    val formattime:String = "",
    val distance:String= "",
    val tagnames:List<String>?=null,
    val tag:String = "",
    val topicimgurl:String = "",
    val xid:String = "",
    val convertattention:String = "",
    val timememo:String = "",
    val attention:String = "",
    val prodesc:String = "",
    val address:String = "",
    val location:String = "",
    val projecttype:Int = 1,//1 默认通用票 2实名制票 3携程项目
    val isrushbuy:Int = 0,//是否是抢购票
    val rushbuytime:String = "", //抢购开始时间
    var countdown:Long = 0, //开始抢购倒计时
    val stock:Long = 0, //库存
    val sharelink: String  = "",
    val sharedesc: String = "",
    var isCheck:Boolean = false,
): Parcelable
