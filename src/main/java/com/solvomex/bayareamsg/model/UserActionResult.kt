/*
 * Read-only value holding an actiontype, actionname, changepoint and totalpoint, with equality
 * over all four fields.
 */
package com.solvomex.bayareamsg.model

data class UserActionResult(val actiontype: Int,
                        val actionname: String,
                        val changepoint: Int,
                        val totalpoint: Int){
}
