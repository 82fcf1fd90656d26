// A small stand-in for the CosmoCalendar library's Day, written from the app's calls.
package com.applikeysolutions.cosmocalendar.model;

import java.util.Calendar;
import java.util.Date;

/**
 * One calendar day in the default time zone; two Days are equal when they fall on the same day.
 */
public class Day implements Comparable<Day> {

    private final int year;
    private final int month;
    private final int dayOfMonth;

    public Day(Date date) {
        this(toCalendar(date));
    }

    public Day(Calendar calendar) {
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
    }

    private static Calendar toCalendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    /**
     * A new Calendar at the start of this day on each call, so callers may change it freely.
     */
    public Calendar getCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, dayOfMonth);
        return calendar;
    }

    @Override
    public int compareTo(Day other) {
        if (year != other.year) {
            return Integer.compare(year, other.year);
        }
        if (month != other.month) {
            return Integer.compare(month, other.month);
        }
        return Integer.compare(dayOfMonth, other.dayOfMonth);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Day && compareTo((Day) o) == 0;
    }

    @Override
    public int hashCode() {
        return (year * 12 + month) * 31 + dayOfMonth;
    }

    @Override
    public String toString() {
        return String.format("%04d-%02d-%02d", year, month + 1, dayOfMonth);
    }
}
