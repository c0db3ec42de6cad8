/*
 * A titled tab whose mutable checked flag defaults to true.
 */
package com.solvomex.bayareamsg.model

data class DiscountTab(
    var isCheck:Boolean=true,
    val title:String,
)
