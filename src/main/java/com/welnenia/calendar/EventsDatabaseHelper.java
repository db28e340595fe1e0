/*
 * Creates and versions the local SQLite file that holds the events table, which ImportService
 * fills and EventNavigator queries. A version change drops the table and creates it again instead
 * of migrating its rows.
 */
package com.welnenia.calendar;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class EventsDatabaseHelper extends SQLiteOpenHelper {

    private static final int VERSION = 5;
    private static final String DATABASE_NAME = "calendarscroll.db";

    EventsDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        final String createSql = "CREATE TABLE events (_id INTEGER PRIMARY KEY,event_id INTEGER,title TEXT,"
                + "eventLocation TEXT,allDay INTEGER,rrule TEXT,calendar_id INTEGER,begin INTEGER, end INTEGER);";
        db.execSQL(createSql);

        // index creation sql statements
        db.execSQL("CREATE INDEX allDay_idx ON events(allDay);");
        // These indexes cover the begin range, the calendar_id IN list and the allDay test that
        // EventNavigator's filters and sort use.
        db.execSQL("CREATE INDEX begin_idx ON events(begin);");
        db.execSQL("CREATE INDEX calendar_id_idx ON events(calendar_id);");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion != VERSION) {
            // Dropping the table loses every stored event until ImportService imports them again.
            db.execSQL("DROP TABLE IF EXISTS events");
            onCreate(db);
        }
    }
}
