package com.garsarex.mymocktest;

import android.graphics.Bitmap;

/**
 * One card of the creations grid: first page image, title, date and whether the paper is live.
 */
class SampleView4 {
    Bitmap bitmap;
    String paperTitle;
    String paperDate;
    boolean live;

    SampleView4(Bitmap bitmap, String paperTitle, String paperDate, boolean live) {
        this.bitmap = bitmap;
        this.paperTitle = paperTitle;
        this.paperDate = paperDate;
        this.live = live;
    }
}
