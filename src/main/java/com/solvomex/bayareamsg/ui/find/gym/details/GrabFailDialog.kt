/*
 * Dialog shown when a grab fails. It offers a close icon and an update button that passes a stored
 * id back to the caller. Callers set isCanCancel, the id through setId, and onUpdateClick before
 * the dialog starts, because onStart and the click handlers read them then.
 */
package com.solvomex.bayareamsg.ui.find.gym.details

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

class GrabFailDialog : DialogFragment() {
    lateinit var onUpdateClick: (id:String) -> Unit
    private var id_2: String? = null
    var isCanCancel = true
    fun getId_2(): String? {
        return id_2
    }

    fun setId(id: String?) {
        this.id_2 = id
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_grab_fail, container, false)
    }

    /**
     * Window settings are applied in onStart because the dialog window exists by then. The
     * transparent background lets the layout draw its own shape.
     */
    override fun onStart() {
        super.onStart()
        var layoutParams: WindowManager.LayoutParams? = null
        val window = dialog?.window
        getDialog()?.setCancelable(isCanCancel)
        getDialog()?.setCanceledOnTouchOutside(isCanCancel)
        window?.setGravity(Gravity.CENTER)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        layoutParams = window?.attributes
        // 设置弹窗宽度
        layoutParams?.width = DisplayUtils.getDeviceWidthAndHeight()[0] - DisplayUtils.dip2px(requireContext(), 14f) * 2
        // 设置弹窗高度
        layoutParams?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = layoutParams
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageView>(R.id.mImgClose).click {
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.mTvUpdate).click {
            // The callback runs only if it was assigned and the id is not null or empty. The
            // dialog closes in every case.
            if(::onUpdateClick.isInitialized && !getId_2().isNullOrEmpty()){
                onUpdateClick(getId_2()!!)
            }
            dismiss()
        }
    }
}
