/*
 * Immutable data holder that groups an activity's text fields, picture strings, time strings and a
 * list of Show entries.
 */
package com.solvomex.bayareamsg.model

data class ThemeActivities(
    val address: String,
    val bannerpic: String,
    val playbillpic: String,
    val coverpic: String,
    val endtime: String,
    val extype: Int,
    val link: String,
    val list: List<Show>,
    val memo: String,
    val name: String,
    val starttime: String,
    val xid: String
)
