package com.solvomex.bayareamsg.ui.find.gym.category

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.cwh.mvvm_base.utils.DisplayUtils
import com.solvomex.bayareamsg.R

/**
 * Row spacing for the venue lists: a 1dp divider (inset 15dp on both sides) below every venue row.
 * Header and load-more rows, which are not of the adapter's content type, get no divider.
 */
class SearchGYMDecoration(context: Context) : RecyclerView.ItemDecoration() {

    private val dividerHeight = DisplayUtils.dip2px(context, 1f)
    private val inset = DisplayUtils.dip2px(context, 15f)
    private val paint = Paint().apply {
        color = ContextCompat.getColor(context, R.color.color_EEEEEE)
        style = Paint.Style.FILL
    }

    private fun isContentRow(parent: RecyclerView, view: View): Boolean {
        val position = parent.getChildAdapterPosition(view)
        val adapter = parent.adapter ?: return false
        if (position == RecyclerView.NO_POSITION || position >= adapter.itemCount) return false
        // The base adapter gives data rows the default view type 0; headers and the footer have
        // their own types.
        return adapter.getItemViewType(position) == 0
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (isContentRow(parent, view)) {
            outRect.set(0, 0, 0, dividerHeight)
        } else {
            outRect.set(0, 0, 0, 0)
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val left = parent.paddingLeft + inset
        val right = parent.width - parent.paddingRight - inset
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (!isContentRow(parent, child)) continue
            val params = child.layoutParams as RecyclerView.LayoutParams
            val top = child.bottom + params.bottomMargin + child.translationY.toInt()
            c.drawRect(left.toFloat(), top.toFloat(), right.toFloat(), (top + dividerHeight).toFloat(), paint)
        }
    }
}
