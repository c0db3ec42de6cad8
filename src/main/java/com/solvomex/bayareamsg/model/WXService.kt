/*
 * Holds one service entry's link, icon, name, type and sort index.
 */
package com.solvomex.bayareamsg.model

data class WXService(
    val link: String,
    val servericon: String,
    val servername: String,
    val servertype: Int,
    val sortidx: Int
)
