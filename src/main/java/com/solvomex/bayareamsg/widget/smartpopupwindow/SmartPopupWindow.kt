package com.solvomex.bayareamsg.widget.smartpopupwindow

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

/**
 * A PopupWindow placed relative to an anchor view.
 *
 * Vertical positions: 0 centre on the anchor, 1 above it, 2 below it, 3 aligned with its top,
 * 4 aligned with its bottom. Horizontal positions: 0 centre, 1 left of it, 2 right of it,
 * 3 aligned with its left edge, 4 aligned with its right edge. A MATCH_PARENT height above or
 * below the anchor fills the space on that side.
 */
class SmartPopupWindow private constructor(
    private val activity: Activity,
    contentView: View,
    private val requestedWidth: Int,
    private val requestedHeight: Int
) : PopupWindow(contentView, requestedWidth, requestedHeight, true) {

    companion object {
        const val VERTICAL_CENTER = 0
        const val VERTICAL_ABOVE = 1
        const val VERTICAL_BELOW = 2
        const val VERTICAL_ALIGN_TOP = 3
        const val VERTICAL_ALIGN_BOTTOM = 4

        const val HORIZONTAL_CENTER = 0
        const val HORIZONTAL_LEFT = 1
        const val HORIZONTAL_RIGHT = 2
        const val HORIZONTAL_ALIGN_LEFT = 3
        const val HORIZONTAL_ALIGN_RIGHT = 4
    }

    init {
        // A background is needed for outside touches to dismiss on older versions.
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        isOutsideTouchable = true
    }

    class Builder private constructor(private val activity: Activity, private val contentView: View) {
        private var width = ViewGroup.LayoutParams.WRAP_CONTENT
        private var height = ViewGroup.LayoutParams.WRAP_CONTENT
        private var outsideTouchDismiss = true

        companion object {
            @JvmStatic
            fun build(activity: Activity, contentView: View): Builder = Builder(activity, contentView)
        }

        fun setSize(width: Int, height: Int): Builder {
            this.width = width
            this.height = height
            return this
        }

        fun setOutsideTouchDismiss(dismiss: Boolean): Builder {
            outsideTouchDismiss = dismiss
            return this
        }

        fun createPopupWindow(): SmartPopupWindow =
            SmartPopupWindow(activity, contentView, width, height).apply {
                isOutsideTouchable = outsideTouchDismiss
            }
    }

    fun showAtAnchorView(anchor: View, verticalPos: Int, horizontalPos: Int) {
        showAtAnchorView(anchor, verticalPos, horizontalPos, false)
    }

    /**
     * Shows the popup next to [anchor]; with [fitInScreen] it is kept inside the window.
     */
    fun showAtAnchorView(anchor: View, verticalPos: Int, horizontalPos: Int, fitInScreen: Boolean) {
        if (activity.isFinishing) return
        val root = anchor.rootView
        val rootWidth = root.width.takeIf { it > 0 } ?: activity.resources.displayMetrics.widthPixels
        val rootHeight = root.height.takeIf { it > 0 } ?: activity.resources.displayMetrics.heightPixels
        val location = IntArray(2)
        anchor.getLocationInWindow(location)
        val anchorLeft = location[0]
        val anchorTop = location[1]
        val anchorRight = anchorLeft + anchor.width
        val anchorBottom = anchorTop + anchor.height

        // Space the popup may take on the side it opens to.
        val availableHeight = when (verticalPos) {
            VERTICAL_ABOVE -> anchorTop
            VERTICAL_BELOW -> rootHeight - anchorBottom
            else -> rootHeight
        }
        val popupWidth = measure(requestedWidth, rootWidth, true)
        width = popupWidth
        val popupHeight = measure(requestedHeight, availableHeight, false)
        height = popupHeight

        var x = when (horizontalPos) {
            HORIZONTAL_LEFT -> anchorLeft - popupWidth
            HORIZONTAL_RIGHT -> anchorRight
            HORIZONTAL_ALIGN_LEFT -> anchorLeft
            HORIZONTAL_ALIGN_RIGHT -> anchorRight - popupWidth
            else -> anchorLeft + (anchor.width - popupWidth) / 2
        }
        var y = when (verticalPos) {
            VERTICAL_ABOVE -> anchorTop - popupHeight
            VERTICAL_BELOW -> anchorBottom
            VERTICAL_ALIGN_TOP -> anchorTop
            VERTICAL_ALIGN_BOTTOM -> anchorBottom - popupHeight
            else -> anchorTop + (anchor.height - popupHeight) / 2
        }
        if (fitInScreen) {
            x = x.coerceIn(0, (rootWidth - popupWidth).coerceAtLeast(0))
            y = y.coerceIn(0, (rootHeight - popupHeight).coerceAtLeast(0))
        }
        if (isShowing) {
            update(x, y, popupWidth, popupHeight)
        } else {
            showAtLocation(anchor, Gravity.NO_GRAVITY, x, y)
        }
    }

    /** The popup's size in px along one axis, for a requested size and the room there is. */
    private fun measure(requested: Int, available: Int, horizontal: Boolean): Int {
        if (requested >= 0) return requested
        if (requested == ViewGroup.LayoutParams.MATCH_PARENT) return available
        val content = contentView
        val spec = View.MeasureSpec.makeMeasureSpec(available.coerceAtLeast(0), View.MeasureSpec.AT_MOST)
        val unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        return if (horizontal) {
            content.measure(spec, unspecified)
            content.measuredWidth
        } else {
            val widthSpec = View.MeasureSpec.makeMeasureSpec(
                if (width > 0) width else activity.resources.displayMetrics.widthPixels,
                View.MeasureSpec.EXACTLY
            )
            content.measure(widthSpec, spec)
            content.measuredHeight
        }
    }
}
