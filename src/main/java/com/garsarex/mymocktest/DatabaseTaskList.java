package com.garsarex.mymocktest;

import android.content.Context;

/**
 * Every saved page of every paper by its running number, kept as DatabaseHelper keeps a live
 * slot's pages. A paper owns the numbers from its start index up to, not including, its end index
 * in DatabaseIndexCount.
 */
public class DatabaseTaskList extends DatabaseHelper {

    public DatabaseTaskList(Context context) {
        super(context, "taskList.db");
    }
}
