/*
 * A Parcelable banner record; every field has a default, so it can be built with no arguments.
 */
package com.solvomex.bayareamsg.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
class FindBanner (
    val xid:String="",
    val title:String="",
    val name:String="",
    var postion:Int=0,
    val channel:String="",
    val picurl:String="",
    val link:String="",
    val type:Int=0,
    var sortnum:Int=0,
):Parcelable
