/*
 * A centered dialog fragment that inflates a fixed layout, sizes its window in onStart and wires
 * two buttons in onViewCreated. The close image only dismisses. The update text passes id to
 * onUpdateClick when both are set, then dismisses. isCanCancel is read in onStart, so it must be
 * set before the dialog starts.
 */
package com.solvomex.bayareamsg.ui.find.coupon

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.cwh.mvvm_base.base.click
import com.cwh.mvvm_base.utils.DisplayUtils
import com.solvomex.bayareamsg.R

class GrabSuccessDialog: DialogFragment() {

    /**
     * Controls both back-press cancelling and cancelling on a touch outside the window.
     */
    var isCanCancel = true

    /**
     * May stay unset; the click handler checks isInitialized before calling it.
     */
    lateinit var onUpdateClick: (id: String) -> Unit

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_grab_success, container, false)
    }

    override fun onStart() {
        super.onStart()
        val dialogWindow = dialog?.window
        var layoutParams: WindowManager.LayoutParams? = null
        dialog?.setCancelable(isCanCancel)
        dialog?.setCanceledOnTouchOutside(isCanCancel)
        dialogWindow?.setGravity(Gravity.CENTER)
        dialogWindow?.setBackgroundDrawableResource(android.R.color.transparent)
        //设置窗口宽高
        layoutParams = dialogWindow?.attributes
        // Width is the first value from getDeviceWidthAndHeight minus twice the pixel size of
        // 14dp, leaving an equal margin on each side.
        layoutParams?.width =
                DisplayUtils.getDeviceWidthAndHeight()[0] - DisplayUtils.dip2px(
                    requireContext(),
                    14f
                ) * 2
        layoutParams?.height = WindowManager.LayoutParams.WRAP_CONTENT
        // Assigning the attributes back is what applies the new size to the window.
        dialogWindow?.attributes = layoutParams
    }

    // The getter is renamed so it does not clash with Fragment.getId()
    @get:JvmName("getId_2")
    var id: String? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //Dialog 关闭
        requireView().findViewById<ImageView>(R.id.mImgClose).click {
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.mTvUpdate).click {
            if (::onUpdateClick.isInitialized) {
                // The local copy lets the mutable property smart-cast to a non-null String.
                val id = id
                if (!id.isNullOrEmpty()) {
                    onUpdateClick(id)
                }
            }
            // Runs even when the callback or id is missing, so the button always closes the
            // dialog.
            dismiss()
        }
    }
}
