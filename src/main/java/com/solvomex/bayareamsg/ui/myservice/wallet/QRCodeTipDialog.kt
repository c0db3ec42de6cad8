/*
 * Wraps a platform Dialog that shows an inflated tip layout with a close icon and a confirm label,
 * sized to its content over a transparent window. The dialog is built in init, so setContent, show
 * and dismiss can be called as soon as the object exists. onConfirmClick is optional and is set by
 * the caller after construction.
 */
package com.solvomex.bayareamsg.ui.myservice.wallet

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.cwh.mvvm_base.base.click
import com.solvomex.bayareamsg.R

class QRCodeTipDialog(val context: Context) {
    /**
     * Declared lateinit but assigned during init, so it is always ready after construction.
     */
    private lateinit var mDialog: Dialog
    private lateinit var rootView: View

    /**
     * Tapping confirm does not close the dialog; this callback must dismiss it if needed.
     */
    lateinit var onConfirmClick: () -> Unit

    init {
        createDialog()
    }

    private fun createDialog() {
        mDialog = Dialog(context)
        rootView = View.inflate(context, R.layout.dialog_qrcodetip, null)
        rootView.findViewById<ImageView>(R.id.close).click {
            dismiss()
        }
        rootView.findViewById<TextView>(R.id.mTvConfirm).click {
            // The isInitialized check avoids an exception when no callback was assigned, making
            // the tap do nothing.
            if (::onConfirmClick.isInitialized) onConfirmClick()
        }

        mDialog.setContentView(rootView)
        mDialog.setCanceledOnTouchOutside(true)
        val window = mDialog.window
        // A transparent background leaves only the layout's own drawing visible.
        window?.setBackgroundDrawableResource(android.R.color.transparent)

        val params = window?.attributes
        params?.width = ViewGroup.LayoutParams.WRAP_CONTENT
        params?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // The attributes are assigned back so the window applies the changed width and height.
        window?.attributes = params
    }


    fun setContent(desc: String, confirm: String) {
        rootView.findViewById<TextView>(com.touchtv.nanshan.R.id.desc).text = desc
            rootView.findViewById<TextView>(com.touchtv.nanshan.R.id.mTvConfirm).text = confirm
    }

    fun show() {
        // The isShowing guards make repeated show or dismiss calls harmless.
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
