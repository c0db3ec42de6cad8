/*
 * Builds a confirmation dialog once, at construction, from a layout that holds a cancel text and a
 * confirm text. Cancel only closes the dialog. Confirm first runs onConfirmClick, if the caller
 * assigned it, and then closes. The window is made transparent and stretched to nearly the full
 * screen width. show and dismiss act only when the state would change, so repeated calls do
 * nothing.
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

class LogOutDialog(val context: Context) {
    private lateinit var mDialog: Dialog
    lateinit var onConfirmClick: (() -> Unit)

    init {
        createDialog()
    }

    private fun createDialog() {
        mDialog = Dialog(context)
        val view = View.inflate(context, R.layout.dialog_exit_login_tips, null)
        val mTvCancel = view.findViewById<TextView>(R.id.mTvCancel)
        mTvCancel.click {
            dismiss()
        }
        val mTvConfirm = view.findViewById<TextView>(R.id.mTvConfirm)
        mTvConfirm.click {
            // Without this check, tapping confirm before onConfirmClick is assigned would throw on
            // the read of the lateinit property.
            if (this::onConfirmClick.isInitialized) {
                onConfirmClick.invoke()
            }
            dismiss()
        }
        mDialog.setContentView(view)
        mDialog.setCanceledOnTouchOutside(true)
        val window: Window? = mDialog.window
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        val params: WindowManager.LayoutParams? = window?.attributes
        params?.width = DisplayUtils.getDeviceWidthAndHeight()[0] - DisplayUtils.dip2px(context, 14F) * 2
        params?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = params
    }

    fun show() {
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
