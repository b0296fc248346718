package com.garsarex.mymocktest;

import android.content.Context;

/**
 * Pages of the paper in live slot 3.
 */
public class DatabaseHelper2 extends DatabaseHelper {
    public DatabaseHelper2(Context context) {
        super(context, "liveSlot3.db");
    }
}
