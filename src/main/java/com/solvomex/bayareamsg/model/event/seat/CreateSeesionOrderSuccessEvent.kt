package com.solvomex.bayareamsg.model.event.seat

/**
 * 创建订单成功
 */
class CreateSeesionOrderSuccessEvent
