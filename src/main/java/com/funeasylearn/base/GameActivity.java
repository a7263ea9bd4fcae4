package com.funeasylearn.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import unnamed.R;

/** The launcher: hosts the main screen and the games. */
public class GameActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);
    }
}
