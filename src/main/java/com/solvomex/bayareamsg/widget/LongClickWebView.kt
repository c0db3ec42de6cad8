package com.solvomex.bayareamsg.widget

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/**
 * The WebView of the article pages. A long press goes to the listener the page sets
 * (setOnLongClickListener, reading hitTestResult for images); when that listener takes it, no text
 * selection starts.
 */
class LongClickWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.webViewStyle
) : WebView(context, attrs, defStyleAttr)
