/*
 * Wraps a plain Dialog that is built once, in the constructor, from the dialog_cancel_signup
 * layout. Setters change the tip text, content text, button labels and cancel-label color on that
 * inflated view. Each button runs its callback if one was assigned, then dismisses the dialog.
 * show and dismiss check isShowing, so calling either one twice has no further effect.
 */
package com.solvomex.bayareamsg.widget

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.annotation.ColorRes
import com.cwh.mvvm_base.base.click
import com.cwh.mvvm_base.utils.DisplayUtils
import com.solvomex.bayareamsg.R

/**
 * 取消报名
 */
class CancelSignUpDialog(val context: Context) {
    private var rootView: View? = null
    private lateinit var mDialog: Dialog

    private var content: TextView? = null
    /**
     * Both callbacks are optional: the isInitialized checks let the buttons still dismiss the
     * dialog when no callback was assigned.
     */
    lateinit var onCancelClick: () -> Unit
    lateinit var onConfirmClick: () -> Unit

    /**
     * Building the dialog here means rootView is already inflated when any setter is called after
     * construction.
     */
    init {
        createDialog()
    }

    private fun createDialog() {
        mDialog = Dialog(context)
        var lp: WindowManager.LayoutParams? = null
        rootView = View.inflate(context, R.layout.dialog_cancel_signup, null)
        rootView!!.findViewById<TextView>(R.id.mTvCancel).click {
            if (::onCancelClick.isInitialized) {
                onCancelClick.invoke()
            }
            dismiss()

        }
        content = rootView!!.findViewById(R.id.content)
        rootView!!.findViewById<TextView>(R.id.mTvConfirm).click {
            if (::onConfirmClick.isInitialized) {
                onConfirmClick.invoke()
            }
            dismiss()
        }
        mDialog.setContentView(rootView!!)
        mDialog.setCanceledOnTouchOutside(true)
        val window = mDialog.window
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        lp = window?.attributes
        // Leaves a 14dp margin on each side; for example, if dip2px returns 42 for 14dp, a width
        // of 1080 gives 1080 - 84 = 996 px.
        lp?.width = DisplayUtils.getDeviceWidthAndHeight()[0] - DisplayUtils.dip2px(context, 14f) * 2 //设置宽度
        lp?.height = ViewGroup.LayoutParams.WRAP_CONTENT

        window?.attributes = lp
    }

    /**
     * 标题
     */
    fun setTip(tip: String) {
        (rootView!!.findViewById<TextView>(R.id.tip)).text = tip
    }

    /**
     * 设置内容
     */
    fun setContent(content: String) {
        (rootView!!.findViewById<TextView>(R.id.content)).text = content
    }

    /**
     * 设置确认按钮文字
     */
    fun setmConfirm(content: String) {
        (rootView!!.findViewById<TextView>(R.id.mTvConfirm)).text = content
    }

    /**
     * 设置取消
     */
    fun setmTvCancel(content: String) {
        (rootView!!.findViewById<TextView>(R.id.mTvCancel)).text = content
    }

    /**
     * 设置取消按钮文字颜色
     */
    fun setmTvCancelColor(@ColorRes int: Int) {
        // The argument is a color resource id, resolved through the context's resources.
        rootView!!.findViewById<TextView>(R.id.mTvCancel).setTextColor(context.resources.getColor(int))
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
