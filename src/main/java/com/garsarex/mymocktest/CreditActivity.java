package com.garsarex.mymocktest;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/** The app's credits: the libraries it is built with. */
public class CreditActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit);
    }
}
