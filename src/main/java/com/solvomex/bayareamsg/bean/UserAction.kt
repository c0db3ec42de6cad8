/*
 * Immutable pair of an integer actiontype and a refno string.
 */
package com.solvomex.bayareamsg.bean

data class UserAction(val actiontype:Int,val refno:String){}
