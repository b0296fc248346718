/*
 * Keeps page rows (text and image path) in a SQLite table whose primary key is the page number.
 * The constructor chooses the database file name, so subclasses reuse this schema in separate
 * files. Readers fetch one column of one page and get null when that page is absent.
 */
package com.garsarex.mymocktest;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Pages of the paper in live slot 1, one row per page numbered 0 to count - 1.
 * DatabaseHelper1 and DatabaseHelper2 keep slots 2 and 3, and DatabaseTaskList all saved pages,
 * the same way in their own files.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String TABLE = "pages";

    public DatabaseHelper(Context context) {
        this(context, "liveSlot1.db");
    }

    /**
     * Package-private, so only classes in this package can choose another file name; each name
     * gets its own independent table.
     */
    DatabaseHelper(Context context, String databaseName) {
        super(context, databaseName, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (page INTEGER PRIMARY KEY, text TEXT, path TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns false when the page number is already taken, so rewriting a slot needs deleteAll
     * first, as FragmentOne's publish does.
     */
    public boolean insertData(int row, String text, String path) {
        ContentValues values = new ContentValues();
        values.put("page", row);
        values.put("text", text);
        values.put("path", path);
        return getWritableDatabase().insert(TABLE, null, values) != -1;
    }

    public long getProfilesCount() {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE);
    }

    public String getTextData(int row) {
        return getString(row, "text");
    }

    public String getPath(int row) {
        return getString(row, "path");
    }

    /**
     * Empties the table but keeps it, so page numbers can start again at 0.
     */
    public void deleteAll() {
        getWritableDatabase().delete(TABLE, null, null);
    }

    private String getString(int row, String column) {
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{column}, "page = ?",
                new String[]{String.valueOf(row)}, null, null, null)) {
            // Null means the page has no row; an existing row whose column is null also yields
            // null.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
