package com.solvomex.bayareamsg.model.event.seat

import com.solvomex.bayareamsg.model.GymSeat

/**
 * 选座加座
 */
class AddSeatEvent(val seat: GymSeat)
