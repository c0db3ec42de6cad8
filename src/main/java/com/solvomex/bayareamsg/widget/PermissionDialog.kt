package com.solvomex.bayareamsg.widget

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import com.cwh.mvvm_base.base.click
import com.cwh.mvvm_base.utils.DisplayUtils
import com.solvomex.bayareamsg.R

/**
 * Explains a permission request. createDialog(0): the permission was denied for good, confirm
 * goes on to the system settings; any other type: the permission is needed, confirm asks again.
 * Both buttons close the dialog.
 */
class PermissionDialog(val context: Context) {

    companion object {
        /** Denied for good: only the system settings can grant it. */
        const val TYPE_SETTING = 0
    }

    private val mDialog: Dialog = Dialog(context)
    private val rootView: View = View.inflate(context, R.layout.dialog_permission, null)
    private var onConfirm: (() -> Unit)? = null
    private var onCancel: (() -> Unit)? = null

    init {
        rootView.findViewById<TextView>(R.id.mTvCancel).click {
            onCancel?.invoke()
            dismiss()
        }
        rootView.findViewById<TextView>(R.id.mTvConfirm).click {
            onConfirm?.invoke()
            dismiss()
        }
        mDialog.setContentView(rootView)
        mDialog.setCanceledOnTouchOutside(false)
        val window = mDialog.window
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        val lp: WindowManager.LayoutParams? = window?.attributes
        lp?.width = DisplayUtils.getDeviceWidthAndHeight()[0] - DisplayUtils.dip2px(context, 14f) * 2
        lp?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window?.attributes = lp
    }

    fun setCancelable(cancelable: Boolean): PermissionDialog {
        mDialog.setCancelable(cancelable)
        return this
    }

    /**
     * Sets the texts for [type]: 0 when the permission was denied for good, otherwise the
     * explanation before asking again.
     */
    fun createDialog(type: Int): PermissionDialog {
        val title = rootView.findViewById<TextView>(R.id.title)
        val content = rootView.findViewById<TextView>(R.id.content)
        val confirm = rootView.findViewById<TextView>(R.id.mTvConfirm)
        if (type == TYPE_SETTING) {
            title.setText(R.string.permission_setting_title)
            content.setText(R.string.permission_setting_content)
            confirm.setText(R.string.permission_go_setting)
        } else {
            title.setText(R.string.permission_ask_title)
            content.setText(R.string.permission_ask_content)
            confirm.setText(R.string.permission_ask_again)
        }
        return this
    }

    fun setConfirmListener(listener: () -> Unit): PermissionDialog {
        onConfirm = listener
        return this
    }

    fun setCancelListener(listener: () -> Unit): PermissionDialog {
        onCancel = listener
        return this
    }

    fun show() {
        if (!mDialog.isShowing) mDialog.show()
    }

    fun dismiss() {
        if (mDialog.isShowing) mDialog.dismiss()
    }
}
