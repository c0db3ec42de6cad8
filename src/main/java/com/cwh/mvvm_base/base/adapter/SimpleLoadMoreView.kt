/*
 * Builds the load-more footer once per instance: a fixed-height root that holds three full-size
 * rows stacked on top of one another, of which showState makes at most one visible. The adapter
 * moves root into its footer slot on each bind and calls showState with its load state mapped onto
 * one of the four STATE_ constants, so a new instance starts on the loading row.
 */
package com.cwh.mvvm_base.base.adapter

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.cwh.mvvm_base.utils.DisplayUtils

/** The load-more footer: a loading row, a "failed, tap to retry" row and a "no more" row. */
class SimpleLoadMoreView(context: Context) {

    /**
     * The height is 48dp turned into pixels for this context's density; the width fills the footer
     * slot.
     */
    internal val root = FrameLayout(context).apply {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(context, 48f))
    }

    private val loadingView: View = LinearLayout(context).apply {
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER
        val size = DisplayUtils.dip2px(context, 20f)
        addView(ProgressBar(context), LinearLayout.LayoutParams(size, size))
        addView(label(context, "正在加载...").apply { setPadding(DisplayUtils.dip2px(context, 8f), 0, 0, 0) })
    }

    private val failView: View = label(context, "加载失败，点击重试")

    private val endView: View = label(context, "没有更多数据了")

    /**
     * This runs after the three row properties above are built, and adds each one full-size to the
     * same FrameLayout, so the rows overlap and visibility alone decides which one shows.
     */
    init {
        listOf(loadingView, failView, endView).forEach {
            root.addView(it, FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
        showState(STATE_LOADING)
    }

    fun getLoadingView(): View = loadingView

    /** Shows the row of [state]; [STATE_GONE] shows none. */
    internal fun showState(state: Int) {
        // STATE_GONE matches none of the three checks, so every row is GONE; root itself is not
        // hidden here.
        loadingView.visibility = if (state == STATE_LOADING) View.VISIBLE else View.GONE
        failView.visibility = if (state == STATE_FAIL) View.VISIBLE else View.GONE
        endView.visibility = if (state == STATE_END) View.VISIBLE else View.GONE
    }

    private fun label(context: Context, text: String) = TextView(context).apply {
        this.text = text
        gravity = Gravity.CENTER
        textSize = 13f
        setTextColor(Color.parseColor("#999999"))
    }

    /**
     * These are internal, so only this module's adapter maps onto them; any value other than 0, 1
     * or 2 hides every row, just as STATE_GONE does.
     */
    internal companion object {
        const val STATE_LOADING = 0
        const val STATE_FAIL = 1
        const val STATE_END = 2
        const val STATE_GONE = 3
    }
}
