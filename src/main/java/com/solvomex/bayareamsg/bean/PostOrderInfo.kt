/*
 * Parcelable order payload holding the project and performance ids, the ticket list, the total
 * price, the buyer's name and mobile, and token and sign strings.
 */
package com.solvomex.bayareamsg.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class PostOrderInfo(
    var clienttimestamp: Long = 0,
    var projectid: String? = null,
    var performanceid: String? = null,
    var tickets: List<Ticket>? = null,
    var totalprice: Double = 0.0,
    var appid: String = "YOUR_WECHAT_APP_ID",
    var truename: String = "",
    var mobile: String = "",
    var tokenstr: String = "",
    var sign: String = ""
) : Parcelable
