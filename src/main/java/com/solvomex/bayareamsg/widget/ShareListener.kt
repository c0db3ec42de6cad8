/*
 * Callbacks ShareBottomSheetDialog invokes per share button and on each dismissal.
 */
package com.solvomex.bayareamsg.widget

interface ShareListener {
    fun dismiss()
    fun shareWX()
    fun sharePYQ()
    fun shareQQ()
    fun shareWeiBo()
    fun shareCopyLink()
}
