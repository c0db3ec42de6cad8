package com.cwh.mvvm_base.utils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import java.io.File

object FileUtils {

    /** The file of a file:// Uri, or a copy in the cache dir of a content:// Uri; null otherwise. */
    fun uri2File(uri: Uri, context: Context): File? {
        return when (uri.scheme) {
            ContentResolver.SCHEME_FILE -> uri.path?.let { File(it) }
            ContentResolver.SCHEME_CONTENT -> {
                val name = displayName(uri, context)?.let { File(it).name }
                    ?.takeIf { it.isNotEmpty() && it != "." && it != ".." }
                    ?: "file_${System.currentTimeMillis()}"
                val file = File(context.cacheDir, name)
                val input = context.contentResolver.openInputStream(uri) ?: return null
                input.use { src -> file.outputStream().use { src.copyTo(it) } }
                file
            }
            else -> null
        }
    }

    /** Deletes a file, or a directory with everything in it. */
    fun deleteFile(file: File): Boolean = file.deleteRecursively()

    private fun displayName(uri: Uri, context: Context): String? =
        context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst()) it.getString(0) else null
        }
}
