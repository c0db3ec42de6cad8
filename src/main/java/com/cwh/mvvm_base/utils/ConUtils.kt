package com.cwh.mvvm_base.utils

import android.content.Context

/** Holds the application context that BaseApplication sets. */
object ConUtils {

    private lateinit var context: Context

    internal fun setContext(context: Context) {
        this.context = context.applicationContext ?: context
    }

    fun mContext(): Context = context
}
