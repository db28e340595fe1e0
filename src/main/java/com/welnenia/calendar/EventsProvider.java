/*
 * Exposes the app's SQLite event tables as a ContentProvider, backed by EventsDatabaseHelper. Each
 * operation turns the Uri, and for most of them the selection and its arguments, into a
 * QueryTarget. It then runs the matching SQLiteDatabase call against QueryTarget's table,
 * selection and args. Queries register their cursor on the resolver for the requested Uri.
 */
package com.welnenia.calendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

public class EventsProvider extends ContentProvider {
    /**
     * The helper is created in onCreate, and the database is opened on each operation's first
     * getWritableDatabase call.
     */
    private SQLiteOpenHelper dbHelper;

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // Inserts every row in a single transaction and returns the number of rows, for example 5
        // for five values. The first failed insert returns 0 right away. The finally block then
        // ends the transaction without marking it successful, so the earlier rows of the batch are
        // rolled back as well.
        QueryTarget t = new QueryTarget(uri);
        SQLiteDatabase d = dbHelper.getWritableDatabase();
        d.beginTransaction();
        try {
            for (int i = 0; i < values.length; i++) {
                if (d.insert(t.table, null, values[i]) < 0)
                    return 0;
            }
            d.setTransactionSuccessful();
        } finally {
            d.endTransaction();
        }
        return values.length;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        QueryTarget t = new QueryTarget(uri, selection, selectionArgs);
        return dbHelper.getWritableDatabase().delete(t.table, t.selection, t.selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        QueryTarget t = new QueryTarget(uri, null, null);
        // A Uri that yields no selection is reported as a directory type, and one that yields a
        // selection as a single-item type, both suffixed with the table name.
        return TextUtils.isEmpty(t.selection) ? "vnd.android.cursor.dir/" + t.table
                : "vnd.android.cursor.item/" + t.table;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        QueryTarget t = new QueryTarget(uri);
        long r = dbHelper.getWritableDatabase().insert(t.table, null, values);
        // SQLiteDatabase.insert returns -1 on failure. A positive row id is appended to the Uri,
        // so row 12 yields ".../12", and any other result returns null.
        return r > 0 ? ContentUris.withAppendedId(uri, r) : null;
    }

    @Override
    public boolean onCreate() {
        // Returning true reports that the provider loaded. The database itself is opened later.
        dbHelper = new EventsDatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // The Uri may add its own restriction to the caller's selection through QueryTarget. The
        // cursor is then watched on the resolver for this Uri, so a change notification for that
        // Uri lets whoever holds the cursor requery.
        QueryTarget t = new QueryTarget(uri, selection, selectionArgs);
        SQLiteQueryBuilder sqb = new SQLiteQueryBuilder();
        sqb.setTables(t.table);
        // @formatter:off
        Cursor c = sqb.query(dbHelper.getWritableDatabase(), projection, t.selection, t.selectionArgs, null, null,
                sortOrder);
        // @formatter:on
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        QueryTarget t = new QueryTarget(uri, selection, selectionArgs);
        // Returns the number of rows changed, as SQLiteDatabase.update reports it, with the Uri
        // resolved through QueryTarget just as delete does.
        return dbHelper.getWritableDatabase().update(t.table, values, t.selection, t.selectionArgs);
    }

}
