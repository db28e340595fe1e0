package com.welnenia.calendar;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import calendarprovider.CalendarProviderStub;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The host's part for the tests: the device calendar, the home screen and the alarm clock. */
final class TestCalendar {
    static final long MINUTE = 60000L;
    static final long HOUR = 60 * MINUTE;
    static final long DAY = 24 * HOUR;

    final Application app = RuntimeEnvironment.getApplication();
    final AppWidgetManager manager = AppWidgetManager.getInstance(app);
    final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

    TestCalendar() {
        Robolectric.setupContentProvider(CalendarProviderStub.class, CalendarProviderStub.AUTHORITY);
    }

    long addCalendar(String name, int color) {
        final ContentValues values = new ContentValues();
        values.put("calendar_displayName", name);
        values.put("calendar_color", color);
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
        shadowOf(manager).bindAppWidgetId(id, new ComponentName(app, CalWidgetProvider.class));
        return id;
    }

    /** Places the widget and runs one import, as the refresh after its settings would. */
    int addWidgetAndImport(int id) throws Exception {
        addWidget(id);
        CalendarUtils.scheduleImport(app, 0);
        runImport();
        return id;
    }

    SharedPreferences prefs(int widgetId) {
        return app.getSharedPreferences(app.getPackageName() + "_prefs_" + widgetId, Context.MODE_PRIVATE);
    }

    /** The alarm clock fires the scheduled import. */
    void runImport() throws Exception {
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildService(ImportService.class, shadowOf(app).getNextStartedService()).create();
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    View widget(int id) {
        return shadowOf(manager).getViewFor(id);
    }

    String text(int widgetId, int viewId) {
        return ((TextView) widget(widgetId).findViewById(viewId)).getText().toString();
    }
}
