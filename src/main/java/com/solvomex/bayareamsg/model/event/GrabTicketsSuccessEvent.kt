package com.solvomex.bayareamsg.model.event

/**
 * 抢单成功
 */
data class GrabTicketsSuccessEvent(val msg: String)
