/*
 * Builds a dialog once, at construction, from a QR code layout whose only wired control is an
 * image that closes it. The window gets a transparent background and a height that wraps its
 * content. Its width is the screen width less twice the value dip2px returns. show and dismiss
 * check isShowing first, so calling either one twice does nothing.
 */
package com.solvomex.bayareamsg.widget

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.cwh.mvvm_base.base.click
import com.cwh.mvvm_base.utils.DisplayUtils
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.UserCoupon

class QRCodeDialog(val context: Context) {
    private var content: TextView? = null
    private lateinit var mDialog: Dialog
    lateinit var onConfirmClick: (() -> Unit)
    private lateinit var rootView: View

    init {
        createDialog()
    }

    private fun createDialog() {
        mDialog = Dialog(context)
        rootView = View.inflate(context, R.layout.dialog_qrcode, null)
        val mTvCancel = rootView.findViewById<ImageView>(R.id.mTvCancel)
        mTvCancel.click {
            dismiss()
        }
        mDialog.setContentView(rootView)
        mDialog.setCanceledOnTouchOutside(true)
        val window: Window? = mDialog.window
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        val params: WindowManager.LayoutParams? = window?.attributes
        // For example, a 1080-pixel screen and a dip2px result of 42 give a width of 1080 - 84 =
        // 996 pixels.
        params?.width = DisplayUtils.getDeviceWidthAndHeight()[0] - DisplayUtils.dip2px(context, 14F) * 2
        params?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = params
    }

    fun setData(data: UserCoupon) {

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
