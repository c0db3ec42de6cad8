package com.solvomex.bayareamsg.utils

import android.graphics.Bitmap
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.GlobalHistogramBinarizer
import com.google.zxing.common.HybridBinarizer

/**
 * Reads a QR code out of a bitmap with zxing core. Blocking: call it off the main thread.
 */
object QRCodeParseUtils {

    private val HINTS: Map<DecodeHintType, Any> = mapOf(
        DecodeHintType.POSSIBLE_FORMATS to listOf(BarcodeFormat.QR_CODE),
        DecodeHintType.TRY_HARDER to true,
        DecodeHintType.CHARACTER_SET to "utf-8"
    )

    /**
     * The text of the QR code in [bitmap], or null when there is none (or no bitmap).
     */
    fun syncDecodeQRCode(bitmap: Bitmap?): String? {
        if (bitmap == null || bitmap.isRecycled) return null
        val width = bitmap.width
        val height = bitmap.height
        if (width <= 0 || height <= 0) return null
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        val source = RGBLuminanceSource(width, height, pixels)
        val reader = MultiFormatReader()
        return try {
            reader.decode(BinaryBitmap(HybridBinarizer(source)), HINTS).text
        } catch (e: Exception) {
            try {
                reader.decode(BinaryBitmap(GlobalHistogramBinarizer(source)), HINTS).text
            } catch (e2: NotFoundException) {
                null
            } catch (e2: Exception) {
                null
            }
        }
    }
}
