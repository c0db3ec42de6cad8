/*
 * Lets page JavaScript open a tapped image in PhotoBrowserActivity. Both openImage forms pass the
 * full URL list supplied at construction as "imageUrls" and the tapped URL as "curImageUrl". The
 * second argument of the two-argument form is only logged.
 */
package com.solvomex.bayareamsg.ui.webview

import android.content.Context
import android.content.Intent
import android.util.Log
import android.webkit.JavascriptInterface

class MJavascriptInterface(val context: Context, private val imageUrls: ArrayList<String>) {


    @JavascriptInterface
    fun openImage(img: String?) {
        val intent = Intent(context, PhotoBrowserActivity::class.java)
        intent.putStringArrayListExtra("imageUrls", imageUrls)
        intent.putExtra("curImageUrl",img)
        context.startActivity(intent)
    }

    @JavascriptInterface
    fun openImage(img: String?, i: String) {
        // The position is only logged. The browser locates the current image by the URL in
        // curImageUrl.
        Log.d("openImage", "pos:$i")
        val intent = Intent(context, PhotoBrowserActivity::class.java)
        intent.putStringArrayListExtra("imageUrls", imageUrls)
        intent.putExtra("curImageUrl",img)
        context.startActivity(intent)
    }
}
