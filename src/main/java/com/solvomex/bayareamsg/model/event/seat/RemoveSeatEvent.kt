package com.solvomex.bayareamsg.model.event.seat

import com.solvomex.bayareamsg.model.GymSeat

/**
 * 减座
 */
class RemoveSeatEvent(val seat: GymSeat)
