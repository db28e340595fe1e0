/*
 * Turns a content URI and the caller's selection into the table name, the where clause and its
 * arguments that one provider request runs on.
 */
package com.welnenia.calendar;

import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

/**
 * The table and the selection that one URI of EventsProvider names. ".../events" is the whole
 * table with the caller's selection; ".../events/<id>" is the row with that _id, joined with the
 * caller's selection if there is one.
 */
final class QueryTarget {
    final String table;
    final String selection;
    final String[] selectionArgs;

    QueryTarget(Uri uri) {
        this(uri, null, null);
    }

    QueryTarget(Uri uri, String selection, String[] selectionArgs) {
        final List<String> segments = uri.getPathSegments();
        if (segments.isEmpty()) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // The first path segment is taken as the table name as it stands; segments after the
        // second are ignored.
        this.table = segments.get(0);
        if (segments.size() == 1) {
            this.selection = selection;
            this.selectionArgs = selectionArgs;
        } else {
            final String id = segments.get(1);
            // An id URI with no caller selection matches just that row.
            if (TextUtils.isEmpty(selection)) {
                this.selection = "_id=?";
                this.selectionArgs = new String[] { id };
            } else {
                // The caller's clause is wrapped in parentheses so that an OR inside it cannot
                // widen the match beyond the id. Example: .../events/7 with "calendar_id = ?" and
                // {"1"} gives "_id=? AND (calendar_id = ?)" with {"7", "1"}.
                this.selection = "_id=? AND (" + selection + ")";
                // The id goes first because its placeholder comes first; a null argument array
                // counts as no arguments.
                final int count = selectionArgs == null ? 0 : selectionArgs.length;
                this.selectionArgs = new String[count + 1];
                this.selectionArgs[0] = id;
                if (count > 0) {
                    System.arraycopy(selectionArgs, 0, this.selectionArgs, 1, count);
                }
            }
        }
    }
}
