/*
 * Reads the app's signing certificates and reports whether any one's SHA-1, as colon-separated
 * uppercase hex pairs, equals realCer exactly. No signatures yields false.
 */
package com.cwh.mvvm_base.utils

import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Build
import java.security.MessageDigest

/** Compares the SHA-1 of the app's signing certificate with [realCer] ("AB:CD:…", uppercase hex). */
class SignCheck(private val context: Context, private val realCer: String) {

    fun check(): Boolean = signatures().any { sha1(it.toByteArray()) == realCer }

    @Suppress("DEPRECATION")
    private fun signatures(): Array<Signature> {
        val pm = context.packageManager
        // From API 28 the signers come from signingInfo, while older releases use the deprecated
        // signatures field.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            pm.getPackageInfo(context.packageName, PackageManager.GET_SIGNING_CERTIFICATES)
                .signingInfo?.apkContentsSigners
        } else {
            pm.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES).signatures
        } ?: emptyArray()
    }

    private fun sha1(bytes: ByteArray): String =
        MessageDigest.getInstance("SHA-1").digest(bytes).joinToString(":") { "%02X".format(it) }
}
