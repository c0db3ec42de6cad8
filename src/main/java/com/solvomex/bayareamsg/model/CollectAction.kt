/*
 * Pairs a collect type code with a reference string.
 */
package com.solvomex.bayareamsg.model

data class CollectAction(
    val collecttype : Int,
    val refno : String
)
