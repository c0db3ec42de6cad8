/*
 * Pairs an integer collecttype with a string refno; neither has a default.
 */
package com.solvomex.bayareamsg.model

data class Focus(
    val collecttype:Int,
    val refno:String,          //refno类型为String

)
