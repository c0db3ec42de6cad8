package com.solvomex.bayareamsg.model.event

/**
 * 手机号未绑定
 */
class PhoneNotBindEvent
