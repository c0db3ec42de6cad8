/*
 * Wraps a plain Dialog built from a layout that shows a message, two links that open web pages,
 * and cancel and confirm buttons. The dialog and all its views are built once in init, before any
 * caller can reach the instance. Each button runs its optional callback first and then closes the
 * dialog. show and dismiss check isShowing, so repeated calls do nothing.
 */
package com.solvomex.bayareamsg.widget

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import com.cwh.mvvm_base.base.click
import com.cwh.mvvm_base.utils.DisplayUtils
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.api.H5Address
import com.solvomex.bayareamsg.ui.webview.WebViewActivity

/**
 * Callers may assign either callback property before showing; a button whose callback is left
 * unset only closes the dialog.
 */
class FristOpenDialog(val context: Context) {

    private lateinit var mDialog: Dialog
    private lateinit var content: TextView

    lateinit var onmCancelClick: () -> Unit
    lateinit var onConfirmClick: () -> Unit

    init {
        createDialog()
    }

    private var rootView: View? = null

    private fun createDialog() {

        mDialog = Dialog(context)

        rootView = View.inflate(context, R.layout.dialog_first_open, null)
        content = rootView!!.findViewById(R.id.content)

        val mTvUserAgreement = rootView!!.findViewById<TextView>(R.id.mTvUserAgreement)
        // Both link taps open a web page inside the app and leave the dialog open underneath.
        mTvUserAgreement.click {
            WebViewActivity.startWebActivity(
                H5Address.USER,
                context,
                "用户协议"
            )
        }

        val mTvTerms = rootView!!.findViewById<TextView>(R.id.mTvTerms)
        mTvTerms.click {
            WebViewActivity.startWebActivity(
                H5Address.PRIVACY,
                context,
                "隐私条款"
            )
        }

        val mTvCancel = rootView!!.findViewById<TextView>(R.id.mTvCancel)
        mTvCancel.click {
            // The isInitialized check avoids an exception when no cancel callback was assigned;
            // dismiss runs either way, after the callback.
            if (::onmCancelClick.isInitialized) {
                onmCancelClick()
            }
            dismiss()
        }
        val mTvConfirm = rootView!!.findViewById<TextView>(R.id.mTvConfirm)
        mTvConfirm.click {
            if (::onConfirmClick.isInitialized) {
                onConfirmClick()
            }
            dismiss()
        }


        mDialog.setContentView(rootView!!)
        mDialog.setCanceledOnTouchOutside(false) //点击外部不消失
        // The window is nullable, so every styling step below uses safe calls and is skipped when
        // there is no window.
        val window: Window? = mDialog.window

        //去除默认的dialog背景
        window?.setBackgroundDrawableResource(android.R.color.transparent)

        //设置dialog属性
        val lp: WindowManager.LayoutParams? = window?.attributes
        //设置宽度
        lp?.width =
            DisplayUtils.getDeviceWidthAndHeight()[0] - DisplayUtils.dip2px(
                context,
                14f
            ) * 2

        //设置高度
        lp?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Writing the changed attributes back applies them: the width is the first value from
        // getDeviceWidthAndHeight minus 14 dp on each side (e.g. 1080 − 2×42 = 996 px when dip2px
        // returns 42), and the height wraps the content.
        window?.attributes = lp

    }

    /**
     * Each of the four setters finds one text view by id in the inflated layout on every call and
     * replaces its text.
     */
    fun setContent(content: String) {
        rootView!!.findViewById<TextView>(R.id.content).text = content
    }

    fun setTitle(content: String) {
        rootView!!.findViewById<TextView>(R.id.title).text = content
    }

    fun setmConfirm(content: String) {
        rootView!!.findViewById<TextView>(R.id.mTvConfirm).text = content
    }

    fun setmTvCancel(content: String) {
        rootView!!.findViewById<TextView>(R.id.mTvCancel).text = content
    }


    /**
     * Because dismiss is also guarded, the button handlers can call it without checking whether
     * the dialog is still showing.
     */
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
