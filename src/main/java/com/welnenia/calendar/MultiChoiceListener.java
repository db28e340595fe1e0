/*
 * Records each check or uncheck in the preference's checked array at the option's index, so the
 * array must have a slot for every option.
 */
package com.welnenia.calendar;

import android.content.DialogInterface;

final class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
	private ListPreferenceMultiSelect preference;

	MultiChoiceListener(ListPreferenceMultiSelect preference) {
		this.preference = preference;
	}

	@Override
	public final void onClick(DialogInterface dialog, int option, boolean isChecked) {
		this.preference.checked[option] = isChecked;
	}
}
