/*
 * Calendar date entry whose selected and enabled flags are mutable for UI toggling.
 */
package com.solvomex.bayareamsg.model

data class ResevationDetailDate(val date:String,val day:String?=null,val week:Int=0,var isSelect:Boolean=false,var isEnable:Boolean=true)
