/*
 * Two integer codes, kept as compile-time constants that are inlined wherever they are used.
 */
package com.solvomex.bayareamsg.model

object Extype {
    const val SINGLE = 10  // 单次
    const val MULTIPLE = 20 // 多次
}
