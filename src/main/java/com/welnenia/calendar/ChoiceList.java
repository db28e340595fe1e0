/*
 * Keeps two parallel lists that add extends together, so the key and value at the same index form
 * one pair. Duplicate keys are kept as separate entries. getKeys and getValues return
 * index-aligned arrays.
 */
package com.welnenia.calendar;

import java.util.ArrayList;
import java.util.List;

public final class ChoiceList {
	private List<CharSequence> keys;

	private List<CharSequence> values;

	public ChoiceList() {
		this.keys = new ArrayList<CharSequence>();
		this.values = new ArrayList<CharSequence>();
	}

	public final void add(CharSequence key, CharSequence value) {
		keys.add(key);
		values.add(value);
	}

	/**
	 * Returns a fresh array on each call; changing it does not alter the stored list.
	 */
	public final CharSequence[] getKeys() {
		CharSequence[] array = new CharSequence[keys.size()];

		for (int i = 0; i < keys.size(); i++) {
			array[i] = keys.get(i);
		}

		return array;
	}

	public final CharSequence[] getValues() {
		CharSequence[] array = new CharSequence[values.size()];

		for (int i = 0; i < values.size(); i++) {
			array[i] = values.get(i);
		}
		
		return array;
	}

}
