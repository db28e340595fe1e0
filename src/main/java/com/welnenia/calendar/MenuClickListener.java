/*
 * Maps the chosen menu index to an intent launched from MainActivity. Indexes 0 to 4 are handled
 * and any other index does nothing.
 */
package com.welnenia.calendar;

import android.content.DialogInterface;

final class MenuClickListener implements DialogInterface.OnClickListener {

	private MainActivity activity;
	
	MenuClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case 0: activity.startActivity(CalendarUtils.createFacebookIntent()); break;
		case 1: activity.startActivity(CalendarUtils.createRateIntent()); break;
		// Failures to start the feedback intent, such as no app handling it, are swallowed; the
		// other cases let them propagate.
		case 2: try { activity.startActivity(CalendarUtils
				.createFeedbackIntent(activity)); 
		} catch (Exception e) {} break;
		case 3: activity.startActivity(CalendarUtils.createWebsiteIntent()); break;
		case 4: activity.startActivity(CalendarUtils
				.createAppawareIntent(activity)); break;
		}
	}
}
