package com.solvomex.bayareamsg.model.event

/**
 * 取消订单
 */
class CancelOrderEvent
