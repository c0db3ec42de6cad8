/*
 * Shows a spinner in a padded, rounded, translucent box on a transparent window with no title, and
 * touches outside it do not cancel it. show and dismiss share one main-looper handler and one
 * pending runnable, and each of them first drops any pending delayed show. Repeated show calls
 * therefore restart the wait, and a dismiss that comes before the delay ends keeps the dialog from
 * ever appearing.
 */
package com.cwh.mvvm_base.base.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.view.Window
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.cwh.mvvm_base.utils.DisplayUtils

/**
 * A spinner on a dark rounded box. With [delayMillis] > 0, show() waits that long first, so a
 * request that finishes sooner never flashes the dialog.
 */
class LoadingDialog @JvmOverloads constructor(
    context: Context,
    private val delayMillis: Int = 0
) : Dialog(context) {

    private val handler = Handler(Looper.getMainLooper())
    /**
     * This calls Dialog's own show and skips the override below, so a delayed run does not post
     * itself again.
     */
    private val showNow = Runnable { super.show() }

    init {
        // This must run before setContentView below, because Dialog only accepts window features
        // before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val padding = DisplayUtils.dip2px(context, 20f)
        val box = FrameLayout(context).apply {
            setPadding(padding, padding, padding, padding)
            background = GradientDrawable().apply {
                setColor(Color.parseColor("#99000000"))
                cornerRadius = DisplayUtils.dip2px(context, 8f).toFloat()
            }
            addView(ProgressBar(context))
        }
        setContentView(box)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setCanceledOnTouchOutside(false)
    }

    override fun show() {
        handler.removeCallbacks(showNow)
        if (delayMillis > 0) handler.postDelayed(showNow, delayMillis.toLong()) else super.show()
    }

    override fun dismiss() {
        handler.removeCallbacks(showNow)
        super.dismiss()
    }
}
