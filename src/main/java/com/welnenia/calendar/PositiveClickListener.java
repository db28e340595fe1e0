/*
 * Handles the OK button of the update-service dialog: it commits the checkbox state to the given
 * preferences and starts or stops background updates to match. It uses the same logic as
 * CancelClickListener, so OK and cancel store the choice alike.
 */
package com.welnenia.calendar;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.CheckBox;

final class PositiveClickListener implements DialogInterface.OnClickListener {

    private final SharedPreferences prefs;
    private final CheckBox checkBox;
    private SettingsActivity activity;

    PositiveClickListener(SettingsActivity activity, final SharedPreferences prefs, final CheckBox checkBox) {
        this.activity = activity;
        this.prefs = prefs;
        this.checkBox = checkBox;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        final boolean isChecked = checkBox.isChecked();
        prefs.edit().putBoolean(activity.getString(R.string.settings_update_service), isChecked).commit();
        // UpdateService reads this same key from the default preferences and stops itself when the
        // value is false.
        if (isChecked) {
            CalendarUtils.startUpdates(activity, prefs);
        } else {
            CalendarUtils.stopUpdates(activity);
        }
    }
}
