/*
 * Presents an update prompt as a centered, wrap-sized DialogFragment whose text comes from an
 * AppVersionInfo. The caller sets info, isCanCancel and the two callbacks before showing it.
 * onStart applies isCanCancel to back-press and outside-touch cancelling, and onViewCreated fills
 * the tips text and binds the buttons. Both buttons always dismiss, but each callback runs only
 * when it has been assigned and info is non-null.
 */
package com.solvomex.bayareamsg.widget

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.cwh.mvvm_base.base.click
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.AppVersionInfo

class UpdateDialog : DialogFragment() {

    var info: AppVersionInfo? = null

    /**
     * Receives info.downloadurl; being lateinit, it is checked with isInitialized before each
     * call.
     */
    lateinit var onUpdateClick: (String) -> Unit

    lateinit var onCloseClick: () -> Unit

    /**
     * When false, back-press and outside touch cannot cancel the dialog, and the close button is
     * hidden if info is set.
     */
    var isCanCancel = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_update, container, false)
    }

    override fun onStart() {
        super.onStart()
        val window = dialog?.window
        dialog?.setCancelable(isCanCancel)
        dialog?.setCanceledOnTouchOutside(isCanCancel)
        window?.setGravity(Gravity.CENTER)
        // The transparent window background lets the layout's own background show in place of the
        // default dialog frame.
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        val arr = window?.attributes?.apply {
            width = ViewGroup.LayoutParams.WRAP_CONTENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        // The attributes were changed in place, so they are assigned back for the window to apply
        // the new width and height.
        window?.attributes = arr
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With info null, the tips text and close-button visibility stay as inflated.
        info?.apply {
            requireView().findViewById<TextView>(R.id.mTvTipsText).text = description ?: ""
            requireView().findViewById<TextView>(R.id.mTvClose).visibility =
                if (isCanCancel) View.VISIBLE else View.GONE
        }
        requireView().findViewById<TextView>(R.id.mTvClose).click {
            if (this::onCloseClick.isInitialized && info != null) {
                onCloseClick()
            }
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.mTvUpdate).click {
            if (this::onUpdateClick.isInitialized && info != null) {
                onUpdateClick(info!!.downloadurl)
            }
            dismiss()
        }
    }
}
