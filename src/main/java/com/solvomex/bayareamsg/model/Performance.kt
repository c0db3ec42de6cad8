package com.solvomex.bayareamsg.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * 场次信息
 * @property date String
 * @property endtime String
 * @property name String
 * @property desc String
 * @property projectid String
 * @property mapid String
 * @property performanceid String
 * @property placeid String
 * @property starttime String
 * @property xid String
 * @property isCheck Boolean
 * @property isSelect Boolean
 * @property isEnable Boolean
 * @property runstatus Int
 * @property rushbuytime String  //抢购开始日期时间
 * @constructor
 */
@Parcelize
data class Performance(
        //场次日期
        val date: String = "",
        //场次结束时间
        val endtime: String = "",
        //场次名称
        val name: String = "",
        //场次描述
        val desc: String = "",
        val projectid: String = "",
        val mapid: String = "",
        val performanceid: String = "",
        val placeid: String = "",
        val starttime: String = "",
        val xid: String = "",
        var isCheck: Boolean = false,
        var isSelect: Boolean = false,
        var isEnable: Boolean = true,
        var runstatus: Int = 302,
        var rushbuytime: String = ""    //抢购开始日期时间
) : Parcelable
