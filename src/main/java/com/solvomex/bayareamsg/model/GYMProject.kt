/*
 * Holds one project record as a parcelable value; every field has a default, so it can be built
 * with no arguments.
 */
package com.solvomex.bayareamsg.model

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

/**
 * Parcel code comes from the constructor, so the mutable isCheck is parcelled too.
 */
@Parcelize
data class GYMProject(
    val xid: String = "",
    val extid: String = "",
    val addtime: String = "",
    val attention: String = "",
    val channel: String = "",
    val checkednum: Int = 0,
    val extname: String = "",
    val lasttime: String = "",
    val name: String = "",
    val refundrulenum: Int = 0,
    val salednum: Int = 0,
    val smallimgurl: String = "",
    val sortnum: Int = 0,
    val status: Int = 0,
    val totalnum: Int = 0,
    var isCheck: Boolean = false
) : Parcelable
