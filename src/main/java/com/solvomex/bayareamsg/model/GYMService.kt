/*
 * Plain mutable name-and-logo pair; neither field has a default.
 */
package com.solvomex.bayareamsg.model

data class GYMService(
    var name: String,
    var logo: String
)
