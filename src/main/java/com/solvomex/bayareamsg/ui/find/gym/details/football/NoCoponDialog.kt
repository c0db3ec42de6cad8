/*
 * Wraps an Android Dialog, built once in the constructor from R.layout.dialog_nocopon. The close
 * icon dismisses it, and the confirm button opens CouponCenterActivity before dismissing. show and
 * dismiss check isShowing first, so repeated calls do nothing.
 */
package com.solvomex.bayareamsg.ui.find.gym.details.football

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import com.cwh.mvvm_base.base.click
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.ui.find.coupon.CouponCenterActivity

/**
 * 无优惠券提示弹窗
 */
class NoCoponDialog(val context: Context) {
    /**
     * Set by createDialog, which init runs, so it is non-null for the rest of the object's life.
     */
    private var rootView: View? = null
    private lateinit var mDialog: Dialog
    lateinit var onConfirmClick: () -> Unit

    init {
        createDialog()
    }

    private fun createDialog() {
        mDialog = Dialog(context)
        rootView = View.inflate(context, R.layout.dialog_nocopon, null)
        rootView!!.findViewById<ImageView>(R.id.close).click {
            dismiss()
        }
        rootView!!.findViewById<TextView>(R.id.mTvConfirm).click {
            context.startActivity(Intent(context, CouponCenterActivity::class.java))
            dismiss()
        }

        mDialog.setContentView(rootView!!)
        // Tapping outside the dialog also closes it.
        mDialog.setCanceledOnTouchOutside(true)
        val window: Window? = mDialog.window
        // A transparent background means only the layout's own drawing shows, and WRAP_CONTENT
        // sizes the window to the layout instead of the default dialog width.
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        val params: WindowManager.LayoutParams? = window?.attributes
        params?.width = ViewGroup.LayoutParams.WRAP_CONTENT
        params?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Assigning attributes back is what applies the changed width and height to the window.
        window?.attributes = params
    }

    /**
     * 设置内容
     * @param desc String
     * @param confirm String
     */
    fun setContent(desc:String,confirm:String) {
        rootView!!.findViewById<TextView>(com.touchtv.nanshan.R.id.desc).text = desc
        rootView!!.findViewById<TextView>(com.touchtv.nanshan.R.id.mTvConfirm).text = confirm
    }

    /**
     * 显示dialog
     */
    fun show() {
        if (!mDialog.isShowing) {
            mDialog.show()
        }
    }

    /**
     * 取消dialog
     */
    fun dismiss() {
        if (mDialog.isShowing) {
            mDialog.dismiss()
        }
    }

}
