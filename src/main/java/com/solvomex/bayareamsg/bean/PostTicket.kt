/*
 * Holds a single ticket id as an immutable value.
 */
package com.solvomex.bayareamsg.bean

data class PostTicket(
    val ticketid: String
)
