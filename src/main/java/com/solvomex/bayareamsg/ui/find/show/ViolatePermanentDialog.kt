/*
 * Shows a permanent-ban notice in a dialog built once at construction from
 * dialog_violate_permanent, with a transparent background and WRAP_CONTENT window size. setContent
 * fills the message from a UserInfo before show, and the close icon or an outside tap dismisses
 * it; show and dismiss check isShowing, so repeated calls do nothing.
 */
package com.solvomex.bayareamsg.ui.find.show

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.cwh.mvvm_base.base.click
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.UserInfo

class ViolatePermanentDialog(val context: Context) {

    private var rootView: View? = null

    private lateinit var mDialog: Dialog

    init {
        createDialog()
    }

    lateinit var onConfirmClick: () -> Unit

    private fun createDialog() {
        mDialog = Dialog(context)

        rootView = View.inflate(context, R.layout.dialog_violate_permanent, null)
        //设置弹窗关闭按钮点击事件，即弹窗消失
        rootView!!.findViewById<ImageView>(R.id.close).click {
            dismiss()
        }
        mDialog.setContentView(rootView!!)//设置弹窗内容
        mDialog.setCanceledOnTouchOutside(true)//设置点击外部区域是否关闭弹窗
        val dialogWindow = mDialog.window

        //设置窗口背景，主要用于去除窗口的默认背景
        dialogWindow?.setBackgroundDrawableResource(android.R.color.transparent)

        val lp = dialogWindow?.attributes
        lp?.width = ViewGroup.LayoutParams.WRAP_CONTENT
        lp?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        dialogWindow?.attributes = lp

    }

    //展示弹窗
    fun show() {
        if (!mDialog.isShowing) {
            mDialog.show()
        }
    }

    //隐藏弹窗
    fun dismiss() {
        if (mDialog.isShowing) {
            mDialog.dismiss()
        }
    }

    /**
     * Puts userInfo.violatenum into the text; for example, 6 gives a message that 6 misses have
     * accumulated and the account is permanently banned.
     */
    fun setContent(userInfo: UserInfo) {
        rootView!!.findViewById<TextView>(com.touchtv.nanshan.R.id.desc)
            .setText("您的失约次数已累计达到${userInfo.violatenum}次，账户已被永久封禁")
    }
}
