// A small stand-in for the CosmoCalendar library's CalendarView, written from the app's calls.
package com.applikeysolutions.cosmocalendar.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.applikeysolutions.cosmocalendar.model.Day;
import com.applikeysolutions.cosmocalendar.selection.RangeSelectionManager;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * A month grid built in code: a header with previous/next month arrows, the week day titles and
 * six weeks of day cells. Tapping an enabled day of the shown month toggles it in the selection
 * manager (range selection). A day is disabled when it is before the minimum date, or when a set of
 * enabled days is given and the day is not in it.
 */
public class CalendarView extends LinearLayout {

    private static final int DAYS_IN_WEEK = 7;
    private static final int WEEKS = 6;

    private final Calendar shownMonth = Calendar.getInstance();
    private final TextView monthTitle;
    private final ImageView previousMonth;
    private final ImageView nextMonth;
    private final TextView[] weekDayTitles = new TextView[DAYS_IN_WEEK];
    private final TextView[] dayCells = new TextView[DAYS_IN_WEEK * WEEKS];
    private final Day[] cellDays = new Day[DAYS_IN_WEEK * WEEKS];

    private RangeSelectionManager selectionManager;
    private Day minDay;
    private Set<Day> enabledDays;

    private int weekDayTitleTextColor = Color.DKGRAY;
    private int weekendDayTextColor = Color.BLACK;
    private int otherDayTextColor = Color.LTGRAY;
    private int monthTextColor = Color.BLACK;
    private int dayTextColor = Color.BLACK;
    private int disabledDayTextColor = Color.LTGRAY;
    private int dayBackgroundColor = Color.TRANSPARENT;
    private int disabledDayBackgroundColor = Color.TRANSPARENT;
    private int selectedDayBackgroundColor = Color.rgb(0xF4, 0x8F, 0xB1);
    private int selectedDayBackgroundStartColor = Color.rgb(0xE9, 0x1E, 0x63);
    private int selectedDayBackgroundEndColor = Color.rgb(0xE9, 0x1E, 0x63);

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        shownMonth.set(Calendar.DAY_OF_MONTH, 1);

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        previousMonth = new ImageView(context);
        previousMonth.setImageResource(android.R.drawable.ic_media_previous);
        previousMonth.setContentDescription("Mois précédent");
        previousMonth.setOnClickListener(v -> moveMonth(-1));
        nextMonth = new ImageView(context);
        nextMonth.setImageResource(android.R.drawable.ic_media_next);
        nextMonth.setContentDescription("Mois suivant");
        nextMonth.setOnClickListener(v -> moveMonth(1));
        monthTitle = new TextView(context);
        monthTitle.setGravity(Gravity.CENTER);
        monthTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        int arrowSize = dp(40);
        header.addView(previousMonth, new LayoutParams(arrowSize, arrowSize));
        header.addView(monthTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.addView(nextMonth, new LayoutParams(arrowSize, arrowSize));
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        addView(buildRow(weekDayTitles, false), new LayoutParams(LayoutParams.MATCH_PARENT, dp(32)));
        for (int week = 0; week < WEEKS; week++) {
            TextView[] row = new TextView[DAYS_IN_WEEK];
            addView(buildRow(row, true), new LayoutParams(LayoutParams.MATCH_PARENT, dp(40)));
            System.arraycopy(row, 0, dayCells, week * DAYS_IN_WEEK, DAYS_IN_WEEK);
        }
        for (int i = 0; i < dayCells.length; i++) {
            final int index = i;
            dayCells[i].setOnClickListener(v -> onCellClicked(index));
        }
        refresh();
    }

    private LinearLayout buildRow(TextView[] cells, boolean clickable) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        for (int i = 0; i < cells.length; i++) {
            TextView cell = new TextView(getContext());
            cell.setGravity(Gravity.CENTER);
            cell.setClickable(clickable);
            cells[i] = cell;
            row.addView(cell, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        return row;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private void moveMonth(int months) {
        shownMonth.add(Calendar.MONTH, months);
        refresh();
    }

    private void onCellClicked(int index) {
        Day day = cellDays[index];
        if (day == null || isDayDisabled(day)) {
            return;
        }
        getSelectionManager().toggleDay(day);
    }

    private boolean isDayDisabled(Day day) {
        return (minDay != null && day.compareTo(minDay) < 0)
                || (enabledDays != null && !enabledDays.contains(day));
    }

    private void refresh() {
        monthTitle.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(shownMonth.getTime()));
        monthTitle.setTextColor(monthTextColor);

        int firstDayOfWeek = shownMonth.getFirstDayOfWeek();
        String[] shortWeekdays = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();
        for (int i = 0; i < DAYS_IN_WEEK; i++) {
            int weekday = (firstDayOfWeek - 1 + i) % DAYS_IN_WEEK + 1;
            weekDayTitles[i].setText(shortWeekdays[weekday]);
            weekDayTitles[i].setTextColor(weekDayTitleTextColor);
        }

        Calendar cursor = (Calendar) shownMonth.clone();
        int offset = (cursor.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + DAYS_IN_WEEK) % DAYS_IN_WEEK;
        cursor.add(Calendar.DAY_OF_MONTH, -offset);
        int month = shownMonth.get(Calendar.MONTH);
        for (int i = 0; i < dayCells.length; i++) {
            TextView cell = dayCells[i];
            Day day = new Day(cursor);
            cell.setText(String.valueOf(cursor.get(Calendar.DAY_OF_MONTH)));
            if (cursor.get(Calendar.MONTH) != month) {
                // Days of the neighbouring months fill the grid but cannot be tapped.
                cellDays[i] = null;
                cell.setTextColor(otherDayTextColor);
                cell.setBackgroundColor(dayBackgroundColor);
            } else {
                cellDays[i] = day;
                int weekday = cursor.get(Calendar.DAY_OF_WEEK);
                boolean weekend = weekday == Calendar.SATURDAY || weekday == Calendar.SUNDAY;
                if (selectionManager != null && selectionManager.isDaySelected(day)) {
                    cell.setTextColor(dayTextColor);
                    if (selectionManager.isStartDay(day)) {
                        cell.setBackgroundColor(selectedDayBackgroundStartColor);
                    } else if (selectionManager.isEndDay(day)) {
                        cell.setBackgroundColor(selectedDayBackgroundEndColor);
                    } else {
                        cell.setBackgroundColor(selectedDayBackgroundColor);
                    }
                } else if (isDayDisabled(day)) {
                    cell.setTextColor(disabledDayTextColor);
                    cell.setBackgroundColor(disabledDayBackgroundColor);
                } else {
                    cell.setTextColor(weekend ? weekendDayTextColor : dayTextColor);
                    cell.setBackgroundColor(dayBackgroundColor);
                }
            }
            cursor.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    // --- selection ---

    public void setSelectionManager(RangeSelectionManager selectionManager) {
        this.selectionManager = selectionManager;
        selectionManager.setOnSelectionChanged(this::refresh);
        refresh();
    }

    public RangeSelectionManager getSelectionManager() {
        if (selectionManager == null) {
            setSelectionManager(new RangeSelectionManager(null));
        }
        return selectionManager;
    }

    public List<Day> getSelectedDays() {
        return selectionManager != null ? selectionManager.getSelectedDays() : new ArrayList<Day>();
    }

    public List<Calendar> getSelectedDates() {
        List<Calendar> dates = new ArrayList<>();
        for (Day day : getSelectedDays()) {
            dates.add(day.getCalendar());
        }
        return dates;
    }

    public void clearSelections() {
        if (selectionManager != null) {
            selectionManager.clearSelections();
        }
    }

    /**
     * Days before minDate become disabled when disablePreviousDays is true; false removes the
     * minimum.
     */
    public void setMinDate(Calendar minDate, boolean disablePreviousDays) {
        minDay = disablePreviousDays && minDate != null ? new Day(minDate) : null;
        refresh();
    }

    /**
     * Only the days of the given dates can be selected (an empty collection disables every day);
     * null lifts this restriction.
     */
    public void setEnabledDays(Collection<Date> dates) {
        if (dates == null) {
            enabledDays = null;
        } else {
            enabledDays = new HashSet<>();
            for (Date date : dates) {
                enabledDays.add(new Day(date));
            }
        }
        refresh();
    }

    /**
     * Shows the month holding the given date.
     */
    public void setCurrentMonth(Date date) {
        shownMonth.setTime(date);
        shownMonth.set(Calendar.DAY_OF_MONTH, 1);
        refresh();
    }

    // --- settings: the grid is always shown month by month, with range selection ---

    public void setCalendarOrientation(int orientation) {
        // One month at a time with arrows, whatever the orientation.
    }

    /**
     * In CosmoCalendar this chooses single, multiple, range or no selection and installs a
     * matching selection manager; this stub ignores the value, so selection here is always by
     * range.
     */
    public void setSelectionType(int selectionType) {
        // Range selection is the only kind; the manager set by setSelectionManager decides.
    }

    /**
     * In CosmoCalendar this flag shows or hides the calendar's bottom bar; this stub ignores it.
     */
    public void setHideBottomBar(boolean hideBottomBar) {
        // There is no bottom bar.
    }

    /**
     * In CosmoCalendar this colours the month text of the selection bar; this stub ignores the
     * colour.
     */
    public void setSelectionBarMonthTextColor(int color) {
        // There is no selection bar.
    }

    public void setNextMonthIconRes(int resId) {
        nextMonth.setImageResource(resId);
    }

    public void setPreviousMonthIconRes(int resId) {
        previousMonth.setImageResource(resId);
    }

    public void setCalendarBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    public void setWeekDayTitleTextColor(int color) {
        weekDayTitleTextColor = color;
        refresh();
    }

    public void setWeekendDayTextColor(int color) {
        weekendDayTextColor = color;
        refresh();
    }

    public void setOtherDayTextColor(int color) {
        otherDayTextColor = color;
        refresh();
    }

    public void setMonthTextColor(int color) {
        monthTextColor = color;
        refresh();
    }

    public void setDayTextColor(int color) {
        dayTextColor = color;
        refresh();
    }

    public void setDisabledDayTextColor(int color) {
        disabledDayTextColor = color;
        refresh();
    }

    public void setDayBackgroundColor(int color) {
        dayBackgroundColor = color;
        refresh();
    }

    public void setDisabledDayBackgroundColor(int color) {
        disabledDayBackgroundColor = color;
        refresh();
    }

    public void setSelectedDayBackgroundColor(int color) {
        selectedDayBackgroundColor = color;
        refresh();
    }

    public void setSelectedDayBackgroundStartColor(int color) {
        selectedDayBackgroundStartColor = color;
        refresh();
    }

    public void setSelectedDayBackgroundEndColor(int color) {
        selectedDayBackgroundEndColor = color;
        refresh();
    }
}
