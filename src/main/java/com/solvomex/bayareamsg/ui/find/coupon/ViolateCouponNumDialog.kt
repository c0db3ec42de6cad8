/*
 * Shows a small, transparent-backed, wrap-content dialog that warns the user about missed
 * appointments. The view is built once when the object is constructed, so callers can set its text
 * with setNum or setContent before calling show. Tapping confirm saves the stored user's
 * violatenum through SPUtils if the checkbox is ticked, then runs onConfirmClick; both happen only
 * when that callback has been assigned. The dialog is dismissed on every confirm tap.
 */
package com.solvomex.bayareamsg.ui.find.coupon

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.cwh.mvvm_base.base.click
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.utils.SPUtils

class ViolateCouponNumDialog(val context: Context) {
    private var num = 0
    private var rootView: View? = null
    private lateinit var mDialog: Dialog
    /**
     * Assign this before confirm can be tapped; if it is unset, the tap skips the save and the
     * callback and only closes the dialog.
     */
    lateinit var onConfirmClick: () -> Unit

    init {
        createDialog()
    }

    private fun createDialog() {
        mDialog = Dialog(context)
        val win = mDialog.window
        var par: WindowManager.LayoutParams? = null
        rootView = View.inflate(context, R.layout.dialog_coupon_violate_num, null)
        rootView!!.findViewById<ImageView>(R.id.close).click {
            dismiss()
        }
        mDialog.setContentView(rootView!!)
        mDialog.setCanceledOnTouchOutside(true)
        win?.setBackgroundDrawableResource(android.R.color.transparent)
        par = win?.attributes
        par?.width = WindowManager.LayoutParams.WRAP_CONTENT
        par?.height = WindowManager.LayoutParams.WRAP_CONTENT
        win?.attributes = par
        rootView!!.findViewById<TextView>(R.id.mTvConfirm).click {
            run {
                // The isInitialized check keeps an unassigned lateinit lambda from throwing when
                // confirm is tapped.
                if (::onConfirmClick.isInitialized) {
                    if (rootView!!.findViewById<CheckBox>(R.id.mCheckBox).isChecked) {
                        val userInfo = SPUtils.getUserInfo()
                        userInfo?.let {
                            // Saves a single joined string; for example, mobile "u1" with
                            // violatenum 2 is stored as "u1violatenum=2".
                            SPUtils.saveViolateNum(
                                userInfo.mobile + "violatenum=" + userInfo.violatenum
                            )
                        }
                    }
                    onConfirmClick()
                }
                dismiss()
            }
        }
    }

    fun setNum(num: Int) {
        this.num = num
        // Puts num into a fixed message. A later setContent call replaces this text.
        rootView!!.findViewById<TextView>(com.touchtv.nanshan.R.id.desc).text =
            "您已失约${num}次（累计达到3次，账户将封闭\n30天，达到6次永久封禁）请合理安排活动\n时间。"
    }

    /**
     * 设置文案
     */
    fun setContent(desc: String, confirm: String) {
        rootView!!.findViewById<TextView>(com.touchtv.nanshan.R.id.desc).text = desc
        rootView!!.findViewById<TextView>(com.touchtv.nanshan.R.id.mTvConfirm).text = confirm
    }

    fun show() {
        // Because of these isShowing checks, repeated show or dismiss calls do nothing.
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
