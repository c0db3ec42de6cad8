/*
 * Holds one record's nullable text fields, two integer counters and three mutable flags; only the
 * id text is non-null.
 */
package com.solvomex.bayareamsg.model

/**
 * As a data class, equals and hashCode include the mutable flags, so changing isCheck changes
 * equality.
 */
data class Movable(
        val actpics: String?,
        val address: String?,
        val enddate: String?,
        val id: String,
        val runstatus: Int,
        val signednum: Int,
        val startdate: String?,
        val topic: String?,
        var checkBoxVisible: Boolean,
        var isCheck: Boolean = true,
        var issignclose: Int = 0
)
