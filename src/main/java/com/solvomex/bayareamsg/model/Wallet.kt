/*
 * Holds one flat record of order, ticket, seat, performance, check and conversion fields, with no
 * behavior beyond what a Kotlin data class generates.
 */
package com.solvomex.bayareamsg.model

/**
 * Every parameter has a default, so a no-argument constructor also exists and an empty instance
 * has blank strings, zeros and false. Only converttype and status are var, and changing either
 * alters equals and hashCode, since both cover every constructor property.
 */
data class Wallet(
    val checkcode: String = "",
    val checktime: String = "",
    val checkuid: Int = 0,
    val checkusername: String = "",
    val convertaddress: String = "",

    val extaddress: String ="",
    val extname: String="",

    val convertattention: String = "",
    val converttime: String = "",
    var converttype: Int = 0,

    val extid: String = "",
    val mobile: String = "",

    val orderno: String = "",
    val ordertype: Int = 0,
    val performanceid: String = "",

    val performancename: String = "",
    val projectname: String = "",
    val tag: String = "",

    val seatid: String = "",
    val seatnum: String = "",
    val smallimgurl: String = "",

    var status: Int = 0,
    val ticketid: String = "",

    val ticketname: String = "",
    val truename: String = "",
    val performancedesc: String = "",
    val warmtips: String = "",

    val xid: String = "",
    val location: String = "",

    val isviolate: Int = 0,
    val enteraddress: String = "",
    val entertime: String = "",

    val isGroup: Boolean = false
)
