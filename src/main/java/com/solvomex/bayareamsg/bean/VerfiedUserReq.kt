/*
 * Immutable request holding mobile, idcardnum and truename, all three non-null.
 */
package com.solvomex.bayareamsg.bean

data class VerfiedUserReq(
    val mobile: String,
    val idcardnum: String,
    val truename: String
){

}
