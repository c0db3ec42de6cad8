/*
 * Carries one course's topic, address, start and end dates, run status, sign-up count and
 * pictures.
 */
package com.solvomex.bayareamsg.model

data class Course(
    val actpics: String,
    val address: String,
    val enddate: String,
    val id: String,
    val runstatus: Int,
    val signednum: Int,
    val startdate: String,
    val topic: String
)
