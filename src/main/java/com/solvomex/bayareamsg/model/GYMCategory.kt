/*
 * A Parcelable record of three strings, each with a default, so it can be built without arguments.
 */
package com.solvomex.bayareamsg.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
 data class GYMCategory(
    val logo:String="",
    val attrs:String="",
    val name:String=""
):Parcelable
