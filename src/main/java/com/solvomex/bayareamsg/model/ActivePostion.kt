/*
 * Holds an id, name, picture address and activity total.
 */
package com.solvomex.bayareamsg.model

data class ActivePostion(
    val id:String,
    val pracname : String,
    val addresspic : String,
    val activitytotalnum : Int

)
