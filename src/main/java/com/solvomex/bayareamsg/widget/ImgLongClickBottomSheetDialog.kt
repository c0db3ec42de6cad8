/*
 * Builds a bottom sheet of actions for a long-pressed image: cancel, save and open QR code.
 * Callers set the bitmap and the decoded QR text before showing it. Save passes the bitmap to the
 * Listener, and the QR action sends a VIEW intent with the text as a URI. Every action closes the
 * sheet, even when its data is missing.
 */
package com.solvomex.bayareamsg.widget

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.widget.TextView
import androidx.core.view.isVisible
import com.cwh.mvvm_base.base.click
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.solvomex.bayareamsg.R

class ImgLongClickBottomSheetDialog(
    context: Context,
    var onClick: Listener
) : BottomSheetDialog(context) {

    var imgUrl: String? = null
    var bitmap: Bitmap? = null
    var qrCodeResult: String? = null

    init {
        createDialog()
    }

    fun createDialog() {
        setCancelable(true)
        setContentView(R.layout.dialog_img_longclick)
        findViewById<TextView>(com.touchtv.nanshan.R.id.cancel)?.click {
            dismiss()
        }
        findViewById<TextView>(R.id.mSaveImg)?.click {
            // The listener is called only when a bitmap was set; otherwise the tap just closes the
            // sheet.
            if (bitmap != null) {
                onClick.saveImg(bitmap!!)
            }
            dismiss()
        }
        findViewById<TextView>(R.id.mQRCode)?.click {
            if (qrCodeResult != null) {
                // The system chooses an app for the URI, for example a browser for an http link; a
                // scheme no app handles throws ActivityNotFoundException, which is caught, so the
                // sheet just closes.
                var intent = Intent("android.intent.action.VIEW")
                intent.data = Uri.parse(qrCodeResult)
                try {
                    context.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    // No installed app handles this content.
                }
            }
            dismiss()
        }

    }

    /**
     * 设置图片地址，并控制识别二维码按钮是否显示
     */
    fun setImg(imgUrl: String, isShowQrCode: Boolean) {
        // This only stores the URL; nothing in this class loads it.
        this.imgUrl = imgUrl
        findViewById<TextView>(R.id.mQRCode)?.isVisible = isShowQrCode

    }

    fun setCodeResult(qrCodeResult: String) {
        this.qrCodeResult = qrCodeResult
    }


    override fun dismiss() {
        super.dismiss()
    }


}
