// Stand-in for the MaterialCalendarView library, written for this app: turns the shown month
// (any day in it) into the title text.
package com.prolificinteractive.materialcalendarview.format;

import com.prolificinteractive.materialcalendarview.CalendarDay;

public interface TitleFormatter {
    CharSequence format(CalendarDay day);
}
