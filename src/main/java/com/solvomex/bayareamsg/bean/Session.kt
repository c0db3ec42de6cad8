/*
 * Holds a nullable place id and PerInfo list, parcelled by code that @Parcelize generates.
 */
package com.solvomex.bayareamsg.bean

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
data class Session(
    //场次id
    var placeid: String? = null,
    var perinfo: List<PerInfo>? = null
):Parcelable
