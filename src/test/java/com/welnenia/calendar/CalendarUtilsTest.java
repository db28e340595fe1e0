/*
 * Checks CalendarUtils' time range and date labels against a private preferences file whose
 * time_format and date_format keys the tests set. begin, end and nextDay are fixed local times, so
 * most expected strings do not depend on the day the test runs; only the checks given the current
 * time do.
 */
package com.welnenia.calendar;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CalendarUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = context.getSharedPreferences("formats", Context.MODE_PRIVATE);
    private final Date begin = new GregorianCalendar(2024, Calendar.MARCH, 5, 9, 5).getTime();
    private final Date end = new GregorianCalendar(2024, Calendar.MARCH, 5, 13, 30).getTime();
    private final Date nextDay = new GregorianCalendar(2024, Calendar.MARCH, 6, 10, 0).getTime();

    /**
     * Commits the format before every call so each assertion sees only its own format.
     */
    private String range(String format, Date to, boolean allDay) {
        prefs.edit().putString("time_format", format).commit();
        return CalendarUtils.formatTimeRange(context, prefs, begin, to, allDay);
    }

    @Test
    public void timeRangeFollowsTheLengthOfTheFormat() {
        assertEquals("9:05 - 13:30", range("H:mm - H:mm", end, false));
        // A 12-hour format with a second half shows both ends, the end as 1:30 PM.
        assertEquals("9:05 AM - 1:30 PM", range("h:mm a - h:mm a", end, false));
        // When the end falls on another day, only the start is shown, even though the format has
        // two halves.
        assertEquals("9:05 AM", range("h:mm a - h:mm a", nextDay, false));
        // A format with a single time shows only the start, zero-padded here by HH.
        assertEquals("09:05", range("HH:mm", end, false));
        // The all-day flag overrides any format.
        assertEquals("All day", range("H:mm - H:mm", end, true));
    }

    @Test
    public void dateIsTodayTomorrowInProgressOrFormatted() {
        final Date now = new Date();
        final Date tomorrow = new Date(now.getTime() + TestCalendar.DAY);
        // With the last flag set, the label is In progress whatever the date.
        assertEquals("In progress", CalendarUtils.formatDate(context, prefs, begin, true, true));
        assertEquals("Today", CalendarUtils.formatDate(context, prefs, now, true, false));
        assertEquals("Tomorrow", CalendarUtils.formatDate(context, prefs, tomorrow, true, false));
        // With the third flag false, today's date is not turned into a word; it is formatted with
        // the default pattern, because no date_format is stored until the next step.
        assertEquals(new SimpleDateFormat("E, dd MMM yyyy").format(now),
                CalendarUtils.formatDate(context, prefs, now, false, false));
        prefs.edit().putString("date_format", "yyyy-MM-dd").commit();
        // A past date that is neither today nor tomorrow uses the stored pattern.
        assertEquals("2024-03-05", CalendarUtils.formatDate(context, prefs, begin, true, false));
    }
}
