/*
 * Holds one user's profile as a data class, so equals, hashCode and copy cover every constructor
 * field; only headpic, nickname and points can change after construction.
 */
package com.solvomex.bayareamsg.model

/**
 * Only points and regtime can be null; callers may leave out headpic, nickname, violatenum,
 * forbiddate, isckheadpic and iscknickname.
 */
data class UserInfo(
    var headpic: String = "",
    var nickname: String = "",
    val voluneteerno: String,
    val ischeckvoluneteer: Int,
    val totalservertime: Double,
    val yearservertime: Double,
    val joinactnums: Int,
    var points: String?,
    val mobile: String,
    val idcardnum: String,
    val ischeckidcard: Int,
    val truename: String,
    val partymemberflag: Int,
    val sex: Int,
    val szvoluneteerno: String,
    val ischeckszvoluneteer: Int,
    val depid: Int,
    val violatenum: Int = 0,    //违约次数
    val forbiddate: String = "30", //禁言天数
    val regtime: String?,    //注册时间
    val isckheadpic: Int = 1,
    val iscknickname: Int = 1


)
