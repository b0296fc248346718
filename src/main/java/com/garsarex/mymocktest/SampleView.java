package com.garsarex.mymocktest;

/**
 * One page of a paper as the student gets it: its question text and the download link of its image.
 */
class SampleView {
    String text;
    String link;

    SampleView(String text, String link) {
        this.text = text;
        this.link = link;
    }
}
