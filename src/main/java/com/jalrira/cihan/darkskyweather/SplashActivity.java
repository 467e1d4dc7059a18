/*
 * Opens MainActivity and finishes at once, so Back from MainActivity does not return to this empty
 * screen.
 */
package com.jalrira.cihan.darkskyweather;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Launcher entry that the widgets and the notification open: it starts MainActivity and closes.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
