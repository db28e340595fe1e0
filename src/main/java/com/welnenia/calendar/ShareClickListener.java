/*
 * On click starts the share chooser intent and ignores any failure to launch it.
 */
package com.welnenia.calendar;

import android.view.View;

final class ShareClickListener implements View.OnClickListener {
	private MainActivity activity;

	ShareClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		try {
			activity.startActivity(CalendarUtils
					.createShareIntent(activity));
		} catch (Exception ex) {
		}
	}
}
