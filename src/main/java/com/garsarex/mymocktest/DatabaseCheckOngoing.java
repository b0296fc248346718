/*
 * Stores at most one row per live slot in a SQLite table keyed by slot number; a caller inserts a
 * slot's row once and updates it afterwards. getValue and getTaskNo read one column for a slot and
 * return 0 when the slot has no row, so an absent row reads the same as a free slot.
 */
package com.garsarex.mymocktest;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The three live slots 0 to 2: value 1 when live, 0 when free, and the task number, which holds
 * the live paper's index plus one (0 when free).
 */
public class DatabaseCheckOngoing extends SQLiteOpenHelper {
    private static final String TABLE = "slots";

    public DatabaseCheckOngoing(Context context) {
        super(context, "checkOngoing.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (slot INTEGER PRIMARY KEY, value INTEGER, taskNo INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public long getProfilesCount() {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE);
    }

    public boolean insertData(int slot, int value, int taskNo) {
        // Returns false when the insert fails, for example when slot already has a row, since slot
        // is the primary key.
        return getWritableDatabase().insert(TABLE, null, values(slot, value, taskNo)) != -1;
    }

    public boolean updateData(int slot, int value, int taskNo) {
        // Rewrites all three columns of the matching row; returns false when slot has no row, and
        // creates nothing in that case.
        return getWritableDatabase().update(TABLE, values(slot, value, taskNo), "slot = ?",
                new String[]{String.valueOf(slot)}) > 0;
    }

    public int getValue(int slot) {
        return getInt(slot, "value");
    }

    public int getTaskNo(int slot) {
        return getInt(slot, "taskNo");
    }

    private ContentValues values(int slot, int value, int taskNo) {
        ContentValues values = new ContentValues();
        values.put("slot", slot);
        values.put("value", value);
        values.put("taskNo", taskNo);
        return values;
    }

    private int getInt(int slot, String column) {
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{column}, "slot = ?",
                new String[]{String.valueOf(slot)}, null, null, null)) {
            // An empty cursor yields 0, the same as a free slot; try-with-resources closes the
            // cursor on both paths.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }
}
