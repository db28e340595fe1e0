/*
 * Runs the app once from start to finish under Robolectric and prints what the widget ends up
 * showing. A TestCalendar plays the device: it gets one calendar with two events, then the main
 * activity starts, a widget is placed and confirmed in SettingsActivity, and the scheduled import
 * is fired by hand. The order matters. runImport fires an import that the earlier steps must
 * already have scheduled, and the widget's views exist only once that import has drawn them.
 */
package com.welnenia.calendar;

import static com.welnenia.calendar.TestCalendar.DAY;
import static com.welnenia.calendar.TestCalendar.HOUR;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host, Robolectric, doing only the host's part (TestCalendar): the device's
 * calendar (the stand-in from stubs/), the launcher, the home screen that adds a widget and the
 * alarm clock.
 * Run it with: mvn -q test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        // Building the host clears its cursor list and registers both providers, so it has to come
        // before any insert or activity.
        final TestCalendar host = new TestCalendar();
        final long home = host.addCalendar("Home", 0xFF3366CC);
        final long now = System.currentTimeMillis();
        // Dentist starts two hours from now, earlier than Team lunch a day later, which uses the
        // short addEvent with no location.
        host.addEvent(home, "Dentist", "Main Street 5", now + 2 * HOUR, now + 3 * HOUR, false, null);
        host.addEvent(home, "Team lunch", now + DAY, now + DAY + HOUR);

        // The launcher opens the app.
        Robolectric.buildActivity(MainActivity.class).setup();

        // The home screen adds a widget and opens its configure screen, where OK is pressed.
        final int widgetId = host.addWidget(1);
        // Only the widget id extra is set, and it tells SettingsActivity which widget to
        // configure.
        final Intent configure = new Intent(host.app, SettingsActivity.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        Robolectric.buildActivity(SettingsActivity.class, configure).setup().get()
                .findViewById(R.id.ButtonOk).performClick();
        // Drains the main looper so the work the OK press posted runs before the alarm is fired.
        host.idle();

        // The alarm clock fires the import.
        host.runImport();

        System.out.println("Widget " + widgetId + " shows:");
        // Prints only the views that exist in the drawn layout and are visible. findViewById gives
        // null for an id the layout lacks, and the null check skips it.
        for (int id : new int[] { R.id.EventTitle, R.id.EventDayHour, R.id.EventLocation }) {
            final TextView text = (TextView) host.widget(widgetId).findViewById(id);
            if (text != null && text.getVisibility() == View.VISIBLE) {
                System.out.println("  " + text.getText());
            }
        }
    }
}
