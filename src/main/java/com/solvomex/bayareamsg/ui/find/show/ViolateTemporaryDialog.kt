/*
 * Shows a temporary-ban notice built at construction the same way as the permanent one, reusing
 * the dialog_violate_permanent layout. The message starts as a fixed 3-miss, 30-day text, which
 * setContent replaces from a UserInfo before show; close and outside taps dismiss, and show and
 * dismiss are guarded by isShowing.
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

class ViolateTemporaryDialog(val context: Context) {
    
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

        // Default message, left in place if setContent is never called: 3 misses and a 30-day ban.
        rootView!!.findViewById<TextView>(com.touchtv.nanshan.R.id.desc).setText("您的失约次数已累计达到3次，账户封禁30天")

    }

    fun setContent(userInfo: UserInfo) {
        // A null or empty forbiddate falls back to 30 days; otherwise its string is inserted as
        // the day count, so violatenum 4 with forbiddate "15" gives 4 misses and a 15-day ban.
        if(userInfo.forbiddate.isNullOrEmpty()){
            rootView!!.findViewById<TextView>(com.touchtv.nanshan.R.id.desc)
                .setText("您的失约次数已累计达到${userInfo.violatenum}次，账户封禁30天")
        }else{
            rootView!!.findViewById<TextView>(com.touchtv.nanshan.R.id.desc)
                .setText("您的失约次数已累计达到${userInfo.violatenum}次，账户封禁${userInfo.forbiddate}天")
        }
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
}
