package com.welnenia.calendar;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import calendarprovider.CalendarProviderStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host, Robolectric, doing only the host's part: the device's calendar (the
 * stand-in from stubs/), the launcher, the home screen that adds a widget and the alarm clock.
 * Run it with: mvn -q test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(CalendarProviderStub.class, CalendarProviderStub.AUTHORITY);
        final ContentResolver resolver = app.getContentResolver();
        final ContentValues calendar = new ContentValues();
        calendar.put("calendar_displayName", "Home");
        calendar.put("calendar_color", 0xFF3366CC);
        resolver.insert(CalendarProviderStub.CALENDARS_URI, calendar);
        final long hour = 3600000L;
        final long now = System.currentTimeMillis();
        addEvent(resolver, "Dentist", "Main Street 5", now + 2 * hour);
        addEvent(resolver, "Team lunch", null, now + 26 * hour);

        // The launcher opens the app.
        Robolectric.buildActivity(MainActivity.class).setup();

        // The home screen adds a widget and opens its configure screen, where OK is pressed.
        final AppWidgetManager manager = AppWidgetManager.getInstance(app);
        final int widgetId = 1;
        shadowOf(manager).bindAppWidgetId(widgetId, new ComponentName(app, CalWidgetProvider.class));
        final Intent configure = new Intent(app, SettingsActivity.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        final SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, configure).setup().get();
        settings.findViewById(R.id.ButtonOk).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The alarm clock fires the import.
        final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        Robolectric.buildService(ImportService.class, shadowOf(app).getNextStartedService()).create();

        final View widget = shadowOf(manager).getViewFor(widgetId);
        System.out.println("Widget " + widgetId + " shows:");
        for (int id : new int[] { R.id.EventTitle, R.id.EventDayHour, R.id.EventLocation }) {
            final TextView text = (TextView) widget.findViewById(id);
            if (text != null && text.getVisibility() == View.VISIBLE) {
                System.out.println("  " + text.getText());
            }
        }
    }

    private static void addEvent(ContentResolver resolver, String title, String location, long begin) {
        final ContentValues event = new ContentValues();
        event.put("calendar_id", 1);
        event.put("title", title);
        event.put("eventLocation", location);
        event.put("dtstart", begin);
        event.put("dtend", begin + 3600000L);
        resolver.insert(CalendarProviderStub.EVENTS_URI, event);
    }
}
