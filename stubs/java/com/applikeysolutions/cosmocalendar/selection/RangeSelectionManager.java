// A small stand-in for the CosmoCalendar library's RangeSelectionManager, written from the app's calls.
package com.applikeysolutions.cosmocalendar.selection;

import com.applikeysolutions.cosmocalendar.model.Day;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Selects a range of days with two toggles: the first toggle sets the start, the second the other
 * end (the earlier day becomes the start); toggling the lone start again unselects it, and a toggle
 * on a complete range starts a new one.
 */
public class RangeSelectionManager {

    private final OnDaySelectedListener onDaySelectedListener;
    private Runnable onSelectionChanged;
    private Day start;
    private Day end;

    public RangeSelectionManager(OnDaySelectedListener onDaySelectedListener) {
        this.onDaySelectedListener = onDaySelectedListener;
    }

    /**
     * Set by the CalendarView that shows this selection, so it redraws on every change.
     */
    public void setOnSelectionChanged(Runnable onSelectionChanged) {
        this.onSelectionChanged = onSelectionChanged;
    }

    public void toggleDay(Day day) {
        if (start == null) {
            start = day;
        } else if (end == null) {
            if (day.equals(start)) {
                start = null;
            } else if (day.compareTo(start) < 0) {
                end = start;
                start = day;
            } else {
                end = day;
            }
        } else {
            start = day;
            end = null;
        }
        notifyChanged();
    }

    public void clearSelections() {
        start = null;
        end = null;
        if (onSelectionChanged != null) {
            onSelectionChanged.run();
        }
    }

    public boolean isDaySelected(Day day) {
        if (start == null) {
            return false;
        }
        if (end == null) {
            return day.equals(start);
        }
        return day.compareTo(start) >= 0 && day.compareTo(end) <= 0;
    }

    public boolean isStartDay(Day day) {
        return day.equals(start);
    }

    public boolean isEndDay(Day day) {
        return end != null && day.equals(end);
    }

    /**
     * Every day of the range in order, the start alone while no end is chosen, or an empty list.
     */
    public List<Day> getSelectedDays() {
        List<Day> days = new ArrayList<>();
        if (start == null) {
            return days;
        }
        days.add(start);
        if (end != null) {
            Calendar calendar = start.getCalendar();
            Day day = start;
            while (day.compareTo(end) < 0) {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                day = new Day(calendar);
                days.add(day);
            }
        }
        return days;
    }

    private void notifyChanged() {
        if (onSelectionChanged != null) {
            onSelectionChanged.run();
        }
        if (onDaySelectedListener != null) {
            onDaySelectedListener.onDaySelected();
        }
    }
}
