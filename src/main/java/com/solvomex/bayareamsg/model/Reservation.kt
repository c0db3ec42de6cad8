package com.solvomex.bayareamsg.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the parcel code, so adding or reordering fields changes what is written.
 */
@Parcelize
data class Reservation(val id: String,val pracname:String,val addresspic:String,val activitytotalnum:Int):Parcelable
