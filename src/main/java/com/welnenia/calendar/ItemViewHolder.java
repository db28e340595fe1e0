package com.welnenia.calendar;

import android.view.View;
import android.widget.TextView;

/**
 * Wraps the two TextViews of a dialog list item. 
 */
final class ItemViewHolder {
	/**
	 * Views are looked up once per inflated row and reused through the row's tag.
	 */
	TextView title;

	TextView subtitle;

	ItemViewHolder(View view) {
		title = view.findViewById(R.id.text1);
		subtitle = view.findViewById(R.id.text2);
	}
}
