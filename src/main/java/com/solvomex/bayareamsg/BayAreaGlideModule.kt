/*
 * Sets Glide's app-wide defaults: manifest module parsing is off, and every request decodes with a
 * format chosen by device memory and with hardware bitmaps disallowed.
 */
package com.solvomex.bayareamsg

import android.app.ActivityManager
import android.content.Context
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.request.RequestOptions

@GlideModule
class BayAreaGlideModule:AppGlideModule() {

    override fun isManifestParsingEnabled(): Boolean = false

    override fun applyOptions(context: Context, builder: GlideBuilder) {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // RGB_565 takes 2 bytes per pixel instead of 4, so a 1000×1000 image takes about 2 MB on
        // low-RAM devices instead of 4 MB.
        val decodeFormat:DecodeFormat = if (activityManager.isLowRamDevice) DecodeFormat.PREFER_RGB_565 else DecodeFormat.PREFER_ARGB_8888
        // Disallowing hardware bitmaps keeps pixels in ordinary memory, so code can read them or
        // draw them on software canvases.
        val requestOptions = RequestOptions()
            .format(decodeFormat)
            .disallowHardwareConfig()
        builder.setDefaultRequestOptions(requestOptions)
    }
}
