/*
 * Forwards the settings OK button to finishWithRefresh, which sets the result and refreshes the
 * widget.
 */
package com.welnenia.calendar;

import android.view.View;

final class OkClickListener implements View.OnClickListener {

    private SettingsActivity activity;

    OkClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.finishWithRefresh();
    }
}
