/*
 * Login request carrying a mobile number, an optional code, and default terminal, app id and
 * platform values.
 */
package com.solvomex.bayareamsg.bean

data class LoginRequest(
    val mobile: String,
    val code: String? = null,
    val terminaltype: Int = 1,
    val appid: String = "YOUR_WECHAT_APP_ID",
    val platform: Int = 1
)
