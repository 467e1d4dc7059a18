/*
 * Settings screen that reads and writes one private SharedPreferences file. It holds the
 * transparency of three widget sizes, location tracking, the status-bar weather notification and
 * the unit system. onCreate loads each stored value into its control before attaching listeners,
 * and every listener writes through one shared editor and commits at once. Transparency changes
 * also refresh the matching widgets, and switching the notification off cancels the pending alarm
 * and removes the notification. A chosen unit code is both saved and placed in resultIntent, which
 * goes back to the caller when the screen is left by back or by the toolbar's up arrow.
 */
package com.jalrira.cihan.darkskyweather;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class Ayarlar extends AppCompatActivity {
    /**
     * The file name and keys are static and exposed through getters, so other classes read and
     * write the same preferences as this screen.
     */
    private static String notifBarKey = "ayar_bildirim_cubugu";
    private static String unitKey = "ayar_olcu_birim";
    private static String prefsName = "Ayarlar";
    TextView w4x3Text;
    TextView w4x2Text;
    TextView w4x1Text;
    Switch notifSwitch;
    SeekBar w4x3Seekbar;
    SeekBar w4x2Seekbar;
    SeekBar w4x1Seekbar;
    Switch locationSwitch;
    /**
     * Collects the result extras for the caller; it only gains "birim_sonuc" when the user picks a
     * unit during this visit.
     */
    Intent resultIntent;
    AlarmManager alarmManager;
    PendingIntent alarmIntent;

    private RadioButton usaUnitRadio,
            ukUnitRadio,
            canadaUnitRadio,
            siUnitRadio;
    private RadioGroup unitRadioGroup;

    public static String getNotifBarKey() {
        return notifBarKey;
    }

    public static String getUnitKey() {
        return unitKey;
    }

    public static String getPrefsName() {
        return prefsName;
    }


    @Override
    public void onBackPressed() {
        // RESULT_OK is sent whether or not a unit was picked; with no pick, resultIntent carries
        // no extras.
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ayarlar);
        Toolbar toolbar = findViewById(R.id.ayartoolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        resultIntent = new Intent();
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent receiverIntent = new Intent(this, NotifBarAlarmBroadcastReceiver.class);
        // cancel() matches alarms by an equal PendingIntent, so the notification switch cancels
        // any alarm set with this same receiver intent and request code 0.
        alarmIntent = PendingIntent.getBroadcast(this, 0, receiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        SharedPreferences ayarlar = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // One editor is shared by every listener below, and each listener commits right after its
        // own put, so each change is saved as soon as it is made.
        final SharedPreferences.Editor ayarEditor = ayarlar.edit();
        notifSwitch = findViewById(R.id.bildirim_switch);
        locationSwitch = findViewById(R.id.ayar_konum_takibi_switch);
        w4x3Text = findViewById(R.id.ayar_w4x3_text);
        usaUnitRadio = findViewById(R.id.usa_unit_radio);
        ukUnitRadio = findViewById(R.id.uk_unit_radio);
        canadaUnitRadio = findViewById(R.id.canada_unit_radio);
        siUnitRadio = findViewById(R.id.si_unit_radio);
        unitRadioGroup = findViewById(R.id.ayar_birim_radio_group);

        String w4x3sffText = getString(R.string.mtn_actvty_ayar_4x3_widget_seffaflik);

        w4x3Text.setText(w4x3sffText);

        w4x3Seekbar = findViewById(R.id.ayar_w4x3_seekbar);

        // The stored value is the opacity; the seekbar shows the transparency (100 - opacity).
        int w4x3Opacity = ayarlar.getInt("widget4x3_seffaf_seekbar", 80);
        // With the default opacity of 80, the seekbar starts at 20 and the label reads the text
        // followed by " %20".
        w4x3Seekbar.setProgress(100 - w4x3Opacity);

        w4x3Text.setText(w4x3sffText + " %" + (100 - w4x3Opacity));
        w4x3Seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // While dragging, only the label follows the progress; nothing is saved until the
                // touch ends.
                w4x3Text.setText(w4x3sffText + " %" + (progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The value is converted back to opacity before saving, so a transparency of 30 is
                // stored as 70.
                ayarEditor.putInt("widget4x3_seffaf_seekbar", 100 - seekBar.getProgress());
                // commit() writes synchronously, so the new value is already saved when the
                // widgets are refreshed on the next line.
                ayarEditor.commit();
                new Widget4x3(false).refreshWidgets(getApplicationContext());
            }
        });

        w4x2Text = findViewById(R.id.ayar_w4x2_text);

        String w4x2sffText = getString(R.string.mtn_actvty_ayar_4x2_widget_seffaflik);

        w4x2Text.setText(w4x2sffText);

        w4x2Seekbar = findViewById(R.id.ayar_w4x2_seekbar);

        int w4x2Opacity = ayarlar.getInt("widget4x2_seffaf_seekbar", 80);
        // Same inverted mapping as the 4x3 bar, with its own key and a default of 80.
        w4x2Seekbar.setProgress(100 - w4x2Opacity);

        w4x2Text.setText(w4x2sffText + " %" + (100 - w4x2Opacity));
        w4x2Seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                w4x2Text.setText(w4x2sffText + " %" + (progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                ayarEditor.putInt("widget4x2_seffaf_seekbar", 100 - seekBar.getProgress());
                ayarEditor.commit();
                // This bar refreshes WidgetHavaTahmini, and the 4x1 bar below refreshes
                // HavaWidget, each through its own refresh method.
                new WidgetHavaTahmini(false).refreshAll(getApplicationContext());
            }
        });
        w4x1Text = findViewById(R.id.ayar_w4x1_text);

        String w4x1sffText = getString(R.string.mtn_actvty_ayar_4x1_widget_seffaflik);

        w4x1Text.setText(w4x1sffText);

        w4x1Seekbar = findViewById(R.id.ayar_w4x1_seekbar);

        int w4x1Opacity = ayarlar.getInt("widget4x1_seffaf_seekbar", 80);
        w4x1Seekbar.setProgress(100 - w4x1Opacity);

        w4x1Text.setText(w4x1sffText + " %" + (100 - w4x1Opacity));
        w4x1Seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                w4x1Text.setText(w4x1sffText + " %" + (progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                ayarEditor.putInt("widget4x1_seffaf_seekbar", 100 - seekBar.getProgress());
                ayarEditor.commit();
                new HavaWidget(false).refreshAllWidgets(getApplicationContext());
            }
        });
        // The location key comes from a string resource rather than a static field, and tracking
        // counts as on when nothing is stored yet.
        boolean konum_takip = ayarlar.getBoolean(getString(R.string.ayarlar_konum_takip), true);
        locationSwitch.setChecked(konum_takip);
        locationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ayarEditor.putBoolean(getString(R.string.ayarlar_konum_takip), isChecked);
                ayarEditor.commit();
            }
        });

        // setChecked runs before the listener is attached, so restoring the stored state does not
        // fire it.
        notifSwitch.setChecked(ayarlar.getBoolean(notifBarKey, true));

        notifSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Any alarm pending for the receiver is cancelled in both branches, so turning the
                // switch on starts from no scheduled alarm before updateNotification runs.
                alarmManager.cancel(alarmIntent);

                if (isChecked) {
                    NotifBarAlarmBroadcastReceiver.updateNotification(getApplicationContext(), false);
                    ayarEditor.putBoolean(notifBarKey, true);
                    ayarEditor.commit();
                } else {
                    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    // Turning the switch off removes the visible notification by its fixed id and
                    // stores false. It then resets the icon id kept in WeatherNotification's own
                    // preferences file to 0.
                    notificationManager.cancel(WeatherNotification.NOTIFICATION_ID);
                    ayarEditor.putBoolean(notifBarKey, false);
                    ayarEditor.commit();
                    SharedPreferences weatherNotificationPrefs = getSharedPreferences(WeatherNotification.prefsName, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = weatherNotificationPrefs.edit();
                    editor.putInt(WeatherNotification.prefKeyIconId, 0);
                    editor.commit();

                }

            }


        });

        // Radio buttons
        usaUnitRadio.setText(getString(R.string.mtn_fahrenayt) + ", " + getString(R.string.mtn_miles) + ", " + getString(R.string.miles_per_hour_kisaltma));
        ukUnitRadio.setText(getString(R.string.mtn_celcius) + ", " + getString(R.string.mtn_miles) + ", " + getString(R.string.miles_per_hour_kisaltma));
        canadaUnitRadio.setText(getString(R.string.mtn_celcius) + ", " + getString(R.string.mtn_km) + ", " + getString(R.string.kilometer_hour_kisaltma));
        siUnitRadio.setText(getString(R.string.mtn_celcius) + ", " + getString(R.string.mtn_km) + ", " + getString(R.string.mtn_m_saniye));

        // Stored codes map one to one onto the radio buttons, and a null, empty or unknown code
        // leaves none checked. This runs before the group listener is attached, so the restored
        // choice is neither saved again nor put in resultIntent.
        String birim = WeatherApplication.getUnitSystem(getApplicationContext());
        if (birim != null && !birim.isEmpty()) {
            switch (birim) {
                case "us":
                    usaUnitRadio.setChecked(true);
                    break;
                case "uk2":
                    ukUnitRadio.setChecked(true);
                    break;
                case "ca":
                    canadaUnitRadio.setChecked(true);
                    break;
                case "si":
                    siUnitRadio.setChecked(true);
                    break;
            }
        }

        unitRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                String birim_sonuc;

                // Any other id, such as -1 when the group is cleared, returns without touching
                // resultIntent or the stored unit.
                switch (checkedId) {
                    case R.id.si_unit_radio:
                        // The same code goes to the caller under "birim_sonuc" and into the
                        // preferences under unitKey: si, ca, uk2 or us.
                        resultIntent.putExtra("birim_sonuc", "si");
                        birim_sonuc = "si";
                        break;
                    case R.id.canada_unit_radio:
                        resultIntent.putExtra("birim_sonuc", "ca");
                        birim_sonuc = "ca";
                        break;
                    case R.id.uk_unit_radio:
                        resultIntent.putExtra("birim_sonuc", "uk2");
                        birim_sonuc = "uk2";
                        break;
                    case R.id.usa_unit_radio:
                        resultIntent.putExtra("birim_sonuc", "us");
                        birim_sonuc = "us";
                        break;
                    default:
                        return;
                }
                ayarEditor.putString(unitKey, birim_sonuc);
                ayarEditor.commit();

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar's up arrow goes through onBackPressed, so it returns the same result as the
        // back button.
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
