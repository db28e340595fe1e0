/*
 * When the service is created, it shows a loading text on each calendar widget. It then copies
 * calendar instances from 90 days back to 364 days ahead into the local events table, redraws
 * every widget and stops itself. All the work runs inside onCreate, and the table is cleared
 * before the copy, so afterwards it holds only the latest import.
 */
package com.welnenia.calendar;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.text.format.DateUtils;
import android.widget.RemoteViews;

import com.welnenia.calendar.skin.SkinStyle;

import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

/**
 * The ImportService copies the calendar instances into the local events table
 * and then refreshes all widgets.
 */
public class ImportService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        ComponentName thisWidget = new ComponentName(this, CalWidgetProvider.class);
        // The same ids are used for both the loading pass and the final refresh, so a widget added
        // during the import gets no refresh from this run.
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

        // Show a loading message on every widget
        for (int i = 0; i < allWidgetIds.length; i++) {
            final int appWidgetId = allWidgetIds[i];
            // This per-widget preferences name must match the one SettingsActivity writes, or the
            // chosen skin is not found. The default "black" names no skin code, so it gives the
            // transparent skin, as the default of updateWidget does.
            final SharedPreferences prefs = getSharedPreferences(getPackageName() + "_prefs_" + appWidgetId, MODE_PRIVATE);
            final SkinStyle renderer = CalendarUtils.createRenderer(prefs.getString(getString(R.string.settings_skin),
                    "black"));
            final RemoteViews rv = new RemoteViews(getPackageName(), renderer.getEmptyLayout());

            rv.setTextViewText(R.id.EventTitle, getString(R.string.loading));
            appWidgetManager.updateAppWidget(appWidgetId, rv);
        }

        CalendarUtils.log("Loading events...");

        try {
            // import events from 90 days back to 364 days ahead
            final long startImport = System.currentTimeMillis();
            // DAY_IN_MILLIS is 86,400,000, so the window starts 7,776,000,000 ms before now and
            // ends 31,449,600,000 ms after.
            final long startDate = startImport - (DateUtils.DAY_IN_MILLIS * 90L);
            final long stopDate = startImport + (DateUtils.DAY_IN_MILLIS * 364L);

            final ContentResolver resolver = getContentResolver();
            final Uri eventsUri = CalendarUtils.buildInstancesUri(startDate, stopDate);

            // wipe previous entries so will only fill with current data
            resolver.delete(CalendarEvent.CONTENT_URI, null, null);

            // The table was already cleared above, so if this query or an insert throws, the table
            // stays empty or partly filled. Rows marked deleted are skipped, and the order by
            // begin then event_id matches the navigator's sort.
            final Cursor cursor = resolver.query(eventsUri,
                    new String[]{
                            "event_id",
                            "title",
                            "begin",
                            "end",
                            "allDay",
                            "eventLocation",
                            "calendar_id",
                            "rrule"},
                    "deleted <> 1",
                    null,
                    "begin ASC, event_id ASC");

            CalendarUtils.log("Events to import: " + cursor.getCount());

            // This is the default zone's total offset at the current instant, DST included. It is
            // taken once and applied to every all-day row, whatever that row's date.
            final long offset = TimeZone.getDefault().getOffset(System.currentTimeMillis());
            final long dstSavings = TimeZone.getDefault().getDSTSavings();

            int count = 0;
            final long reportingCount = 1500L; // number of items to process before executing bulk inserts
            final Vector<ContentValues> valuesList = new Vector<ContentValues>();
            while (cursor != null && cursor.moveToNext()) {
                final int allDay = cursor.getInt(4);
                final ContentValues values = new ContentValues();
                values.put("event_id", cursor.getInt(0));
                values.put("title", cursor.getString(1));
                if (allDay == 1) {
                    // An all-day row keeps a single moment: the instance end moved back by the
                    // zone offset and one second. For example, with an offset of 3,600,000 and an
                    // end X at the UTC midnight after the day, the result is X - 3,601,000, which
                    // reads 23:59:59 local time on the event's day.
                    long beginAt = cursor.getLong(3) - offset - 1000L; // Remove 1 second from this value
                    if (TimeZone.getDefault().inDaylightTime(new Date(beginAt))) {
                        // When that moment falls in daylight time, a further dstSavings is
                        // subtracted.
                        beginAt = beginAt - dstSavings;
                    }
                    values.put("begin", beginAt);
                    // With begin equal to end, the end >= now test in getNextEventAfter treats the
                    // event as over once this moment passes.
                    values.put("end", beginAt);
                } else {
                    final long beginAt = cursor.getLong(2);
                    final long endAt = cursor.getLong(3);
                    values.put("begin", beginAt);
                    values.put("end", endAt);
                }
                values.put("allDay", allDay);
                values.put("eventLocation", cursor.getString(5));
                values.put("calendar_id", cursor.getInt(6));
                values.put("rrule", cursor.getString(7));
                valuesList.add(values);

                count++;
                // Rows are flushed in batches of 1,500. For example, 3,200 rows give bulk inserts
                // at rows 1,500 and 3,000, and the last 200 go in the final flush below.
                if (count % reportingCount == 0) {
                    if (valuesList.size() > 0) {
                        CalendarUtils.log("Partial bulk-insert at event: " + count);
                        final ContentValues[] valuesArray = new ContentValues[valuesList.size()];
                        valuesList.toArray(valuesArray);
                        resolver.bulkInsert(CalendarEvent.CONTENT_URI, valuesArray);
                        valuesList.clear();
                    }
                }
            }

            // This inserts the rows left after the last full batch; with zero rows, nothing is
            // inserted.
            if (valuesList.size() > 0) {
                CalendarUtils.log("Completing bulk-insert at event: " + count);
                final ContentValues[] valuesArray = new ContentValues[valuesList.size()];
                valuesList.toArray(valuesArray);
                resolver.bulkInsert(CalendarEvent.CONTENT_URI, valuesArray);
            }

            cursor.close();

            CalendarUtils.log("Loaded " + count + " events in: " + (System.currentTimeMillis() - startImport) + " millis");

        } catch (Exception e) {
            // A failure is only printed, and the loop below still redraws the widgets from
            // whatever the table holds.
            e.printStackTrace();
        }

        // update widgets
        for (int i = 0; i < allWidgetIds.length; i++) {
            final int appWidgetId = allWidgetIds[i];
            // This runs after the import, so each redraw reads the newly filled table.
            CalWidgetProvider.updateWidget(this, appWidgetManager, appWidgetId, ScrollDirection.FIRST);
        }

        this.stopSelf();
    }

    /* (non-Javadoc)
      * @see android.app.Service#onBind(android.content.Intent)
      */
    @Override public IBinder onBind(final Intent intent) {
        return null;
    }

}
