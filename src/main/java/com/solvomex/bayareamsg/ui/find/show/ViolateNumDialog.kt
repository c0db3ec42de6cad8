/*
 * Builds a WRAP_CONTENT, transparent-background dialog from dialog_violate_num once at
 * construction, so the setters, show and dismiss all act on the same rootView and Dialog. Callers
 * set the text with setNum before show; the close icon and outside taps only dismiss, while
 * confirm runs onConfirmClick first.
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

class ViolateNumDialog(val context: Context) {

    private lateinit var mDialog: Dialog
    private var rootView: View? = null

    init {
        createDialog()
    }

    /**
     * Optional callback; the confirm handler checks isInitialized, so leaving it unset just closes
     * the dialog instead of throwing.
     */
    lateinit var onConfirmClick: () -> Unit

    private fun createDialog() {
        mDialog = Dialog(context)
        rootView =
            View.inflate(context, R.layout.dialog_violate_num, null)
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
        // Reassigning the attributes applies the WRAP_CONTENT size; when the window is null this
        // step is skipped.
        dialogWindow?.attributes = lp


        rootView!!.findViewById<TextView>(R.id.mTvConfirm).click {
            if (::onConfirmClick.isInitialized) {
                onConfirmClick.invoke()
            }
            dismiss()
        }

    }

    /**
     * For num = 2 the text says 2 misses have accumulated, warning that 3 bring a 30-day ban and 6
     * a permanent one.
     */
    fun setNum(num:Int){
        rootView!!.findViewById<TextView>(com.touchtv.nanshan.R.id.desc).setText("您的失约次数已累计达到${num}次（累计达到3次，账户将封禁30天，达到6次永久封禁）请合理安排观演时间，谨慎购票！")
    }

    //设置弹窗内容
    fun setContent(desc: String, confirm: String) {
        rootView!!.findViewById<TextView>(com.touchtv.nanshan.R.id.mTvConfirm).setText(confirm)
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
