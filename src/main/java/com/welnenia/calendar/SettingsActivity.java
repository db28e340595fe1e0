/*
 * The configuration screen for one widget reads the widget id from the launching intent and binds
 * the preference screen to that widget's own preferences file. It also attaches intents to the
 * link entries and fills the calendar list from CalendarUtils.getCalendars. The update-service
 * entry opens dialog 1, whose listeners write to the default preferences instead. Leaving by OK or
 * back goes through finishWithRefresh, which broadcasts a refresh to CalWidgetProvider and returns
 * RESULT_OK.
 */
package com.welnenia.calendar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

/**
 * The Activity for configuring a single widget.
 */
public class SettingsActivity extends PreferenceActivity implements Preference.OnPreferenceClickListener {

    /**
     * This stays INVALID_APPWIDGET_ID when the intent has no extras or no id, and then onCreate
     * calls finish.
     */
    private int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    final void finishWithRefresh() {
        final Intent refreshIntent = new Intent(this, CalWidgetProvider.class);
        // The action holds the current time, so each refresh broadcast carries a distinct action
        // string; the refresh marker itself travels in the ACTION_VIEW extra.
        refreshIntent.setAction("action" + System.currentTimeMillis());
        refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        refreshIntent.putExtra(Intent.ACTION_VIEW, "com.welnenia.calendar.ACTION_REFRESH");
        sendBroadcast(refreshIntent);

        final Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // Returning RESULT_OK with the widget id tells the host that configuration is complete, so
        // the widget is kept.
        setResult(RESULT_OK, resultValue);
        finish();
    }

    @Override
    @SuppressWarnings( { "deprecation" })
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is set first so that any exit before finishWithRefresh reports a cancel, which
        // makes the host drop a newly placed widget.
        setResult(RESULT_CANCELED); // default response to cancelled

        // Find the widget id from the intent.
        final Intent intent = getIntent();
        final Bundle extras = intent.getExtras();
        if (extras != null) {
            widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // If they gave us an intent without the widget id, just bail.
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }

        setContentView(R.layout.settings);

        // This must run before addPreferencesFromResource, so the preferences are read from and
        // saved to this widget's file; for widget 42 that is the package name plus _prefs_42.
        // ImportService opens the same name to find the skin.
        getPreferenceManager().setSharedPreferencesName(getPackageName() + "_prefs_" + widgetId);
        addPreferencesFromResource(R.xml.settings);

        final Button okButton = findViewById(R.id.ButtonOk);
        okButton.setOnClickListener(new OkClickListener(this));

        // Set the Intents for some of the menu items.
        getPreferenceManager().findPreference(getResources().getString(R.string.settings_feedback))
                .setIntent(CalendarUtils.createFeedbackIntent(this));
        getPreferenceManager().findPreference(getResources().getString(R.string.settings_share_link))
                .setIntent(CalendarUtils.createShareIntent(this));
        getPreferenceManager().findPreference(getResources().getString(R.string.settings_facebook))
                .setIntent(CalendarUtils.createFacebookIntent());
        getPreferenceManager().findPreference(getResources().getString(R.string.settings_market_page))
                .setIntent(CalendarUtils.createRateIntent());
        getPreferenceManager().findPreference(getResources().getString(R.string.settings_tutorial))
                .setIntent(new Intent(this, TutorialActivity.class));
        getPreferenceManager().findPreference(getResources().getString(R.string.settings_appaware))
                .setIntent(CalendarUtils.createAppawareIntent(this));
        getPreferenceManager().findPreference(getResources().getString(R.string.settings_website))
                .setIntent(CalendarUtils.createWebsiteIntent());
        // Only this entry gets a click listener; the other entries open their attached intents.
        getPreferenceManager().findPreference(getResources().getString(R.string.settings_update_service))
                .setOnPreferenceClickListener(this);

        // Set up the dynamic entries for calendars
        final ChoiceList choiceList = CalendarUtils.getCalendars(this);
        final ListPreferenceMultiSelect calendars = (ListPreferenceMultiSelect) getPreferenceManager().findPreference(getResources().getString(
                R.string.settings_calendars));
        // The user sees the labels, but the keys are what gets stored, and EventNavigator joins
        // the stored keys into a calendar_id IN list.
        calendars.setEntries(choiceList.getValues());
        calendars.setEntryValues(choiceList.getKeys());
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 1: {

                final LayoutInflater layoutInflater = LayoutInflater.from(this);
                final View checkBoxLayout = layoutInflater.inflate(R.layout.dialog_settings_service, null);
                final View titleCheckBoxLayout = layoutInflater.inflate(R.layout.dialog_settings_service_title, null);

                final CheckBox checkBox = checkBoxLayout.findViewById(R.id.checkBoxService);

                final float density = getResources().getDisplayMetrics().density;
                // Converts 10 dp to pixels with rounding: at density 1.5, 10 × 1.5 + 0.5 = 15.5,
                // which truncates to 15 px.
                final int tenDpToPx = (int) ((10f * density) + 0.5f);
                checkBox.setPadding(tenDpToPx + checkBox.getPaddingLeft(), checkBox.getPaddingTop(), checkBox
                        .getPaddingRight(), checkBox.getPaddingBottom());

                // The dialog uses the default preferences file, not the per-widget one, so all
                // widgets share this setting. Its default of true matches the one in
                // UpdateService.
                final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                final boolean serviceChecked = prefs.getBoolean(getString(R.string.settings_update_service), true);
                checkBox.setChecked(serviceChecked);

                dialog = new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setCustomTitle(titleCheckBoxLayout)
                        .setView(checkBoxLayout)
                        .setOnCancelListener(new CancelClickListener(this, prefs, checkBox))
                        .setPositiveButton(R.string.button_ok, new PositiveClickListener(this, prefs, checkBox))
                        .create();

                break;
            }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed and handled like OK, so it also sends the refresh and returns
            // RESULT_OK rather than a cancel.
            finishWithRefresh();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public boolean onPreferenceClick(final Preference preference) {
        final String updateService = getString(R.string.settings_update_service);
        if (preference.getKey().equals(updateService)) {
            showDialog(1);
        } else {
            // Returning false for other keys lets the default handling run, which starts the
            // intent attached to that entry.
            return false;
        }
        return true;
    }

}
