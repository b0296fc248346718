package com.garsarex.mymocktest;

import android.graphics.Bitmap;

/**
 * One page while a tutor sets or views a paper: its question text, its image and the image file path.
 */
class SampleView1 {
    String text;
    Bitmap image;
    String path;

    SampleView1(String text, Bitmap image, String path) {
        this.text = text;
        this.image = image;
        this.path = path;
    }
}
