/*
 * Holds one collected item: fixed text fields plus mutable checkbox, vote, focus and collect
 * state.
 */
package com.solvomex.bayareamsg.model

/**
 * Equality and copy use every field, including the mutable ones; isCheck defaults to true.
 */
data class Collect(
    var checkBoxVisible: Boolean, // CheckBox是否可见
    var isCheck: Boolean = true, // CheckBox是否勾选
    val Author: String,
    val CH: String,
    val Content: String,
    val CoverUrl: String,
    val Desc: String,
    val ID: String,
    val LinkUrl: String,
    val Media: String,
    val MediaPk: String,
    val PubDate: String,
    val StatusDate: String,
    val Title: String,
    val Type: Int,
    val VideoUrl: String,
    var Votenum: Int,
    var Isvote: Int,
    var Isfocus: Int,
    var Iscollect: Int,
    var postion: Int
)
