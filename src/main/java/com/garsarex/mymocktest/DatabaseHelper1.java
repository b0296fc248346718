package com.garsarex.mymocktest;

import android.content.Context;

/**
 * Pages of the paper in live slot 2.
 */
public class DatabaseHelper1 extends DatabaseHelper {
    public DatabaseHelper1(Context context) {
        super(context, "liveSlot2.db");
    }
}
