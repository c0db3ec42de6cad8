package com.solvomex.bayareamsg.bean

/**
 * Unlike PostOrderInfo, this is not Parcelable and carries only the app id, timestamp, project and
 * performance fields.
 */
data class PostReadyOrderInfo(
    var appid: String = "YOUR_WECHAT_APP_ID",
    var clienttimestamp: Long = 0,
    var projectid: String? = null,
    var performanceid: String? = null,
)
