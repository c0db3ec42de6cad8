/*
 * Carries a single integer value, ischeck, in a data class.
 */
package com.solvomex.bayareamsg.model

data class VerfiedUserResponse(val ischeck : Int)
