/*
 * Callback through which the image sheet hands over the bitmap to save.
 */
package com.solvomex.bayareamsg.widget

import android.graphics.Bitmap

interface Listener {
    fun saveImg(bitmap: Bitmap)
}
