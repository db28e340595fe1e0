/*
 * On click asks MainActivity to show its managed dialog with id 1.
 */
package com.welnenia.calendar;

import android.view.View;

final class DialogClickListener implements View.OnClickListener {
	private MainActivity activity;

	DialogClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.showDialog(1);
	}
}
