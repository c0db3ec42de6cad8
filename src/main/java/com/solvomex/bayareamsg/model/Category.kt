/*
 * Holds one channel entry; the mutable isCheck defaults to false and ptype to -1.
 */
package com.solvomex.bayareamsg.model

data class Category(
        val channel: String,
        val sortid: Int,
        val zxtype: Int,
        var isCheck: Boolean = false,
        val ptype: Int = -1
)
