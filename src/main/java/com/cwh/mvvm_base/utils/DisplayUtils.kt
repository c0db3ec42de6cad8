package com.cwh.mvvm_base.utils

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import androidx.annotation.RequiresApi

object DisplayUtils {

    fun dip2px(context: Context, dpValue: Float): Int =
        (dpValue * context.resources.displayMetrics.density + 0.5f).toInt()

    /** [width, height] of the screen in px. */
    fun getDeviceWidthAndHeight(): IntArray {
        val metrics = ConUtils.mContext().resources.displayMetrics
        return intArrayOf(metrics.widthPixels, metrics.heightPixels)
    }

    /** Height of the status bar in px. */
    fun getStatusHeight(context: Context): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }

    /** Height of a toolbar without the status bar: the theme's actionBarSize, in px. */
    fun getToolBarHeight(toolbar: View, context: Context): Int {
        val value = TypedValue()
        return if (context.theme.resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            TypedValue.complexToDimensionPixelSize(value.data, context.resources.displayMetrics)
        } else {
            toolbar.minimumHeight
        }
    }

    /** Immersive: with [isFullScreen] the layout draws under a transparent status bar with dark icons. */
    @Suppress("DEPRECATION")
    @RequiresApi(Build.VERSION_CODES.M)
    fun setSystemUI(activity: Activity, isFullScreen: Boolean) {
        val window = activity.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        var flags = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        if (isFullScreen) {
            flags = flags or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            window.statusBarColor = Color.TRANSPARENT
        }
        window.decorView.systemUiVisibility = flags
    }
}
