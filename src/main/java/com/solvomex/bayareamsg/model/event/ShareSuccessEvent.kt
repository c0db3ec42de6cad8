package com.solvomex.bayareamsg.model.event

/**
 * 分享成功
 */
class ShareSuccessEvent
