/*
 * Plays the device around the app under Robolectric. Two content providers serve the device
 * calendar and the app's own store, AppWidgetManager's shadow acts as the home screen, and
 * AlarmManager's shadow acts as the clock. Build it first, then add calendars and events, place a
 * widget, and call runImport to fire the scheduled import and the service it starts, draining the
 * main looper with idle between steps. widget and text read what the last drawing of a widget
 * shows.
 */
package com.welnenia.calendar;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import calendarprovider.CalendarProviderStub;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The host's part for the tests: the device calendar, the home screen and the alarm clock. */
final class TestCalendar {
    /**
     * Durations in milliseconds for building event times.
     */
    static final long MINUTE = 60000L;
    static final long HOUR = 60 * MINUTE;
    static final long DAY = 24 * HOUR;

    final Application app = RuntimeEnvironment.getApplication();
    final AppWidgetManager manager = AppWidgetManager.getInstance(app);
    final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

    /** Every cursor that the two providers handed out, so a test can tell which were never closed. */
    private static final List<Cursor> cursors = new ArrayList<Cursor>();

    /**
     * Both subclasses only record each cursor their query returns; all other behaviour comes from
     * the parent provider.
     */
    static final class Calendars extends CalendarProviderStub {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return track(super.query(uri, projection, selection, args, sortOrder));
        }
    }

    static final class Events extends EventsProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return track(super.query(uri, projection, selection, args, sortOrder));
        }
    }

    private static Cursor track(Cursor cursor) {
        cursors.add(cursor);
        return cursor;
    }

    /**
     * The cursor list is static, because Robolectric builds the providers from their classes and
     * these static nested classes hold no TestCalendar. It therefore outlives a test and is
     * cleared here first. Both providers are then registered under their authorities, which every
     * later resolver call needs.
     */
    TestCalendar() {
        cursors.clear();
        Robolectric.setupContentProvider(Calendars.class, CalendarProviderStub.AUTHORITY);
        Robolectric.setupContentProvider(Events.class, "com.welnenia.calendar");
    }

    /** How many of the cursors handed out so far are still open. */
    int openCursors() {
        // Zero means every cursor handed out has been closed.
        int open = 0;
        for (Cursor cursor : cursors) {
            open += cursor.isClosed() ? 0 : 1;
        }
        return open;
    }

    long addCalendar(String name, int color) {
        final ContentValues values = new ContentValues();
        values.put("calendar_displayName", name);
        values.put("calendar_color", color);
        // The new calendar's id is read from the last segment of the URI that insert returns.
        return Long.parseLong(app.getContentResolver().insert(CalendarProviderStub.CALENDARS_URI, values)
                .getLastPathSegment());
    }

    long addEvent(long calendarId, String title, String location, long begin, long end, boolean allDay,
            String rrule) {
        final ContentValues values = new ContentValues();
        values.put("calendar_id", calendarId);
        values.put("title", title);
        values.put("eventLocation", location);
        values.put("dtstart", begin);
        values.put("dtend", end);
        // allDay is stored as 1 or 0; a null location or rrule is put as null.
        values.put("allDay", allDay ? 1 : 0);
        values.put("rrule", rrule);
        final Uri uri = app.getContentResolver().insert(CalendarProviderStub.EVENTS_URI, values);
        return Long.parseLong(uri.getLastPathSegment());
    }

    long addEvent(long calendarId, String title, long begin, long end) {
        return addEvent(calendarId, title, null, begin, end, false, null);
    }

    /** A home screen places the widget. */
    int addWidget(int id) {
        // Only binds the id to CalWidgetProvider in the shadow; nothing is drawn until the app
        // sends the widget an update.
        shadowOf(manager).bindAppWidgetId(id, new ComponentName(app, CalWidgetProvider.class));
        return id;
    }

    /** Places the widget and runs one import, as the refresh after its settings would. */
    int addWidgetAndImport(int id) throws Exception {
        addWidget(id);
        // Schedules an import with the argument 0, so runImport has an alarm to fire.
        CalendarUtils.scheduleImport(app, 0);
        runImport();
        return id;
    }

    SharedPreferences prefs(int widgetId) {
        // Each widget keeps its settings in its own file, named by package and widget id; the
        // tests see the app's settings only if this name matches the one the app uses.
        return app.getSharedPreferences(app.getPackageName() + "_prefs_" + widgetId, Context.MODE_PRIVATE);
    }

    /** The alarm clock fires the scheduled import. */
    void runImport() throws Exception {
        // Fires the next scheduled alarm's PendingIntent; with no import scheduled there is no
        // alarm, and this call fails. Idling lets the started service be recorded, and then
        // ImportService is built from that intent and only create is called on it.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        idle();
        Robolectric.buildService(ImportService.class, shadowOf(app).getNextStartedService()).create();
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    View widget(int id) {
        // The view Robolectric inflated from the RemoteViews last sent for this id.
        return shadowOf(manager).getViewFor(id);
    }

    String text(int widgetId, int viewId) {
        // Fails if the view is missing or is not a TextView.
        return ((TextView) widget(widgetId).findViewById(viewId)).getText().toString();
    }
}
