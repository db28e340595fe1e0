/*
 * Checks that one import copies the device calendar's instances into EventsProvider and redraws
 * the widget. Of four source events, only the one later today and an all-day one ten days ahead
 * are expected. The event a hundred days in the past and the row flagged deleted are left out.
 */
package com.welnenia.calendar;

import static com.welnenia.calendar.TestCalendar.DAY;
import static com.welnenia.calendar.TestCalendar.HOUR;
import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;

import calendarprovider.CalendarProviderStub;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImportTest {
    /**
     * The default zone is global to the JVM, so it is saved here and put back after each test.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void copiesTheInstancesIntoTheStoreAndRedrawsTheWidgets() throws Exception {
        // Set before the host is built, so the import runs in this zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo")); // UTC+9, no daylight time
        final TestCalendar host = new TestCalendar();
        final long home = host.addCalendar("Home", 0xFF3366CC);
        final long now = System.currentTimeMillis();
        // Rounds down to a UTC midnight and then moves ten days ahead, so the all-day event starts
        // and ends on UTC day boundaries.
        final long midnight = now - now % DAY + 10 * DAY;
        host.addEvent(home, "Dentist", now + HOUR, now + 2 * HOUR);
        host.addEvent(home, "Holiday", null, midnight, midnight + DAY, true, null);
        host.addEvent(home, "Long ago", now - 100 * DAY, now - 100 * DAY + HOUR);
        final ContentValues deleted = new ContentValues();
        deleted.put("calendar_id", home);
        deleted.put("title", "Deleted");
        deleted.put("dtstart", now + HOUR);
        deleted.put("dtend", now + HOUR);
        deleted.put("deleted", 1);
        // Inserted directly because addEvent has no deleted column.
        host.app.getContentResolver().insert(CalendarProviderStub.EVENTS_URI, deleted);
        final int id = host.addWidgetAndImport(7);

        final Cursor c = host.app.getContentResolver().query(CalendarEvent.CONTENT_URI,
                new String[] { "title", "begin", "end", "calendar_id" }, null, null, "begin ASC");
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals("Dentist", c.getString(0));
        assertEquals(home, c.getLong(3));
        c.moveToNext();
        assertEquals("Holiday", c.getString(0));
        // Takes the UTC end of the day, moves it by the nine-hour offset and subtracts one second;
        // begin and end both hold this value. Example: for a holiday starting at 00:00 UTC, the
        // stored time is 14:59:59 UTC that day, which is 23:59:59 in Tokyo.
        final long shifted = midnight + DAY - 9 * HOUR - 1000L;
        assertEquals(shifted, c.getLong(1));
        assertEquals(shifted, c.getLong(2));
        c.close();
        assertEquals("Dentist", host.text(id, R.id.EventTitle));
    }
}
