package com.solvomex.bayareamsg.ui.find.calendar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.style.LineBackgroundSpan
import androidx.core.content.ContextCompat
import com.solvomex.bayareamsg.R

/**
 * The small dot under today's number in the date picker. It is drawn in the accent colour, or
 * white while today is also the selected day (its cell then has the coloured selection behind it).
 */
class TodaySpan(context: Context) : LineBackgroundSpan {
    private val radius = 2.5f * context.resources.displayMetrics.density
    private val dotColor = ContextCompat.getColor(context, R.color.color_3196F9)
    private var keepWhite = false

    fun setKeepWhite(keepWhite: Boolean) {
        this.keepWhite = keepWhite
    }

    override fun drawBackground(
        canvas: Canvas, paint: Paint, left: Int, right: Int, top: Int, baseline: Int, bottom: Int,
        text: CharSequence, start: Int, end: Int, lineNumber: Int
    ) {
        val oldColor = paint.color
        paint.color = if (keepWhite) Color.WHITE else dotColor
        canvas.drawCircle((left + right) / 2f, bottom + radius * 1.5f, radius, paint)
        paint.color = oldColor
    }
}
