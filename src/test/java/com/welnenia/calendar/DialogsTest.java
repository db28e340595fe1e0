/*
 * Drives the two dialogs a widget tap can open: the event dialog when the widget shows an event,
 * and the empty dialog when it shows none. Each test builds the device calendar through
 * TestCalendar, taps the widget's event area, and builds the activity from the intent that tap
 * started. Buttons and list items are then checked by the intents they start. The tests tap the
 * widget again to get a fresh dialog before each further list item.
 */
package com.welnenia.calendar;

import static com.welnenia.calendar.TestCalendar.HOUR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private final TestCalendar host = new TestCalendar();

    /** Taps the widget's event area and opens the activity that the tap starts. */
    private <T extends Activity> T tap(int widgetId, Class<T> type) {
        host.widget(widgetId).findViewById(R.id.LinearLayoutCalInfo).performClick();
        // Takes the intent the tap started on the application; a tap that starts nothing leaves
        // null, and the next line fails.
        final Intent intent = shadowOf(host.app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private Intent started(Activity activity) {
        // Each call removes the intent it returns, so two calls in a row see two different starts.
        return shadowOf(activity).getNextStartedActivity();
    }

    private int widget(String location) throws Exception {
        final long now = System.currentTimeMillis();
        final long home = host.addCalendar("Home", 0xFF3366CC);
        host.addEvent(home, "Dentist", location, now + HOUR, now + 2 * HOUR, false, null);
        // Widget 2 is placed and one import runs, so its event area shows Dentist, an hour from
        // now.
        return host.addWidgetAndImport(2);
    }

    @Test
    public void eventDialogShowsTheEventAndOpensCalendarMapAndShare() throws Exception {
        final int id = widget("Main Street 5");
        DialogEventActivity dialog = tap(id, DialogEventActivity.class);
        assertEquals("Dentist", ((TextView) dialog.findViewById(R.id.EventTitle)).getText().toString());
        // The colour bar takes the colour of the event's calendar.
        assertEquals(0xFF3366CC, ((ColorDrawable) dialog.findViewById(R.id.EventColorBar).getBackground()).getColor());
        // An event later today is labelled Today followed by its time.
        assertTrue(((TextView) dialog.findViewById(R.id.EventDayHour)).getText().toString().startsWith("Today @ "));
        assertEquals("Main Street 5", ((TextView) dialog.findViewById(R.id.EventLocation)).getText().toString());
        // With a location the list has three items, tested below in order: open in the calendar,
        // show on a map, and share.
        assertEquals(3, dialog.getListView().getCount());

        dialog.getListView().performItemClick(null, 0, 0);
        // Item 0 opens the event in the device calendar; 1 is the id of the only event added.
        assertEquals("content://com.android.calendar/events/1", started(dialog).getDataString());
        dialog = tap(id, DialogEventActivity.class);
        dialog.getListView().performItemClick(null, 1, 1);
        // The location is URL-encoded into the map query, so a space becomes %20.
        assertEquals("geo:0,0?q=Main%20Street%205", started(dialog).getDataString());
        dialog = tap(id, DialogEventActivity.class);
        dialog.getListView().performItemClick(null, 2, 2);
        // Sharing goes through a chooser, and the send intent it wraps carries text that includes
        // the location.
        final Intent share = started(dialog).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Where: Main Street 5"));

        dialog = tap(id, DialogEventActivity.class);
        dialog.findViewById(R.id.Button_Start_Calendar).performClick();
        // The three buttons are pressed on the same dialog: open the calendar at its time URI,
        // create a new event with ACTION_EDIT, and open this widget's settings, after which the
        // dialog is finishing.
        assertEquals("content://com.android.calendar/time", started(dialog).getDataString());
        dialog.findViewById(R.id.Button_New_Event).performClick();
        assertEquals(Intent.ACTION_EDIT, started(dialog).getAction());
        dialog.findViewById(R.id.Button_Settings).performClick();
        assertEquals(id, started(dialog).getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void eventDialogWithoutAddressHasNoMapAndDefaultActionActsAtOnce() throws Exception {
        final int id = widget(null);
        DialogEventActivity dialog = tap(id, DialogEventActivity.class);
        // Without a location the map item is left out, so share moves up to index 1.
        assertEquals(2, dialog.getListView().getCount());
        dialog.getListView().performItemClick(null, 1, 1);
        assertEquals(Intent.ACTION_CHOOSER, started(dialog).getAction());

        // The default action comes from this widget's own preferences and is changed between taps.
        // With "1" the dialog stays open; with "0" it finishes at once and opens the event as item
        // 0 does.
        host.prefs(id).edit().putString("default_action", "1").commit();
        dialog = tap(id, DialogEventActivity.class);
        assertFalse(dialog.isFinishing());
        host.prefs(id).edit().putString("default_action", "0").commit();
        dialog = tap(id, DialogEventActivity.class);
        assertTrue(dialog.isFinishing());
        assertEquals("content://com.android.calendar/events/1", started(dialog).getDataString());
    }

    @Test
    public void emptyDialogRefreshesTheWidget() throws Exception {
        final int id = host.addWidget(2);
        // Drawn before any event exists, so the widget shows its empty layout and the tap opens
        // the empty dialog.
        CalWidgetProvider.updateWidget(host.app, host.manager, id, ScrollDirection.FIRST);
        host.addEvent(host.addCalendar("Home", 0xFF3366CC), "Dentist", System.currentTimeMillis() + HOUR,
                System.currentTimeMillis() + 2 * HOUR);
        DialogEmptyActivity dialog = tap(id, DialogEmptyActivity.class);
        // Item 0 sets RESULT_OK and must also schedule an import, because runImport fires the next
        // scheduled alarm. That import then finds the event added after the empty drawing.
        dialog.getListView().performItemClick(null, 0, 0);
        host.idle();
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        host.runImport();
        assertEquals("Dentist", host.text(id, R.id.EventTitle));

        // A calendars filter of 9 matches no calendar added here, so the redraw shows the empty
        // layout again.
        host.prefs(id).edit().putString("calendars", "9").commit();
        CalWidgetProvider.updateWidget(host.app, host.manager, id, ScrollDirection.FIRST);
        dialog = tap(id, DialogEmptyActivity.class);
        dialog.findViewById(R.id.Button_Settings).performClick();
        assertEquals(id, started(dialog).getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
    }
}
