package com.solvomex.bayareamsg.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.ByteArrayOutputStream
import java.net.URL

/**
 * Image bytes for sharing and for the image long-press: a blocking download (call it off the main
 * thread), bytes to a bitmap, and a bitmap to PNG bytes.
 */
object Util {

    fun getHtmlByteArray(url: String): ByteArray = URL(url).openStream().use { it.readBytes() }

    fun getPicFromBytes(bytes: ByteArray?, opts: BitmapFactory.Options?): Bitmap? =
        bytes?.let { BitmapFactory.decodeByteArray(it, 0, it.size, opts) }

    fun bmpToByteArray(bmp: Bitmap, needRecycle: Boolean): ByteArray {
        val output = ByteArrayOutputStream()
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output)
        if (needRecycle) bmp.recycle()
        return output.toByteArray()
    }
}
