/*
 * On click finishes the tutorial activity it was built with.
 */
package com.welnenia.calendar;

import android.view.View;

final class TutorialCloseListener implements
		View.OnClickListener {

	private TutorialActivity activity;

	TutorialCloseListener(TutorialActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.finish();
	}

}
