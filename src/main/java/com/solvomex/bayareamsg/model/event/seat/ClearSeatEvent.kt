package com.solvomex.bayareamsg.model.event.seat

/**
 * 清空已选座位
 */
class ClearSeatEvent
