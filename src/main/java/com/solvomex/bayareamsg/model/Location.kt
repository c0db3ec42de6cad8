/*
 * Groups non-null address strings with a Position; every field is read-only.
 */
package com.solvomex.bayareamsg.model

data class Location(
    val address: String,
    val city: String,
    val district: String,
    val position: Position,
    val province: String,
    val township: String
)
