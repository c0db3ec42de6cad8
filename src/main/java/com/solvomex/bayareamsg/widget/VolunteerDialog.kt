package com.solvomex.bayareamsg.widget

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.cwh.mvvm_base.base.click
import com.cwh.mvvm_base.utils.DisplayUtils
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.UserInfo

/**
 * The volunteer card of the mine tab: name, volunteer numbers, service hours and activity count,
 * taken from the user's info. Built once; setData can be called again before each show.
 */
class VolunteerDialog(val context: Context) {
    private lateinit var mDialog: Dialog
    private lateinit var rootView: View

    init {
        createDialog()
    }

    private fun createDialog() {
        mDialog = Dialog(context)
        rootView = View.inflate(context, R.layout.dialog_volunteer, null)
        rootView.findViewById<View>(R.id.close).click {
            dismiss()
        }
        mDialog.setContentView(rootView)
        mDialog.setCanceledOnTouchOutside(true)
        val window = mDialog.window
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        val lp = window?.attributes
        // Screen width minus 30dp on each side.
        lp?.width = DisplayUtils.getDeviceWidthAndHeight()[0] - DisplayUtils.dip2px(context, 30f) * 2
        lp?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = lp
    }

    fun setData(userInfo: UserInfo) {
        rootView.findViewById<TextView>(R.id.mTvName).text =
            if (userInfo.truename.isNullOrEmpty()) userInfo.nickname else userInfo.truename
        rootView.findViewById<TextView>(R.id.mTvVolunteerNo).text = userInfo.voluneteerno
        // The second number is shown only once that certification has passed.
        val sz = rootView.findViewById<TextView>(R.id.mTvSzVolunteerNo)
        val szRow = rootView.findViewById<View>(R.id.mLlSzVolunteerNo)
        if (userInfo.ischeckszvoluneteer == 1 && !userInfo.szvoluneteerno.isNullOrEmpty()) {
            szRow.visibility = View.VISIBLE
            sz.text = userInfo.szvoluneteerno
        } else {
            szRow.visibility = View.GONE
        }
        rootView.findViewById<TextView>(R.id.mTvSumTime).text = "${userInfo.totalservertime}"
        rootView.findViewById<TextView>(R.id.mTvYearTime).text = "${userInfo.yearservertime}"
        rootView.findViewById<TextView>(R.id.mTvActiviNum).text = "${userInfo.joinactnums}"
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
