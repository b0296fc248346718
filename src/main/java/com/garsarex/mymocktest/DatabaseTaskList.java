package com.garsarex.mymocktest;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Every saved page of every paper by its running number. A paper owns the numbers from its start
 * index up to, not including, its end index in DatabaseIndexCount.
 */
public class DatabaseTaskList extends SQLiteOpenHelper {
    private static final String TABLE = "tasks";

    public DatabaseTaskList(Context context) {
        super(context, "taskList.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (taskNo INTEGER PRIMARY KEY, text TEXT, path TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean insertData(int taskNo, String text, String path) {
        ContentValues values = new ContentValues();
        values.put("taskNo", taskNo);
        values.put("text", text);
        values.put("path", path);
        return getWritableDatabase().insert(TABLE, null, values) != -1;
    }

    public long getProfilesCount() {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE);
    }

    public String getTextData(int taskNo) {
        return getString(taskNo, "text");
    }

    public String getPath(int taskNo) {
        return getString(taskNo, "path");
    }

    private String getString(int taskNo, String column) {
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{column}, "taskNo = ?",
                new String[]{String.valueOf(taskNo)}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
