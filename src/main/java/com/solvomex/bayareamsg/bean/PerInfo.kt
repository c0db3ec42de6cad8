/*
 * Parcelable record of one performance choice: rule, performance, start and end time strings, and
 * a ticket count.
 */
package com.solvomex.bayareamsg.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class PerInfo(
    var ruleid: String? = null,
    var performanceid: String? = null,
    var starttime: String? = null,
    var endtime: String? = null,
    var buynum: Int = 1,
) : Parcelable
