/*
 * Shows the dialog that opens when a widget with no event is tapped. It reads the widget id from
 * the launching intent and closes itself if the id is missing. Its three buttons open the
 * calendar, the new-event editor or the settings for that widget. The list below comes from a
 * string array, and its first row sends an ACTION_REFRESH broadcast to CalWidgetProvider for the
 * widget. Any list tap, and any pause, closes the dialog.
 */
package com.welnenia.calendar;

import android.app.ListActivity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class DialogEmptyActivity extends ListActivity implements View.OnClickListener {
    /**
     * This stays INVALID_APPWIDGET_ID until onCreate reads the extra. The settings and refresh
     * intents forward it.
     */
    private int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.Button_Start_Calendar:
            startActivity(CalendarUtils.createTimeIntent());
            break;
        case R.id.Button_New_Event:
            startActivity(CalendarUtils.createEditEventIntent());
            break;
        case R.id.Button_Settings:
            // The settings screen needs the widget id to edit the right preferences file. The
            // dialog finishes after the launch so it does not remain behind the settings screen.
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
        // A dialog without a widget id has no instance to refresh or configure.
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_empty);

        findViewById(R.id.Button_Settings).setOnClickListener(this);
        findViewById(R.id.Button_New_Event).setOnClickListener(this);
        findViewById(R.id.Button_Start_Calendar).setOnClickListener(this);

        List<DialogItem> items = new ArrayList<DialogItem>();
        // The row order follows R.array.empty_options, and onListItemClick treats row 0 as
        // refresh.
        String[] actions = getResources().getStringArray(R.array.empty_options);
        for (int i = 0; i < actions.length; i++) {
            items.add(new DialogItem(actions[i]));
        }

        DialogItemAdapter adapter = new DialogItemAdapter(this, items);
        getListView().setAdapter(adapter);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        switch (position) {
        case 0:
            // The broadcast matches the format onReceive expects: the widget id plus the command
            // under the ACTION_VIEW key. A non-empty database redraws the widget, and an empty one
            // schedules an import.
            Intent clientIntent = new Intent(this, CalWidgetProvider.class);
            // pass ID of the widget
            clientIntent.setAction("action" + System.currentTimeMillis());
            clientIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            clientIntent.putExtra(Intent.ACTION_VIEW, "com.welnenia.calendar.ACTION_REFRESH");
            sendBroadcast(clientIntent);
            Intent result = new Intent();
            result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            // The result carries the widget id back to any caller waiting for a result.
            setResult(RESULT_OK, result);
        }
        // Every row closes the dialog, including rows with no case in the switch.
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Launching the calendar or the editor pauses this activity, so the dialog is gone by the
        // time the user returns.
        finish(); // always finish when nothing to show
    }
}
