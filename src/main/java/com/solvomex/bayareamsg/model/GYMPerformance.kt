/*
 * Bundles a count with seat, place and time lists; of these, only list can be reassigned.
 */
package com.solvomex.bayareamsg.model

data class GYMPerformance (
    val count:Int,
    var list:MutableList<GymSeat>,
    val placelist:MutableList<Placelist>,
    val timelist:MutableList<Timelist>,
)
