package com.cwh.mvvm_base.utils

import android.util.Log
import com.cwh.mvvm_base.isDebug

/** Debug logs, written only in debuggable builds. */
object LogUtils {

    private const val DEFAULT_TAG = "LogUtils"

    fun d(msg: String?) = d(DEFAULT_TAG, msg)

    fun d(tag: String, msg: String?) {
        if (isDebug()) Log.d(tag, msg.toString())
    }
}
