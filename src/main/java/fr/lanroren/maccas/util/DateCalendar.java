package fr.lanroren.maccas.util;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Days of the stay search as the date picker (StaySearchDateActivity) gives them: the day at
 * 00:00 UTC, so the web service gets the chosen day whatever the device's time zone.
 */
public class DateCalendar {

    /**
     * Today, as the date picker would give it: the local date at 00:00 UTC, in a UTC calendar.
     */
    public static Calendar getDefaultCalendar() {
        // The fields are cleared in the local zone, so the local day is kept. Just after local
        // midnight in a zone ahead of UTC, the UTC day would still be yesterday.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return Utils.getCalendarInUTC(calendar);
    }

    /**
     * The same day at 00:00 UTC: drops the time of day left on a date, for example by the
     * seconds-only Gson round trip through preferences.
     */
    public static Date setDefaultDate(Date date) {
        // The fields are cleared in UTC. Clearing them in the local zone would move days already
        // at 00:00 UTC: in UTC-5 that instant reads 19:00 on the day before.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
