/*
 * Keeps one SQLite row per saved paper: its title, its date, an image path, and the start and end
 * indices of its pages in the task list. insertData adds a new paper, upDateData rewrites a paper
 * by index and deleteData removes one. getProfilesCount gives the row count, which FragmentOne
 * uses as the next index. Readers return null for text columns and 0 for integer columns when the
 * index has no row.
 */
package com.garsarex.mymocktest;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The tutor's saved papers, one row per paper keyed by its index 0 to n - 1. The index is the key,
 * so Main2Activity's delete can re-insert and shift rows by index.
 */
public class DatabaseIndexCount extends SQLiteOpenHelper {
    private static final String TABLE = "papers";

    public DatabaseIndexCount(Context context) {
        super(context, "paperIndex.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (paperIndex INTEGER PRIMARY KEY, title TEXT, date TEXT,"
                + " startIndex INTEGER, endIndex INTEGER, imagePath TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Fails and returns false when index already has a row, because paperIndex is the primary key;
     * getProfilesCount() is the next free index only while indices run contiguously from 0.
     */
    public boolean insertData(int index, String title, String date, int startIndex, int endIndex, String imagePath) {
        return getWritableDatabase().insert(TABLE, null, values(index, title, date, startIndex, endIndex, imagePath)) != -1;
    }

    public boolean upDateData(int index, String title, String date, int startIndex, int endIndex, String imagePath) {
        // Rewrites every column, including paperIndex itself with the same value; returns false
        // when no row has that index.
        return getWritableDatabase().update(TABLE, values(index, title, date, startIndex, endIndex, imagePath),
                "paperIndex = ?", new String[]{String.valueOf(index)}) > 0;
    }

    public boolean deleteData(int index) {
        // Leaves a gap: after deleting index 1 of rows 0, 1 and 2, the count is 2 but row 2
        // remains, so an insert at index 2 fails until the rows above are shifted down.
        return getWritableDatabase().delete(TABLE, "paperIndex = ?", new String[]{String.valueOf(index)}) > 0;
    }

    public long getProfilesCount() {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE);
    }

    public String getTitle(int index) {
        return getString(index, "title");
    }

    public String getDate(int index) {
        return getString(index, "date");
    }

    public String getImagePath(int index) {
        return getString(index, "imagePath");
    }

    public int getStartIndex(int index) {
        return getInt(index, "startIndex");
    }

    public int getEndIndex(int index) {
        return getInt(index, "endIndex");
    }

    private ContentValues values(int index, String title, String date, int startIndex, int endIndex, String imagePath) {
        ContentValues values = new ContentValues();
        values.put("paperIndex", index);
        values.put("title", title);
        values.put("date", date);
        values.put("startIndex", startIndex);
        values.put("endIndex", endIndex);
        values.put("imagePath", imagePath);
        return values;
    }

    /**
     * The caller must close the returned cursor; both readers below do so with try-with-resources.
     */
    private Cursor query(int index, String column) {
        return getReadableDatabase().query(TABLE, new String[]{column}, "paperIndex = ?",
                new String[]{String.valueOf(index)}, null, null, null);
    }

    private String getString(int index, String column) {
        try (Cursor cursor = query(index, column)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    private int getInt(int index, String column) {
        try (Cursor cursor = query(index, column)) {
            // A 0 returned for a missing row cannot be told apart from a stored start index of 0.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }
}
