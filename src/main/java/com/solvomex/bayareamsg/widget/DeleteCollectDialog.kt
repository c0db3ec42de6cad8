/*
 * Wraps a plain Dialog whose layout, click handlers and window size are set up once, at
 * construction, before any call to show or dismiss. show(num) writes the count into mTvNum and
 * opens the dialog. Confirm runs onConfirmClick if it has been assigned and then closes the
 * dialog. Cancel, or a touch outside, closes it with no callback.
 */
package com.solvomex.bayareamsg.widget

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import com.cwh.mvvm_base.base.click
import com.cwh.mvvm_base.utils.DisplayUtils
import com.solvomex.bayareamsg.R

class DeleteCollectDialog(val context: Context) {

    private var mDialog: Dialog
    lateinit var onConfirmClick: () -> Unit
    lateinit var mTvNum: TextView

    init {
        mDialog = Dialog(context)
        createDialog()

    }

    private fun createDialog() {
        val view: View = View.inflate(context, R.layout.dialog_delete_collect, null)
        mDialog.setContentView(view)
        mDialog.setCanceledOnTouchOutside(true)
        view.findViewById<TextView>(R.id.mTvCancel).click() {
            dismiss()
        }
        mTvNum = view.findViewById(R.id.mTvNum)
        view.findViewById<TextView>(R.id.mTvConfirm).click() {
            // An unassigned onConfirmClick is skipped, so confirm then acts like cancel.
            if(::onConfirmClick.isInitialized)
                onConfirmClick()
            dismiss()
        }

        val window: Window? = mDialog.window
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        val wl: WindowManager.LayoutParams? = window?.attributes
        // The width is the device width minus 14 dp on each side, e.g. 1080 px minus 2 × 42 px
        // gives 996 px when 14 dp converts to 42 px.
        wl?.width =
            (DisplayUtils.getDeviceWidthAndHeight()[0] - DisplayUtils.dip2px(context, 14F) * 2)
        wl?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = wl
    }

    fun show(num: Int) {
        mTvNum.text = num.toString() + "条"
        // Calling show while the dialog is already open only refreshes the count text.
        if (!mDialog.isShowing) {
            mDialog.show()
        }
    }

    fun dismiss() {
        if (mDialog.isShowing) {
            mDialog.dismiss()
        }
    }

}
