/*
 * Holds a name, start and end time strings and an xid; every field has a default, so a no-argument
 * instance can be built.
 */
package com.solvomex.bayareamsg.model

data class Timelist(val name: String="", val starttime: String="", val endtime: String="", val xid: String="") {
}
