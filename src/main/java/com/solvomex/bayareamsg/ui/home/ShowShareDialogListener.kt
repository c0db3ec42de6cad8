package com.solvomex.bayareamsg.ui.home

import com.solvomex.bayareamsg.widget.ShareListener

/**
 * The article page's share listener. ShareBottomSheetDialog itself does the WeChat share and the
 * link copy, so nothing more happens here.
 */
class ShowShareDialogListener : ShareListener {
    override fun dismiss() {}
    override fun shareWX() {}
    override fun sharePYQ() {}
    override fun shareQQ() {}
    override fun shareWeiBo() {}
    override fun shareCopyLink() {}
}
