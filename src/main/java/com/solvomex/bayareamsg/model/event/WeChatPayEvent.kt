package com.solvomex.bayareamsg.model.event

/**
 * 微信支付
 */
data class WeChatPayEvent(val code: Int, val msg: String?)
