/*
 * Lets one preference hold a set of choices. onPrepareDialogBuilder turns the stored joined string
 * into one tick per entry value, the dialog's listener flips those ticks in checked, and
 * onDialogClosed joins the ticked values back in entry order. The checked array is shared state,
 * so onDialogClosed relies on onPrepareDialogBuilder having run for the same dialog.
 */
package com.welnenia.calendar;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.ListPreference;
import android.text.TextUtils;
import android.util.AttributeSet;

import java.util.Arrays;
import java.util.List;

/**
 * A ListPreference whose dialog ticks any number of entries. The ticked entry values are stored in
 * one string, joined by SEPARATOR, which parseValues splits back.
 */
public class ListPreferenceMultiSelect extends ListPreference {
    private static final String SEPARATOR = ",";

    /**
     * One flag per entry, set by MultiChoiceListener while the dialog is open.
     */
    boolean[] checked;

    public ListPreferenceMultiSelect(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static String[] parseValues(String value) {
        // An empty or null value yields no values at all. Without this check, split would return
        // one empty string, which could match an entry whose value is empty.
        if (TextUtils.isEmpty(value)) {
            return new String[0];
        }
        return value.split(SEPARATOR);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        final CharSequence[] values = getEntryValues();
        final List<String> stored = Arrays.asList(parseValues(getValue()));
        checked = new boolean[values.length];
        for (int i = 0; i < values.length; i++) {
            // Ticks are matched by value, not by position, so a stored value that is no longer
            // among the entries is dropped the next time OK is pressed.
            checked[i] = stored.contains(values[i].toString());
        }
        builder.setMultiChoiceItems(getEntries(), checked, new MultiChoiceListener(this));
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // Cancel leaves the stored value untouched.
        if (!positiveResult) {
            return;
        }
        final CharSequence[] values = getEntryValues();
        final StringBuilder value = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (checked[i]) {
                // Example: entry values 1, 2, 3 with the first and third ticked give "1,3"; with
                // nothing ticked the result is the empty string.
                value.append(value.length() == 0 ? "" : SEPARATOR).append(values[i]);
            }
        }
        // A change listener that returns false discards the ticks without saving them.
        if (callChangeListener(value.toString())) {
            setValue(value.toString());
        }
    }
}
