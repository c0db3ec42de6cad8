package com.solvomex.bayareamsg.model

/**
 * 签名bean
 */
data class SignInfo(var tokenstr: String="", var timestamp: Long)
