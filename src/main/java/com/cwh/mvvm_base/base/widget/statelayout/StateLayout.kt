package com.cwh.mvvm_base.base.widget.statelayout

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.cwh.mvvm_base.utils.DisplayUtils

/**
 * Wraps its XML children (the content) and can show an error or an empty state instead of them.
 * Taps on the error view call [onErrorClick], taps on the built-in empty view call [onEmptyClick].
 */
class StateLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    @set:JvmName("setOnErrorClickProp")
    var onErrorClick: ((View) -> Unit)? = null

    @set:JvmName("setOnEmptyClickProp")
    var onEmptyClick: ((View) -> Unit)? = null

    fun setOnErrorClick(listener: (View) -> Unit) {
        onErrorClick = listener
    }

    fun setOnEmptyClick(listener: (View) -> Unit) {
        onEmptyClick = listener
    }

    private val emptyImage = ImageView(context)
    private val emptyText = label()
    private val emptyView: View = column().apply {
        addView(emptyImage)
        addView(emptyText)
        setOnClickListener { v -> onEmptyClick?.invoke(v) }
    }
    private val errorView: View = column().apply {
        addView(label().apply { text = "网络异常，点击重试" })
        setOnClickListener { v -> onErrorClick?.invoke(v) }
    }

    // The state view on show, or null while the content shows.
    private var stateView: View? = null
    // Visibility of each content child, saved while a state view hides them.
    private val savedVisibility = HashMap<View, Int>()

    fun showContentView() {
        stateView?.let { removeView(it) }
        stateView = null
        for ((child, visibility) in savedVisibility) child.visibility = visibility
        savedVisibility.clear()
    }

    fun showErrorView() {
        showState(errorView)
    }

    /** Shows the built-in empty view with this text and image. */
    fun emplyMessage(resIdStr: String, drawableId: Int) {
        emptyText.text = resIdStr
        emptyImage.setImageResource(drawableId)
        showState(emptyView)
    }

    /** Shows the caller's own view as the empty state. */
    fun showEmpty(emptyView: View) {
        showState(emptyView)
    }

    private fun showState(view: View) {
        if (stateView == null) {
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                savedVisibility[child] = child.visibility
                child.visibility = View.GONE
            }
        } else if (stateView !== view) {
            removeView(stateView)
        }
        if (view.parent !== this) {
            (view.parent as? ViewGroup)?.removeView(view)
            addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }
        stateView = view
    }

    private fun column() = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER
    }

    private fun label() = TextView(context).apply {
        gravity = Gravity.CENTER
        textSize = 14f
        setTextColor(Color.parseColor("#999999"))
        setPadding(0, DisplayUtils.dip2px(context, 12f), 0, 0)
    }
}
