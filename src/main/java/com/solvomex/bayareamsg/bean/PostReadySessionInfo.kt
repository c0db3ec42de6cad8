package com.solvomex.bayareamsg.bean

/**
 * 预约场次的信息
 * */
data class PostReadySessionInfo(
    var appid: String = "WECHAT_APP_ID",
    var clienttimestamp: Long = 0L,
    var projectid: String? = null,
    var placeid: String? = null,
    var date: String? = null,
    var mobile: String? = null,
    var paychannel: Int = 1,
    var channel: String = "WECHAT_APP_ID",
    var couponrecords: String? = null,
    var totalprice: Double = 0.0,
    var paytype: Int= 0,
    var sign: String = "",
    var tokenstr: String = "",
    //场次信息
    var reserveinfo: List<Session>?= null
)
