package com.cwh.mvvm_base.utils

import android.content.Context

object Utils {

    /** The app's versionName, or "" when it has none. */
    fun getAppVersionName(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
}
