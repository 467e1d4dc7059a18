/*
 * An empty activity class with no code of its own.
 */
package com.jalrira.cihan.darkskyweather;

import androidx.appcompat.app.AppCompatActivity;

public class KonumKaydetActivity extends AppCompatActivity {

}
