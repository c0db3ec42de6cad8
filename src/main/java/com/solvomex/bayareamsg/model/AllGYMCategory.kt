/*
 * Parcelable named group of GYMCategory entries; the list may be null.
 */
package com.solvomex.bayareamsg.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class AllGYMCategory(
    var name :String = "",
    var categorys: MutableList<GYMCategory>? = null,
): Parcelable
