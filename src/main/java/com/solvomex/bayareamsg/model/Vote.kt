/*
 * Pairs an integer vote type with a string reference number.
 */
package com.solvomex.bayareamsg.model

data class Vote(val votetype : Int, val refno : String)
