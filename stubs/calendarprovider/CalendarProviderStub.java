/*
 * Stand-in for the device's calendar provider (authority com.android.calendar), which Robolectric
 * does not have. It keeps calendars and events in an in-memory SQLite database and answers only
 * what the widget asks: the calendars, the event instances of a time range (one instance per event,
 * recurrence rules are carried but not expanded) and inserts of calendars and events.
 */
package calendarprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

public class CalendarProviderStub extends ContentProvider {
    public static final String AUTHORITY = "com.android.calendar";
    public static final Uri CALENDARS_URI = Uri.parse("content://" + AUTHORITY + "/calendars");
    public static final Uri EVENTS_URI = Uri.parse("content://" + AUTHORITY + "/events");

    private static final String INSTANCES = "(SELECT _id AS event_id, title, dtstart AS begin, "
            + "dtend AS end, allDay, eventLocation, calendar_id, rrule, deleted FROM events)";

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, calendar_displayName TEXT,"
                        + " calendar_color INTEGER)");
                db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, title TEXT,"
                        + " eventLocation TEXT, dtstart INTEGER, dtend INTEGER, allDay INTEGER DEFAULT 0,"
                        + " rrule TEXT, deleted INTEGER DEFAULT 0)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        final List<String> path = uri.getPathSegments();
        final SQLiteDatabase db = helper.getReadableDatabase();
        if (path.size() == 1 && path.get(0).equals("calendars")) {
            return db.query("calendars", projection, selection, selectionArgs, null, null, sortOrder);
        }
        if (path.size() == 4 && path.get(0).equals("instances") && path.get(1).equals("when")) {
            // An instance is in the range when it overlaps it.
            String where = "begin <= ? AND end >= ?";
            final int count = selectionArgs == null ? 0 : selectionArgs.length;
            final String[] args = new String[2 + count];
            args[0] = path.get(3);
            args[1] = path.get(2);
            if (count > 0) {
                System.arraycopy(selectionArgs, 0, args, 2, count);
            }
            if (!TextUtils.isEmpty(selection)) {
                where += " AND (" + selection + ")";
            }
            final SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables(INSTANCES);
            return builder.query(db, projection, where, args, null, null, sortOrder);
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final List<String> path = uri.getPathSegments();
        if (path.size() != 1 || !(path.get(0).equals("calendars") || path.get(0).equals("events"))) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        final long id = helper.getWritableDatabase().insert(path.get(0), null, values);
        getContext().getContentResolver().notifyChange(EVENTS_URI, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Always throws in this stub, whereas the real calendar provider applies updates to
        // calendars and events.
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deleting is likewise refused here, unlike the real provider, which removes or marks
        // deleted the matching rows.
        throw new UnsupportedOperationException();
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
