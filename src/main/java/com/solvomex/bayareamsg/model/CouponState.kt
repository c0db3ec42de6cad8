package com.solvomex.bayareamsg.model

/**
 * Codes do not follow declaration order: INVALID, 180, falls between CANCEL and USED.
 */
object CouponState {
    const val NOT_USED = 100    //未使用
    const val CANCEL = 150      //已取消
    const val USED = 200        //已使用
    const val INVALID = 180     //已失效
}
