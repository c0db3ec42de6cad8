/*
 * Ticket-type record, all read-only except the mutable isCheck flag, that can be passed between
 * Android components as a Parcelable.
 */
package com.solvomex.bayareamsg.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class TicketType (
        val canwaitingnum: Int = 0,
        val cashprice: Double = 0.0,
        val performanceid: String = "",
        val preferential: String = "",
        val projectid: String = "",
        val salednum: Int = 0,
        val ticketname: String = "",
        val tickettype: Int = 0,
        val totalnum: Int = 0,
        val limitnum: Int = 0,
        val unitprice: Double = 0.0,
        val xid: String = "",
        val waitingnum: Int = 0,
        val totalwaitingnum: Int = 0,
        val stockdesc: String = "",
        var isCheck: Boolean = false
) : Parcelable
