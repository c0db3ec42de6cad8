/*
 * A Parcelable date record holding two counts, a project id and three mutable flags that can
 * change after creation.
 */
package com.solvomex.bayareamsg.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
 data class GYMDate (
    val date:String="",
    val holdnum:Int=0,
    val stocknum:Int=0,
    val projectid:String="",
    var isCheck:Boolean=false,
    var isEnable: Boolean =true,
    var isSelect:Boolean=false
):Parcelable
