package com.solvomex.bayareamsg.model.event.seat

import com.solvomex.bayareamsg.model.GymSeat

/**
 * 加已加另一个场次位置时
 */
class ReAddSeatEvent(val seat: GymSeat)
