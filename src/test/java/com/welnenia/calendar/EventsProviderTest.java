/*
 * Exercises EventsProvider through the content resolver on its whole-table URI and on single-row
 * URIs, covering bulk insert, query, update, delete and MIME types.
 */
package com.welnenia.calendar;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventsProviderTest {

    @Test
    public void servesTheEventsTableAndSingleRows() {
        final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        final ContentValues[] rows = new ContentValues[3];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new ContentValues();
            rows[i].put("event_id", 10 + i);
            rows[i].put("title", "Event " + i);
            // calendar_id alternates 0, 1, 0 and begin runs 0, 1000, 2000, so two rows match
            // calendar 0 and the later of them, by begin, is Event 2.
            rows[i].put("calendar_id", i % 2);
            rows[i].put("begin", 1000L * i);
        }
        assertEquals(3, resolver.bulkInsert(CalendarEvent.CONTENT_URI, rows));

        Cursor c = resolver.query(CalendarEvent.CONTENT_URI, new String[] { "_id", "title" }, "calendar_id = ?",
                new String[] { "0" }, "begin ASC");
        assertEquals(2, c.getCount());
        c.moveToLast();
        // The provider's own _id for that row, not its event_id, is what builds the row URI below.
        final long id = c.getLong(0);
        assertEquals("Event 2", c.getString(1));
        c.close();

        final Uri row = ContentUris.withAppendedId(CalendarEvent.CONTENT_URI, id);
        c = resolver.query(row, new String[] { "title" }, null, null, null);
        c.moveToFirst();
        assertEquals("Event 2", c.getString(0));
        c.close();
        // The row belongs to calendar 0, so joining its id with calendar_id = 1 matches nothing.
        c = resolver.query(row, null, "calendar_id = ?", new String[] { "1" }, null);
        assertEquals(0, c.getCount());
        c.close();

        final ContentValues update = new ContentValues();
        update.put("title", "Renamed");
        assertEquals(1, resolver.update(row, update, null, null));
        // Event 0 is removed by selection and Event 2 by its row URI, which leaves Event 1 as the
        // only row countEvents sees.
        assertEquals(1, resolver.delete(CalendarEvent.CONTENT_URI, "title = ?", new String[] { "Event 0" }));
        assertEquals(1, resolver.delete(row, null, null));
        assertEquals(1, CalendarUtils.countEvents(RuntimeEnvironment.getApplication()));

        // The whole table reports a dir type and a single row an item type, both named after the
        // events table.
        assertEquals("vnd.android.cursor.dir/events", resolver.getType(CalendarEvent.CONTENT_URI));
        assertEquals("vnd.android.cursor.item/events", resolver.getType(row));
    }
}
