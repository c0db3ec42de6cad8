/*
 * Wraps an Android Dialog that prompts the user to get verified. Construction inflates the layout,
 * wires the close and confirm buttons and sizes the window, so callers only need show and, if
 * wanted, setContent. Confirm opens VerifiedActivity and then closes the dialog. Both buttons go
 * through dismiss, which, like show, checks isShowing first, so repeated calls do nothing.
 */
package com.solvomex.bayareamsg.ui.account

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import com.cwh.mvvm_base.base.click
import com.cwh.mvvm_base.utils.DisplayUtils
import com.solvomex.bayareamsg.R

class VerifiedDialog (val context: Context) {

    private lateinit var mDialog: Dialog
    private var rootView: View? = null

    lateinit var onConfirmClick: () -> Unit

    init {
        // This must run in init because every other method dereferences mDialog and rootView,
        // which are only assigned here.
        createDialog()
    }

    private fun createDialog() {
        mDialog = Dialog(context)
        rootView = View.inflate(context, R.layout.dialog_verified, null)

        rootView!!.findViewById<ImageView>(R.id.close).click {
            dismiss()
        }

        rootView!!.findViewById<TextView>(R.id.mTvConfirm).click {
            context.startActivity(Intent(context, VerifiedActivity::class.java))
            dismiss()
        }



        mDialog.setContentView(rootView!!)
        mDialog.setCanceledOnTouchOutside(true)
        //获取dialog布局
        val window: Window? = mDialog.getWindow()
        // A transparent window background lets the inflated layout's own shape show instead of the
        // default dialog frame.
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        val params = window?.attributes
        params?.apply {
            // The width is the first value from getDeviceWidthAndHeight minus twice dip2px of 14,
            // leaving equal side margins; for example 1080 and 42 give 1080 - 84 = 996.
            width = DisplayUtils.getDeviceWidthAndHeight()[0] - 2 * DisplayUtils.dip2px(context, 14f)
        }
        params?.apply {
            height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        window?.setAttributes(params)
    }

    fun setContent(desc: String, confirm: String) {
        // This only replaces text in the already inflated view, so it works whether or not the
        // dialog is showing.
        rootView!!.findViewById<TextView>(com.touchtv.nanshan.R.id.desc).text = desc
        rootView!!.findViewById<TextView>(com.touchtv.nanshan.R.id.mTvConfirm).text = confirm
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
