/*
 * Parcelable seat record with grid position, unit price, status code (default 10), name, id and
 * area name.
 */
package com.solvomex.bayareamsg.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Seat(

    var unitPrice: Double = 0.toDouble(),
    var y: Int = 0,
    var x: Int = 0,
    var status: Int = 10,
    var name: String = "",
    var seatid: String = "",
    var areaname: String = ""
) : Parcelable
