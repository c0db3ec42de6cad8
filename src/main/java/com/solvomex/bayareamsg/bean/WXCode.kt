/*
 * Holds a required code string, with an optional source that defaults to null.
 */
package com.solvomex.bayareamsg.bean

data class WXCode(
    val code: String,
    val source: String? = null
)
