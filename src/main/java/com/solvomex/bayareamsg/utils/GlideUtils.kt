package com.solvomex.bayareamsg.utils

import android.app.Activity
import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

/**
 * Image loading with Glide. The source may be a url String, a Uri or the bytes of an image
 * (ByteArray); a placeholder or error of 0 means none.
 */
object GlideUtils {

    /** Corner radius of loadRoundImage when the caller passes 0, in dp. */
    private const val DEFAULT_RADIUS_DP = 6

    /**
     * Centre-cropped image. The target may be given as imageView, iv, mIcon or view.
     */
    fun loadImage(
        context: Context,
        url: Any?,
        placeHolder: Int = 0,
        error: Int = 0,
        imageView: ImageView? = null,
        iv: ImageView? = null,
        mIcon: ImageView? = null,
        view: ImageView? = null
    ) {
        val target = imageView ?: iv ?: mIcon ?: view ?: return
        load(context, url, placeHolder, error, target, RequestOptions().centerCrop())
    }

    fun loadImage(context: Context, url: Any?, imageView: ImageView) {
        load(context, url, 0, 0, imageView, RequestOptions().centerCrop())
    }

    /**
     * Centre-cropped image with rounded corners; [radius] in px, 0 for the default radius.
     */
    fun loadRoundImage(
        context: Context,
        url: Any?,
        placeHolder: Int = 0,
        error: Int = 0,
        radius: Int = 0,
        imageView: ImageView
    ) {
        val px = if (radius > 0) radius
        else (DEFAULT_RADIUS_DP * context.resources.displayMetrics.density + 0.5f).toInt()
        load(context, url, placeHolder, error, imageView,
            RequestOptions().transform(CenterCrop(), RoundedCorners(px)))
    }

    /**
     * Image cropped to a circle (avatars, media icons).
     */
    fun loadCircleImage(
        context: Context,
        url: Any?,
        placeHolder: Int = 0,
        errorPic: Int = 0,
        imageView: ImageView
    ) {
        load(context, url, placeHolder, errorPic, imageView, RequestOptions().circleCrop())
    }

    private fun load(
        context: Context,
        url: Any?,
        placeHolder: Int,
        error: Int,
        imageView: ImageView,
        options: RequestOptions
    ) {
        // Glide refuses to start a load for an activity that is already gone.
        if (context is Activity && context.isDestroyed) return
        var requestOptions = options
        if (placeHolder != 0) requestOptions = requestOptions.placeholder(placeHolder)
        if (error != 0) requestOptions = requestOptions.error(error).fallback(error)
        val source = if (url is String && url.isEmpty()) null else url
        val manager = Glide.with(context)
        // Bytes (QR codes made on demand) are not cached.
        val request = if (source is ByteArray) manager.load(source) else manager.load(source)
        request.apply(requestOptions).into(imageView)
    }
}
