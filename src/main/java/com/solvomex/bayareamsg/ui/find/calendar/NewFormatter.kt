package com.solvomex.bayareamsg.ui.find.calendar

import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.format.TitleFormatter

/**
 * The month title of the date picker, e.g. "2024年5月" (CalendarDay months are 1-based).
 */
class NewFormatter : TitleFormatter {
    override fun format(day: CalendarDay): CharSequence {
        return "${day.year}年${day.month}月"
    }
}
