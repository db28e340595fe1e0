/*
 * Shows the dialog for the event on a tapped widget, built entirely from the extras that
 * CalWidgetProvider puts on the intent. The widget's stored default action decides whether the
 * dialog appears at all. Actions 0, 2, 3 and 4 always launch their target and finish, and action 1
 * does so only when the event has an address. Otherwise the dialog shows the title, time and
 * location and offers a list of calendar, map and share rows. The map row is left out when there
 * is no address, so onListItemClick shifts the tapped positions to keep them aligned with the
 * actions.
 */
package com.welnenia.calendar;

import android.app.ListActivity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DialogEventActivity extends ListActivity implements View.OnClickListener {
    /**
     * The widget id is read in onCreate and is used both to find the prefs file and to open the
     * widget's settings.
     */
    private int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * The event location comes from the extras, and null or whitespace means no address. It
     * decides whether the map row and the location line appear.
     */
    private String address = null;
    /**
     * These are the per-widget prefs, loaded in onCreate before the default action runs or
     * anything is formatted. shareEvent relies on them.
     */
    private SharedPreferences prefs;

    /**
     * Sends the event as plain text through the system chooser. The title doubles as the subject,
     * and the body lists the title, then when, then where.
     */
    private void shareEvent() {
        Intent i = new Intent(android.content.Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(android.content.Intent.EXTRA_SUBJECT, getIntent().getStringExtra(
                "com.welnenia.calendar.EXTRA_TITLE"));
        String text = getString(R.string.title) + ": "
                + getIntent().getStringExtra("com.welnenia.calendar.EXTRA_TITLE") + "\n";
        Date begin = new Date(getIntent().getLongExtra("com.welnenia.calendar.EXTRA_BEGIN", 0));
        Date end = new Date(getIntent().getLongExtra("com.welnenia.calendar.EXTRA_END", 0));
        boolean allDay = getIntent().getBooleanExtra("com.welnenia.calendar.EXTRA_ALL_DAY", false);
        // Both formatting flags are passed as false, so the shared date ignores the today/tomorrow
        // setting and the in-progress state used on screen.
        text += getString(R.string.when) + ": " + CalendarUtils.formatDate(this, prefs, begin, false, false)
                + " @ " + CalendarUtils.formatTimeRange(this, prefs, begin, end, allDay) + "\n";
        // The "where" line is added only for a non-blank address, matching the visibility rule
        // used elsewhere.
        if (address != null && !address.trim().equals("")) {
            text += getString(R.string.where) + ": " + address + "\n";
        }
        i.putExtra(android.content.Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(i, getString(R.string.dialog_title_share)));
    }

    /**
     * Uses the geo URI form "geo:0,0?q=<query>" to search for a place by text. Uri.encode escapes
     * spaces and reserved characters in the address.
     */
    private void openMap(String address) {
        startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("geo:0,0?q="
                + Uri.encode(address))));
    }

    private void openCalendar() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Builds the event URI by appending the event id as a path segment. A missing id falls
        // back to 0.
        intent.setData(Uri.parse(CalendarUtils.getEventsUri().toString() + "/"
                + getIntent().getIntExtra("com.welnenia.calendar.EXTRA_ID", 0)));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        // The calendar app reads beginTime and endTime as millisecond extras to pick the
        // occurrence. Both fall back to 0 when missing.
        intent.putExtra("beginTime", getIntent().getLongExtra("com.welnenia.calendar.EXTRA_BEGIN", 0));
        intent.putExtra("endTime", getIntent().getLongExtra("com.welnenia.calendar.EXTRA_END", 0));
        startActivity(intent);

    }

    @Override
    public void onClick(View v) {
        // The buttons work the same way as in DialogEmptyActivity. Only the settings button closes
        // the dialog.
        switch (v.getId()) {
        case R.id.Button_Start_Calendar:
            startActivity(CalendarUtils.createTimeIntent());
            break;
        case R.id.Button_New_Event:
            startActivity(CalendarUtils.createEditEventIntent());
            break;
        case R.id.Button_Settings:
            Intent settingsIntent = new Intent(this, SettingsActivity.class);
            // pass ID of the widget
            settingsIntent.setAction("action" + System.currentTimeMillis());
            settingsIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            settingsIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivity(settingsIntent);
            finish();
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // obtain widgetID from intent
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }
        // This is the same name CalWidgetProvider builds, so the default action and the display
        // settings come from that widget's own file.
        String prefsName = getPackageName() + "_prefs_" + widgetId;
        prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
        // The value is stored as a string and must parse as an integer. The unset default "-1"
        // matches no case, so the dialog is shown.
        int action = Integer.parseInt(prefs.getString(getString(R.string.settings_default_action),
                "-1"));
        address = getIntent().getStringExtra("com.welnenia.calendar.EXTRA_ADDRESS");
        switch (action) {
        case 0:
            openCalendar();
            finish();
            break;
        case 1:
            // Without an address the map action cannot run, so the dialog stays open and the user
            // can choose something else.
            if (address != null && !address.trim().equals("")) {
                openMap(address);
                finish();
            }
            break;
        case 2:
            shareEvent();
            finish();
            break;
        case 3:
            startActivity(CalendarUtils.createEditEventIntent());
            finish();
            break;
        case 4:
            startActivity(CalendarUtils.createTimeIntent());
            finish();
            break;
        }

        // This point is reached when no default action finished the activity. The case-1 path with
        // no address also reaches it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_event);

        findViewById(R.id.Button_Settings).setOnClickListener(this);
        findViewById(R.id.Button_New_Event).setOnClickListener(this);
        findViewById(R.id.Button_Start_Calendar).setOnClickListener(this);

        List<DialogItem> items = new ArrayList<DialogItem>();
        String[] actions = getResources().getStringArray(R.array.event_options);
        for (int i = 0; i < actions.length; i++) {
            // Row 1 of R.array.event_options is the map row. It also carries the address as a
            // second line, and it is dropped when the address is blank.
            if (i == 1) {
                if (address != null && !address.trim().equals("")) {
                    items.add(new DialogItem(actions[i], getIntent().getStringExtra(
                            "com.welnenia.calendar.EXTRA_ADDRESS")));
                }
            } else {
                items.add(new DialogItem(actions[i]));
            }
        }

        DialogItemAdapter adapter = new DialogItemAdapter(this, items);
        getListView().setAdapter(adapter);

        ((TextView) findViewById(R.id.EventTitle)).setText(getIntent().getStringExtra(
                "com.welnenia.calendar.EXTRA_TITLE"));
        ((TextView) findViewById(R.id.EventColorBar)).setBackgroundColor(getIntent()
                .getIntExtra("com.welnenia.calendar.EXTRA_COLOR", 0xFF8A8A8A));
        Date begin = new Date(getIntent().getLongExtra("com.welnenia.calendar.EXTRA_BEGIN", 0));
        Date end = new Date(getIntent().getLongExtra("com.welnenia.calendar.EXTRA_END", 0));
        boolean allDay = getIntent().getBooleanExtra("com.welnenia.calendar.EXTRA_ALL_DAY", false);
        boolean inProgress = getIntent().getBooleanExtra("com.welnenia.calendar.EXTRA_IN_PROGRESS", false);
        boolean todayTomorrow = prefs.getBoolean(getString(R.string.settings_today_tomorrow), true); // true by default
        boolean strike = prefs.getBoolean(getString(R.string.settings_strike_past_events), true);
        String text = CalendarUtils.formatDate(this, prefs, begin, todayTomorrow, inProgress) + " @ "
                + CalendarUtils.formatTimeRange(this, prefs, begin, end, allDay);
        TextView tview = findViewById(R.id.EventDayHour);
        tview.setText(text);
        // Pastness is computed here from the end time compared with now, rather than passed in.
        // The strike flag is ORed onto the existing flags.
        if (end.getTime() < System.currentTimeMillis() && strike) {
            tview.setPaintFlags(tview.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
        // A blank location hides the view entirely, as on the widget.
        if (address != null && !address.trim().equals("")) {
            ((TextView) findViewById(R.id.EventLocation)).setText(address);
        } else {
            ((TextView) findViewById(R.id.EventLocation)).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int p, long id) {
        super.onListItemClick(l, v, p, id);
        // again consider situation if there was no address
        int position = p;
        // With no address the map row is missing, so every row after the first shifts up by one.
        // For example, a tap on p = 1 becomes position 2, which is share.
        if (p != 0) {
            if (address == null || address.trim().equals("")) {
                position = p + 1;
            }
        }
        // Position 0 opens the calendar, 1 opens the map, and 2 shares. Any other position does
        // nothing but close the dialog.
        switch (position) {
        case 0:
            openCalendar();
            break;
        case 1:
            if (address != null && !address.trim().equals("")) {
                openMap(address);
            }
            break;
        case 2:
            shareEvent();
            break;
        }
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closing on pause keeps this launch-only dialog from coming back after the calendar, map
        // or share target is left.
        finish(); // always finish when nothing to show
    }
}
