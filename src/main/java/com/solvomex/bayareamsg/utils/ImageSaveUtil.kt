/*
 * Uses one of two paths by API level. From Android Q it inserts a pending MediaStore row under
 * Pictures/BayArea, writes the bitmap, then clears IS_PENDING. Earlier versions write a file into
 * the public Pictures/BayArea folder and ask the media scanner to index it. Any exception makes
 * the result null, and on Q and later the row already inserted is deleted. The bitmap is recycled
 * in finally when asked, whether or not saving worked.
 */
package com.solvomex.bayareamsg.utils

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import java.io.File
import java.io.FileOutputStream

/**
 * Saves a bitmap to the phone's photo album.
 */
object ImageSaveUtil {

    /**
     * Writes [bitmap] into the album (Pictures/<app folder>) in [format] at [quality] and returns
     * the saved image's uri, or null when it could not be written. With [recycle] the bitmap is
     * recycled afterwards.
     */
    fun saveAlbum(
        context: Context,
        bitmap: Bitmap,
        format: Bitmap.CompressFormat,
        quality: Int,
        recycle: Boolean
    ): Uri? {
        // Formats other than PNG and JPEG, such as the WEBP variants, are saved with a .webp
        // extension.
        val extension = when (format) {
            Bitmap.CompressFormat.PNG -> "png"
            Bitmap.CompressFormat.JPEG -> "jpg"
            else -> "webp"
        }
        // jpg maps to image/jpeg because the MIME subtype is jpeg; the other formats give
        // image/png or image/webp.
        val mimeType = if (extension == "jpg") "image/jpeg" else "image/$extension"
        val fileName = "IMG_${System.currentTimeMillis()}.$extension"
        val folder = "BayArea"
        val resolver = context.contentResolver
        var uri: Uri? = null
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val values = ContentValues().apply {
                    put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
                    put(MediaStore.Images.Media.MIME_TYPE, mimeType)
                    put(MediaStore.Images.Media.RELATIVE_PATH, "${Environment.DIRECTORY_PICTURES}/$folder")
                    // A pending item stays hidden from other apps until IS_PENDING is set back to
                    // 0.
                    put(MediaStore.Images.Media.IS_PENDING, 1)
                }
                uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                if (uri != null) {
                    resolver.openOutputStream(uri)?.use { bitmap.compress(format, quality, it) }
                    values.clear()
                    values.put(MediaStore.Images.Media.IS_PENDING, 0)
                    // Sets IS_PENDING back to 0, which publishes the finished image to the
                    // gallery.
                    resolver.update(uri, values, null, null)
                }
            } else {
                // Writing to the public folder here needs storage permission. Without it,
                // FileOutputStream throws, the catch below handles it, and the result is null.
                @Suppress("DEPRECATION")
                val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folder)
                if (!dir.exists()) dir.mkdirs()
                val file = File(dir, fileName)
                FileOutputStream(file).use { bitmap.compress(format, quality, it) }
                uri = Uri.fromFile(file)
                // Lets the gallery find the new file.
                @Suppress("DEPRECATION")
                context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            val pending = uri
            // Only on Q and later can uri be a half-written MediaStore row. On the older path, uri
            // is set only after the write succeeds. runCatching keeps a failing delete from
            // escaping.
            if (pending != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                runCatching { resolver.delete(pending, null, null) }
            }
            uri = null
        } finally {
            // Runs on success and on failure, so a caller passing recycle = true must not use the
            // bitmap afterwards.
            if (recycle && !bitmap.isRecycled) bitmap.recycle()
        }
        return uri
    }
}
