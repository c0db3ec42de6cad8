// Stand-in for the MaterialCalendarView library, written for this app: told when the user taps
// a day.
package com.prolificinteractive.materialcalendarview;

public interface OnDateSelectedListener {
    void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected);
}
