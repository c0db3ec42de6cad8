package com.solvomex.bayareamsg.model.event

/**
 * 微信登录事件
 */
class WXAuthEvent(var code: String?)
