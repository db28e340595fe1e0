/*
 * Exercises the calendar widget under Robolectric against the in-memory calendar provider reached
 * through TestCalendar. Each test adds calendars and events relative to one captured clock value,
 * adds a widget (the "AndImport" variant also imports its events), and sets per-widget
 * preferences. It then either draws the widget directly through CalWidgetProvider.updateWidget or
 * clicks its views, and reads back the inflated views: texts, visibility, paint flags and arrow
 * drawables. Navigator tests skip the UI and walk EventNavigator over the same preferences. A
 * preference change takes effect only after the next draw or navigator construction.
 */
package com.welnenia.calendar;

import static com.welnenia.calendar.TestCalendar.DAY;
import static com.welnenia.calendar.TestCalendar.HOUR;
import static com.welnenia.calendar.TestCalendar.MINUTE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    /**
     * JUnit creates a new instance for each test method, so every test gets its own host and
     * starts with no calendars or widgets.
     */
    private final TestCalendar host = new TestCalendar();
    /**
     * Captured once so that all event times in a test are offsets from the same base, and relative
     * orderings such as "A before B" hold however long the test runs.
     */
    private final long now = System.currentTimeMillis();

    /**
     * Redraws directly without a broadcast. The direction is applied to the widget's current
     * position: FIRST resets it, NEXT and PREV step from it.
     */
    private void draw(int id, ScrollDirection direction) {
        CalWidgetProvider.updateWidget(host.app, host.manager, id, direction);
    }

    /**
     * Returns the resource id the ImageView's drawable was inflated from, read through
     * Robolectric's shadow, so it can be compared with R.drawable constants.
     */
    private int arrow(int id, int viewId) {
        return shadowOf(((ImageView) host.widget(id).findViewById(viewId)).getDrawable()).getCreatedFromResId();
    }

    private void click(int id, int viewId) {
        host.widget(id).findViewById(viewId).performClick();
        // Clicks go through pending intents and broadcasts, so the looper must be drained before
        // the redrawn views can be asserted.
        host.idle();
    }

    @Test
    public void drawsTheEventInEachSkin() throws Exception {
        final long home = host.addCalendar("Home", 0xFF3366CC);
        final long begin = now + MINUTE;
        host.addEvent(home, "Dentist", "Main Street 5", begin, begin + MINUTE, false, "FREQ=WEEKLY");
        host.addEvent(home, "Lunch", now + 3 * DAY, now + 3 * DAY + HOUR);
        final int id = host.addWidgetAndImport(4);
        final SimpleDateFormat time = new SimpleDateFormat("H:mm");
        final String when = "Today @ " + time.format(new Date(begin)) + " - " + time.format(new Date(begin + MINUTE));
        // Each index pairs a skin code with the previous and next arrow drawables expected for the
        // first event in that skin. Codes "1" and "2" expect the black and white sets, and "0"
        // expects white drawables with the on/off states swapped.
        final String[] skins = { "1", "2", "0" };
        final int[][] arrows = { { R.drawable.skin_black_left_off, R.drawable.skin_black_right_on },
                { R.drawable.skin_white_left_off, R.drawable.skin_white_right_on },
                { R.drawable.skin_white_left_on, R.drawable.skin_white_right_off } };
        // Redrawing with FIRST after each skin change is what makes the new skin's layout be
        // inflated. Every skin must show the same event data.
        for (int i = 0; i < skins.length; i++) {
            host.prefs(id).edit().putString("skin", skins[i]).commit();
            draw(id, ScrollDirection.FIRST);
            final View widget = host.widget(id);
            assertEquals("Dentist", host.text(id, R.id.EventTitle));
            assertEquals(0xFF3366CC, ((ColorDrawable) widget.findViewById(R.id.EventColorBar).getBackground()).getColor());
            assertEquals(when, host.text(id, R.id.EventDayHour));
            assertEquals("Main Street 5", host.text(id, R.id.EventLocation));
            assertEquals(View.VISIBLE, widget.findViewById(R.id.EventLocation).getVisibility());
            assertEquals(View.VISIBLE, widget.findViewById(R.id.EventRepeating).getVisibility());
            assertEquals(View.GONE, widget.findViewById(R.id.Button_Top).getVisibility());
            assertEquals(arrows[i][0], arrow(id, R.id.Button_Previous));
            assertEquals(arrows[i][1], arrow(id, R.id.Button_Next));
        }
        // Lunch lacks a location and a recurrence rule, so both rows that were visible for Dentist
        // must collapse to GONE.
        click(id, R.id.Button_Next);
        assertEquals("Lunch", host.text(id, R.id.EventTitle));
        assertEquals(View.GONE, host.widget(id).findViewById(R.id.EventLocation).getVisibility());
        assertEquals(View.GONE, host.widget(id).findViewById(R.id.EventRepeating).getVisibility());
    }

    @Test
    public void showsNoEventsInTheSkinsEmptyLayout() {
        final int id = host.addWidget(4);
        host.prefs(id).edit().putString("skin", "1").commit();
        draw(id, ScrollDirection.FIRST);
        assertEquals("No events", host.text(id, R.id.EventTitle));
        // The empty layout does not contain the arrow views, so findViewById returns null rather
        // than a hidden view.
        assertNull(host.widget(id).findViewById(R.id.Button_Next));
    }

    @Test
    public void strikesPastEventsWhenSetAndMarksInProgressAndAllDay() throws Exception {
        final long home = host.addCalendar("Home", 0xFF3366CC);
        host.addEvent(home, "Yesterday", now - DAY - HOUR, now - DAY);
        host.addEvent(home, "Running", now - MINUTE, now + 2 * HOUR);
        // Rounds now down to the start of its UTC day and adds five days. For example, now = 3.5
        // days in ms gives 3 days + 5 days = 8 days, so the all-day event spans whole UTC days
        // well after the other events.
        final long midnight = now - now % DAY + 5 * DAY;
        host.addEvent(home, "Holiday", null, midnight, midnight + DAY, true, null);
        final int id = host.addWidgetAndImport(4);
        // Past events are skipped by default, so the first event shown is the running one rather
        // than Yesterday.
        assertEquals("Running", host.text(id, R.id.EventTitle));
        assertTrue(host.text(id, R.id.EventDayHour).startsWith("In progress @ "));
        click(id, R.id.Button_Next);
        assertEquals("Holiday", host.text(id, R.id.EventTitle));
        assertTrue(host.text(id, R.id.EventDayHour).endsWith(" @ All day"));

        // Once past events may be scrolled, Yesterday lies before the first shown event and
        // becomes reachable with the previous arrow.
        host.prefs(id).edit().putBoolean("scroll_past_events", true).commit();
        draw(id, ScrollDirection.FIRST);
        assertEquals(R.drawable.skin_white_left_off, arrow(id, R.id.Button_Previous));
        click(id, R.id.Button_Previous);
        assertEquals("Yesterday", host.text(id, R.id.EventTitle));
        final TextView dayHour = (TextView) host.widget(id).findViewById(R.id.EventDayHour);
        assertTrue((dayHour.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);

        // scroll_past_events stays true, so FIRST followed by PREV again lands on Yesterday. The
        // strike-through flag must now be cleared on the redrawn view.
        host.prefs(id).edit().putBoolean("strike_past_events", false).commit();
        draw(id, ScrollDirection.FIRST);
        draw(id, ScrollDirection.PREV);
        assertEquals(0, ((TextView) host.widget(id).findViewById(R.id.EventDayHour)).getPaintFlags()
                & Paint.STRIKE_THRU_TEXT_FLAG);
    }

    @Test
    public void topAndBottomButtonsFollowTheirCodes() throws Exception {
        final long home = host.addCalendar("Home", 0xFF3366CC);
        host.addEvent(home, "A", now + HOUR, now + 2 * HOUR);
        host.addEvent(home, "B", now + 3 * HOUR, now + 4 * HOUR);
        final int id = host.addWidgetAndImport(4);
        final SharedPreferences prefs = host.prefs(id);
        // Top code "1" is expected to open the calendar app at a time URI, and bottom code "2" to
        // start an ACTION_EDIT activity. Each click's started activity is popped in turn.
        prefs.edit().putString("button_top", "1").putString("button_bottom", "2").commit();
        draw(id, ScrollDirection.FIRST);
        click(id, R.id.Button_Top);
        assertEquals("content://com.android.calendar/time", shadowOf(host.app).getNextStartedActivity().getDataString());
        click(id, R.id.Button_Bottom);
        assertEquals(Intent.ACTION_EDIT, shadowOf(host.app).getNextStartedActivity().getAction());

        // Code "-1" hides the bottom button, and top code "3" acts as a previous button. This is
        // checked by stepping to B with NEXT and clicking back to A.
        prefs.edit().putString("button_top", "3").putString("button_bottom", "-1").commit();
        draw(id, ScrollDirection.NEXT);
        assertEquals("B", host.text(id, R.id.EventTitle));
        assertEquals(View.GONE, host.widget(id).findViewById(R.id.Button_Bottom).getVisibility());
        click(id, R.id.Button_Top);
        assertEquals("A", host.text(id, R.id.EventTitle));
    }

    @Test
    public void arrowsScrollThroughTheEvents() throws Exception {
        final long work = host.addCalendar("Work", 0xFF3366CC);
        host.addEvent(work, "A", now + HOUR, now + 2 * HOUR);
        host.addEvent(work, "B", now + 2 * HOUR, now + 3 * HOUR);
        host.addEvent(work, "C", now + 3 * HOUR, now + 4 * HOUR);
        // Three events fit on a widget of this size, so the arrows step through A, B and C one at
        // a time.
        final int id = host.addWidgetAndImport(3);
        assertEquals("A", host.text(id, R.id.EventTitle));
        click(id, R.id.Button_Next);
        assertEquals("B", host.text(id, R.id.EventTitle));
        assertEquals(R.drawable.skin_white_left_off, arrow(id, R.id.Button_Previous));
        click(id, R.id.Button_Next);
        assertEquals("C", host.text(id, R.id.EventTitle));
        assertEquals(R.drawable.skin_white_right_on, arrow(id, R.id.Button_Next));
        click(id, R.id.Button_Previous);
        assertEquals("B", host.text(id, R.id.EventTitle));
    }

    private List<String> reachable(SharedPreferences prefs) {
        final EventNavigator navigator = new EventNavigator(host.app, prefs);
        final List<String> titles = new ArrayList<String>();
        // The walk must start with getNextEventAfter, and getNextEvent then continues from the
        // navigator's position. A null result ends the list, so an empty selection gives an empty
        // list.
        for (CalendarEvent e = navigator.getNextEventAfter(0L, 0L); e != null; e = navigator.getNextEvent()) {
            titles.add(e.getTitle());
        }
        return titles;
    }

    @Test
    public void navigatorFiltersChangeWhichEventsAreReached() throws Exception {
        final long home = host.addCalendar("Home", 0xFF3366CC);
        final long away = host.addCalendar("Away", 0xFFCC3333);
        host.addEvent(home, "Old", now - 2 * DAY, now - 2 * DAY + HOUR);
        host.addEvent(home, "Running", now - MINUTE, now + HOUR);
        host.addEvent(home, "Holiday", null, now - now % DAY + 2 * DAY, now - now % DAY + 3 * DAY, true, null);
        host.addEvent(home, "Dentist", now + 3 * DAY, now + 3 * DAY + HOUR);
        host.addEvent(away, "Flight", now + 4 * DAY, now + 4 * DAY + HOUR);
        final int id = host.addWidgetAndImport(8);
        final SharedPreferences prefs = host.prefs(id);
        final List<String> all = reachable(prefs);
        // The walk must leave no cursor open once the navigator has returned null.
        assertEquals(0, host.openCursors());
        // Five events exist, but Old ended two days ago and past events are off by default,
        // leaving Running, Holiday, Dentist and Flight.
        assertEquals(4, all.size());
        assertFalse(all.contains("Old"));

        // With all_days true, the all-day Holiday is no longer reached.
        prefs.edit().putBoolean("all_days", true).commit();
        assertFalse(reachable(prefs).contains("Holiday"));
        // The calendars preference holds calendar ids as text. Selecting only the Away id leaves
        // just its one event.
        prefs.edit().putBoolean("all_days", false).putString("calendars", String.valueOf(away)).commit();
        assertEquals("[Flight]", reachable(prefs).toString());
        // "##ALL##" selects every calendar again, and turning events_in_progress off drops the
        // event that started a minute ago.
        prefs.edit().putString("calendars", "##ALL##").putBoolean("events_in_progress", false).commit();
        assertFalse(reachable(prefs).contains("Running"));

        prefs.edit().putBoolean("events_in_progress", true).commit();
        // Without scroll_past_events the first reached event has nothing before it. With it on,
        // Old precedes the first event, so hasPrevious turns true.
        assertFalse(new EventNavigator(host.app, prefs).getNextEventAfter(0L, 0L).hasPrevious());
        prefs.edit().putBoolean("scroll_past_events", true).commit();
        assertTrue(new EventNavigator(host.app, prefs).getNextEventAfter(0L, 0L).hasPrevious());
    }

    @Test
    public void lifecycleStartsAndStopsUpdatesAndRefreshRedrawsOrImports() throws Exception {
        final CalWidgetProvider provider = new CalWidgetProvider();
        provider.onEnabled(host.app);
        // Enabling the first widget starts UpdateService and disabling the last stops it. Both are
        // read from Robolectric's queues of started and stopped services.
        assertEquals(UpdateService.class.getName(), shadowOf(host.app).getNextStartedService().getComponent().getClassName());
        provider.onDisabled(host.app);
        assertEquals(UpdateService.class.getName(), shadowOf(host.app).getNextStoppedService().getComponent().getClassName());

        // With update_service off in the default preferences, onUpdate must draw the widget
        // without starting the service.
        PreferenceManager.getDefaultSharedPreferences(host.app).edit().putBoolean("update_service", false).commit();
        final int id = host.addWidget(9);
        provider.onUpdate(host.app, host.manager, new int[] { id });
        assertNull(shadowOf(host.app).getNextStartedService());
        assertEquals("No events", host.text(id, R.id.EventTitle));

        host.addEvent(host.addCalendar("Home", 0xFF3366CC), "A", now + HOUR, now + 2 * HOUR);
        // The event was added after the widget drew "No events". The refresh broadcast alone does
        // not show it, and A appears only after the import runs.
        host.app.sendBroadcast(CalendarUtils.createRefreshIntent(host.app, id));
        host.idle();
        host.runImport();
        assertEquals("A", host.text(id, R.id.EventTitle));
        host.prefs(id).edit().putString("skin", "1").commit();
        // This second refresh only redraws, picking up the black skin. With a single event, the
        // next arrow is expected as skin_black_right_off.
        host.app.sendBroadcast(CalendarUtils.createRefreshIntent(host.app, id));
        host.idle();
        assertEquals(R.drawable.skin_black_right_off, arrow(id, R.id.Button_Next));
        // Neither path may leave an alarm scheduled, and every cursor opened along the way must be
        // closed.
        assertTrue(shadowOf(host.alarms).getScheduledAlarms().isEmpty());
        assertEquals(0, host.openCursors());
    }
}
