/*
 * Place record with picture, id and name nullable but activity count required.
 */
package com.solvomex.bayareamsg.model

data class Pracaddr(
    val addresspic: String?,
    val id: String?,
    val activitytotalnum: Int,
    val pracname: String?
)
