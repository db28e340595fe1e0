/*
 * Saves the update-service checkbox when its dialog is cancelled, then starts or stops background
 * updates to match. It uses the same logic as PositiveClickListener, so cancelling stores the
 * choice just as OK does.
 */
package com.welnenia.calendar;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.CheckBox;

final class CancelClickListener implements DialogInterface.OnCancelListener {

    private final SharedPreferences prefs;
    private final CheckBox checkBox;
    private SettingsActivity activity;

    CancelClickListener(SettingsActivity activity, final SharedPreferences prefs, final CheckBox checkBox) {
        this.activity = activity;
        this.prefs = prefs;
        this.checkBox = checkBox;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        final boolean isChecked = checkBox.isChecked();
        // commit() writes synchronously, so the new value is stored before startUpdates or
        // stopUpdates runs.
        prefs.edit().putBoolean(activity.getString(R.string.settings_update_service), isChecked).commit();
        if (isChecked) {
            CalendarUtils.startUpdates(activity, prefs);
        } else {
            CalendarUtils.stopUpdates(activity);
        }
    }
}
