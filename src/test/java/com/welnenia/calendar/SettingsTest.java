/*
 * Drives SettingsActivity both as a home screen's configure step and as a preference screen. The
 * tests open it for a widget id, press preference rows by their list position, and press the OK
 * button. They then check the result, the stored per-widget and default preferences, and what
 * TestCalendar's widget shows afterwards.
 */
package com.welnenia.calendar;

import static com.welnenia.calendar.TestCalendar.HOUR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.CheckBox;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    // Positions of the entries in res/xml/settings.xml
    private static final int CALENDARS = 11;
    /**
     * These positions must follow the order of the settings XML; a row added before them shifts
     * every one of them.
     */
    private static final int UPDATE_SERVICE = 12;
    private static final int TUTORIAL = 13;

    private final TestCalendar host = new TestCalendar();

    private SettingsActivity open(int widgetId) {
        final Intent intent = new Intent(host.app, SettingsActivity.class);
        // Without the extra, the activity has no widget to configure.
        if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        }
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    private void click(SettingsActivity activity, int position) {
        // Simulates a tap on the row at that position, then drains the looper so the dialogs and
        // started intents are in place.
        activity.getPreferenceScreen().onItemClick(activity.getListView(), null, position, 0);
        host.idle();
    }

    @Test
    public void configuresOneWidgetAndReturnsItsId() throws Exception {
        final long home = host.addCalendar("Home", 0xFF3366CC);
        host.addCalendar("Away", 0xFFCC3333);
        host.addEvent(home, "Dentist", System.currentTimeMillis() + HOUR, System.currentTimeMillis() + 2 * HOUR);
        final int id = host.addWidgetAndImport(5);

        // Opened with no widget id, the screen finishes at once.
        assertTrue(open(AppWidgetManager.INVALID_APPWIDGET_ID).isFinishing());

        final SettingsActivity activity = open(id);
        // Opening the screen stores the default skin "0" for this widget.
        assertEquals("0", host.prefs(id).getString("skin", null));
        final ListPreferenceMultiSelect calendars = (ListPreferenceMultiSelect) activity.findPreference("calendars");
        // Calendar entries are listed by name, so Away comes before Home.
        assertEquals(Arrays.asList("Away", "Home"), Arrays.asList(calendars.getEntries()));
        // Every cursor handed out while the lists were filled has been closed.
        assertEquals(0, host.openCursors());
        assertEquals(Intent.ACTION_SEND, activity.findPreference("feedback").getIntent().getAction());
        assertEquals("market://details?id=com.welnenia.calendar",
                activity.findPreference("market_page").getIntent().getDataString());
        click(activity, TUTORIAL);
        assertEquals(TutorialActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.ButtonOk).performClick();
        host.idle();
        // OK returns RESULT_OK with the widget id, as a home screen expects, and the widget is
        // redrawn showing the next event.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(id, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertEquals("Dentist", host.text(id, R.id.EventTitle));

        final SettingsActivity back = open(id);
        // Back also ends the screen with RESULT_OK rather than a cancel.
        back.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(back.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(back).getResultCode());
    }

    @Test
    public void updateServiceDialogStoresTheFlagAndStopsUpdates() {
        final SettingsActivity activity = open(host.addWidget(5));
        click(activity, UPDATE_SERVICE);
        final AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        final CheckBox box = (CheckBox) dialog.findViewById(R.id.checkBoxService);
        // The update service starts ticked. Unticking it and confirming writes false to the
        // default preferences, not to the widget's own, and stops UpdateService.
        assertTrue(box.isChecked());
        box.setChecked(false);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.idle();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(host.app).getBoolean("update_service", true));
        assertEquals(UpdateService.class.getName(),
                shadowOf(host.app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void chosenCalendarIsTheOnlyOneTheWidgetShows() throws Exception {
        final long home = host.addCalendar("Home", 0xFF3366CC);
        final long away = host.addCalendar("Away", 0xFFCC3333);
        final long now = System.currentTimeMillis();
        host.addEvent(home, "Dentist", now + HOUR, now + 2 * HOUR);
        host.addEvent(away, "Flight", now + 3 * HOUR, now + 4 * HOUR);
        final int id = host.addWidgetAndImport(6);

        final SettingsActivity activity = open(id);
        click(activity, CALENDARS);
        final AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Only Away is ticked, so the stored value is its id alone with no separator.
        shadowOf(dialog).clickOnItem(0); // "Away", sorted by name
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.idle();
        assertEquals(String.valueOf(away), host.prefs(id).getString("calendars", null));
        activity.findViewById(R.id.ButtonOk).performClick();
        host.idle();
        // After OK the widget shows Flight, the Away event three hours out, instead of Home's
        // earlier Dentist.
        assertEquals("Flight", host.text(id, R.id.EventTitle));
    }
}
