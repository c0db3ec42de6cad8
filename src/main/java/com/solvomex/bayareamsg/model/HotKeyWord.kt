/*
 * Pairs a keyword name with a hot flag; either may be null.
 */
package com.solvomex.bayareamsg.model

data class HotKeyWord(
    val name: String?,
    val hot: Boolean?
)
