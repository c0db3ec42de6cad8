/*
 * Bundles three strings with isfocus, the only field that can be reassigned.
 */
package com.solvomex.bayareamsg.model

data class Media(
    val mediapk: String,
    val media: String,
    val mediapicurl: String,
    var isfocus: Int
)
