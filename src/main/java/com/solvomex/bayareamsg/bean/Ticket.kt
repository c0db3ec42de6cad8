/*
 * Parcelable ticket record with nullable seatid and ticketid and a buynum that defaults to one.
 */
package com.solvomex.bayareamsg.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Ticket (
    var buynum:Int=1,
    var seatid:String?=null,
    var ticketid:String?=null
):Parcelable
