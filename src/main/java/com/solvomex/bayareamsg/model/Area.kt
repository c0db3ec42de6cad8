/*
 * Groups a list of items of any type with two integer bounds, maxx and maxy.
 */
package com.solvomex.bayareamsg.model

data class Area<D>(
    val list: List<D>,
    val maxx: Int,
    val maxy: Int
)
