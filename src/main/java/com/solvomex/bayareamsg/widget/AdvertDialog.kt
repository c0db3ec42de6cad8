/*
 * Shows a centered, wrap-sized dialog fragment with one banner image and a close icon. The image
 * is loaded from the banner's picture URL. Tapping it opens the banner's content through
 * HandlerContentType and closes the dialog, but only when the banner has a non-empty link. Callers
 * set isCanCancel and info before the fragment is shown, because onStart and onViewCreated read
 * them.
 */
package com.solvomex.bayareamsg.widget

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import com.cwh.mvvm_base.base.click
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.FindBanner
import com.solvomex.bayareamsg.utils.GlideUtils
import com.solvomex.bayareamsg.utils.HandlerContentType

/**
 * 广告弹出框
 */
class AdvertDialog : DialogFragment() {
    /**
     * Read in onStart to set both back-key cancelling and outside-touch cancelling, so it must be
     * set before the dialog starts.
     */
    var isCanCancel = true

    /**
     * When null, no image is loaded and the image gets no click handler, so only the close icon
     * does anything.
     */
    var info: FindBanner? = null
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialog_advert, container, false)
        return view
    }

    override fun onStart() {
        super.onStart()
        val window = dialog?.window
        dialog?.setCancelable(isCanCancel)
        dialog?.setCanceledOnTouchOutside(isCanCancel)
        window?.setGravity(Gravity.CENTER)
        // Replaces the default dialog background so that only the layout's own drawing is visible.
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        val params = window?.attributes
        params?.width = ViewGroup.LayoutParams.WRAP_CONTENT
        params?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window?.attributes = params
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        info?.run {
            // A null picurl is passed on as an empty string.
            GlideUtils.loadImage(requireContext(), picurl
                ?: "", R.drawable.pay_unclick_bg, R.drawable.pay_unclick_bg, requireView().findViewById(R.id.mIcon))
            requireView().findViewById<ImageView>(R.id.mIcon).click {
                // With a null or empty link the tap does nothing and the dialog stays open.
                val haveContent = !link.isNullOrEmpty()//是否有内容
                if (haveContent) {
                    HandlerContentType.startActivity(requireContext(), this)
                    dismiss()
                }
            }
        }
        requireView().findViewById<ImageView>(R.id.mIvClose).click {
            dismiss()
        }
    }
}
