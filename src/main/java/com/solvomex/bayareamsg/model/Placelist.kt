/*
 * Holds a place's name, identifiers, coupon identifier and type code, defaulting empty.
 */
package com.solvomex.bayareamsg.model

data class Placelist (
    val name: String = "",
    val xid: String  ="",
    val couponxid: String ="",
    val placetype: Int =0
)
