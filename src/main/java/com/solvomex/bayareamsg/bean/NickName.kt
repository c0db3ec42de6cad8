/*
 * Holds one non-null nickname string in a data class.
 */
package com.solvomex.bayareamsg.bean

data class NickName(
    val nickname: String
)
