// Stand-in for the MaterialCalendarView library (com.prolificinteractive.materialcalendarview),
// written for this app with the 2.x members it calls: a month grid built in code, with arrows to
// change month, a minimum date, decorators and a tap-to-select listener. Months are 1-based.
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.format.TitleFormatter;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class MaterialCalendarView extends LinearLayout {

    public class State {
        public StateBuilder edit() {
            return new StateBuilder();
        }
    }

    public class StateBuilder {
        private CalendarDay minimumDate = MaterialCalendarView.this.minimumDate;

        public StateBuilder setMinimumDate(CalendarDay day) {
            minimumDate = day;
            return this;
        }

        public void commit() {
            MaterialCalendarView.this.minimumDate = minimumDate;
            refresh();
        }
    }

    private final TextView title;
    private final ImageView leftArrow;
    private final ImageView rightArrow;
    private final TextView[] cells = new TextView[42];
    private final List<DayViewDecorator> decorators = new ArrayList<>();
    private TitleFormatter titleFormatter;
    private OnDateSelectedListener listener;
    private CalendarDay minimumDate;
    private CalendarDay selected;
    /** Any day of the shown month: its year and month are what count. */
    private CalendarDay shown = CalendarDay.today();

    public MaterialCalendarView(Context context) {
        this(context, null);
    }

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int rowHeight = (int) (40 * getResources().getDisplayMetrics().density);

        LinearLayout header = row(rowHeight);
        leftArrow = new ImageView(context);
        leftArrow.setOnClickListener(v -> showMonth(-1));
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        rightArrow = new ImageView(context);
        // Months change only through these arrows in this stub, unlike the library, whose month
        // pager also changes month when the user swipes.
        rightArrow.setOnClickListener(v -> showMonth(1));
        header.addView(leftArrow, new LayoutParams(rowHeight, rowHeight));
        header.addView(title, new LayoutParams(0, rowHeight, 1f));
        header.addView(rightArrow, new LayoutParams(rowHeight, rowHeight));

        LinearLayout week = row(rowHeight);
        String[] names = DateFormatSymbols.getInstance().getShortWeekdays();
        for (int d = Calendar.SUNDAY; d <= Calendar.SATURDAY; d++) {
            week.addView(cell(names[d]), new LayoutParams(0, rowHeight, 1f));
        }

        for (int r = 0; r < 6; r++) {
            LinearLayout line = row(rowHeight);
            for (int c = 0; c < 7; c++) {
                TextView cell = cell("");
                cell.setOnClickListener(v -> onDayTapped((CalendarDay) v.getTag()));
                cells[r * 7 + c] = cell;
                line.addView(cell, new LayoutParams(0, rowHeight, 1f));
            }
        }
        refresh();
    }

    public void setTitleFormatter(TitleFormatter formatter) {
        titleFormatter = formatter;
        refresh();
    }

    public State state() {
        return new State();
    }

    /** Selects the day and shows its month; the listener is not told. */
    public void setSelectedDate(CalendarDay day) {
        selected = day;
        if (day != null) {
            shown = day;
        }
        refresh();
    }

    public void setLeftArrow(int drawableRes) {
        leftArrow.setImageResource(drawableRes);
    }

    public void setRightArrow(int drawableRes) {
        rightArrow.setImageResource(drawableRes);
    }

    public void addDecorators(DayViewDecorator... added) {
        decorators.addAll(Arrays.asList(added));
        refresh();
    }

    public void setOnDateChangedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    private LinearLayout row(int height) {
        LinearLayout row = new LinearLayout(getContext());
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, height));
        return row;
    }

    /** A text cell that reports state_checked while selected, for selector drawables. */
    private TextView cell(String text) {
        TextView cell = new TextView(getContext()) {
            @Override
            protected int[] onCreateDrawableState(int extraSpace) {
                int[] state = super.onCreateDrawableState(extraSpace + 1);
                return isSelected() ? mergeDrawableStates(state, new int[]{android.R.attr.state_checked}) : state;
            }
        };
        cell.setGravity(Gravity.CENTER);
        cell.setText(text);
        return cell;
    }

    private void showMonth(int delta) {
        int index = shown.getYear() * 12 + shown.getMonth() - 1 + delta;
        shown = CalendarDay.from(index / 12, index % 12 + 1, 1);
        refresh();
    }

    private void onDayTapped(CalendarDay day) {
        if (day == null || (minimumDate != null && day.compareTo(minimumDate) < 0)) {
            return;
        }
        selected = day;
        refresh();
        if (listener != null) {
            listener.onDateSelected(this, day, true);
        }
    }

    private void refresh() {
        CalendarDay first = CalendarDay.from(shown.getYear(), shown.getMonth(), 1);
        // With no formatter set, the title here is the year and month number joined by a dash,
        // unlike the library, whose default formatter writes the month's name and the year.
        title.setText(titleFormatter != null ? titleFormatter.format(first)
                : first.getYear() + "-" + first.getMonth());
        leftArrow.setEnabled(minimumDate == null
                || first.compareTo(CalendarDay.from(minimumDate.getYear(), minimumDate.getMonth(), 1)) > 0);

        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(first.getYear(), first.getMonth() - 1, 1);
        int offset = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int length = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 0; i < cells.length; i++) {
            TextView cell = cells[i];
            int dayOfMonth = i - offset + 1;
            if (dayOfMonth < 1 || dayOfMonth > length) {
                cell.setTag(null);
                cell.setText("");
                cell.setBackground(null);
                cell.setEnabled(false);
                cell.setSelected(false);
                continue;
            }
            CalendarDay day = CalendarDay.from(first.getYear(), first.getMonth(), dayOfMonth);
            DayViewFacade facade = new DayViewFacade();
            for (DayViewDecorator decorator : decorators) {
                if (decorator.shouldDecorate(day)) {
                    decorator.decorate(facade);
                }
            }
            SpannableString text = new SpannableString(String.valueOf(dayOfMonth));
            for (Object span : facade.spans) {
                text.setSpan(span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            cell.setTag(day);
            cell.setText(text);
            cell.setEnabled(minimumDate == null || day.compareTo(minimumDate) >= 0);
            // The selection drawable is drawn behind the selected day only.
            boolean isSelected = day.equals(selected);
            cell.setSelected(isSelected);
            // A selected day gets no background in this stub unless a decorator supplied a
            // selection drawable, unlike the library, which draws its own selection circle when no
            // decorator sets one.
            cell.setBackground(isSelected ? copy(facade.selectionDrawable) : null);
        }
    }

    /** Each cell needs its own drawable, since one drawable holds one view's state. */
    private static Drawable copy(Drawable d) {
        if (d == null) {
            return null;
        }
        Drawable.ConstantState state = d.getConstantState();
        return state != null ? state.newDrawable().mutate() : d;
    }
}
