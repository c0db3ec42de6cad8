/*
 * Shows a cancelable bottom sheet of share buttons from R.layout.dialog_share and routes each tap
 * to a ShareListener callback before dismissing. The share content set through setContent is read
 * only when a button is tapped, so it can be set any time before the user taps. The two WXUtils
 * buttons share a web page only when both title and link are non-empty, but their listener
 * callbacks fire either way. Every call to dismiss also notifies the listener.
 */
package com.solvomex.bayareamsg.widget

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.TextView
import com.cwh.mvvm_base.base.click
import com.cwh.mvvm_base.utils.ToastUtils
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.utils.WXUtils

class ShareBottomSheetDialog(context: Context, var onShareClick: ShareListener) :
    BottomSheetDialog(context) {


    var title: String? = null
    var desc: String? = null
    var link: String? = null
    var imgUrl: String? = null

    /**
     * Wires all buttons once during construction, so the layout exists before any content is set.
     */
    init {
        createDialog()
    }

    fun createDialog() {
        setCancelable(true)
        setContentView(R.layout.dialog_share)
        findViewById<TextView?>(com.touchtv.nanshan.R.id.cancel)?.click {
            dismiss()
        }
        findViewById<TextView?>(R.id.mTvWX)?.click {
            // The share call is skipped when title or link is null or empty; desc falls back to ""
            // and imgUrl may pass through as null. For example, with title "" and a valid link
            // only shareWX runs.
            if (!title.isNullOrEmpty() && !link.isNullOrEmpty()) {
                WXUtils.shareWebUrlToSession(context, link!!, title!!, desc ?: "", imgUrl)
            }
            onShareClick.shareWX()
            dismiss()
        }
        findViewById<TextView?>(R.id.mTvFri)?.click {
            if (!title.isNullOrEmpty() && !link.isNullOrEmpty()) {
                WXUtils.shareWebUrlToTimeline(context, link!!, title!!, desc ?: "", imgUrl)
            }
            onShareClick.sharePYQ()
            dismiss()
        }
        findViewById<TextView?>(R.id.mTvQQ)?.click {
            onShareClick.shareQQ()
            dismiss()
        }
        findViewById<TextView?>(R.id.mTvWeiBo)?.click {
            onShareClick.shareWeiBo()
            dismiss()
        }
        findViewById<TextView?>(R.id.mTvLink)?.click {
            onShareClick.shareCopyLink()
            // The listener hears shareCopyLink even with no link, but nothing is copied and no
            // toast shows then.
            if (!link.isNullOrEmpty()) {
                val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
                val clip = ClipData.newPlainText("Label", link!!)
                // A null clipboard service skips the copy, yet the toast below still appears.
                clipboard?.setPrimaryClip(clip)
                ToastUtils.showToast(context, "复制成功")
            }
            dismiss()
        }
    }

    /**
     * Only stores the values and does not refresh any view, since the click handlers read these
     * fields at tap time.
     */
    fun setContent(title: String?, desc: String?, link: String?, imgUrl: String?) {
        this.title = title
        this.desc = desc
        this.link = link
        this.imgUrl = imgUrl
    }

    /**
     * Each button calls dismiss, so the listener's dismiss follows every button action.
     */
    override fun dismiss() {
        super.dismiss()
        onShareClick.dismiss()
    }
}
