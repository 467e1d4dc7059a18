/*
 * Drives the Ayarlar screen and checks what it writes to the Ayarlar preferences and what it
 * reports back: the unit system, the three widget transparency bars, location tracking and the
 * notification bar switch. The unit test goes the full way: MainActivity opens Ayarlar from its
 * navigation menu, the result is handed back by hand with receiveResult, and MainActivity reloads
 * the weather. A last place is stored before each test so the weather can load without a location
 * fix, and the teardown waits for background work before stopping the server.
 */
package com.jalrira.cihan.darkskyweather;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;

import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screen: units, widget transparency, location tracking and the notification bar.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void savePlace() {
        StubServer.start(0);
        // Written to the MainActivity preferences in the same form the app saves after loading a
        // place.
        TestSupport.savePlace("Kadıköy, İstanbul, Türkiye", "40.9903,29.0290");
    }

    @After
    public void stopServer() {
        TestSupport.stopServer();
    }

    /**
     * The file the screen writes; tests seed it before opening the screen and read it after
     * leaving.
     */
    private SharedPreferences settings() {
        return app.getSharedPreferences("Ayarlar", Context.MODE_PRIVATE);
    }

    @Test
    public void unitChangeReloadsTheWeatherInTheNewUnits() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView temperature = main.findViewById(R.id.anlik_sicaklik_text);
        // With no unit stored, the test locale's default gives °F, so seeing °C later proves the
        // reload.
        TestSupport.waitFor("the place's weather", () -> temperature.getText().toString().endsWith("°F"));

        ((NavigationView) main.findViewById(R.id.shitstuff)).getMenu().performIdentifierAction(R.id.nav_item_ayarlar, 0);
        // Request code 3 is the one the settings screen is started with; the result has to be
        // passed back explicitly because the two activities are built separately.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(3, started.requestCode);
        Ayarlar ayarlar = Robolectric.buildActivity(Ayarlar.class, started.intent).setup().get();
        ayarlar.findViewById(R.id.si_unit_radio).performClick();
        // Leaving with back is what stores the chosen unit and sets the result intent.
        ayarlar.onBackPressed();

        assertEquals("si", settings().getString("ayar_olcu_birim", null));
        assertEquals("si", shadowOf(ayarlar).getResultIntent().getStringExtra("birim_sonuc"));
        shadowOf(main).receiveResult(started.intent, shadowOf(ayarlar).getResultCode(), shadowOf(ayarlar).getResultIntent());
        TestSupport.waitFor("the weather in °C", () -> temperature.getText().toString().endsWith("°C"));
    }

    @Test
    public void savedUnitIsCheckedAndLeavingUnchangedReportsNoUnit() {
        // With a stored unit left unchanged the result is still RESULT_OK but carries no
        // birim_sonuc extra, and the stored value stays.
        settings().edit().putString("ayar_olcu_birim", "uk2").commit();
        Ayarlar ayarlar = Robolectric.buildActivity(Ayarlar.class).setup().get();
        assertTrue(((RadioButton) ayarlar.findViewById(R.id.uk_unit_radio)).isChecked());
        ayarlar.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(ayarlar).getResultCode());
        assertNull(shadowOf(ayarlar).getResultIntent().getStringExtra("birim_sonuc"));
        assertEquals("uk2", settings().getString("ayar_olcu_birim", null));
    }

    @Test
    public void transparencyAndLocationTrackingAreStoredAndShownAgain() {
        Ayarlar ayarlar = Robolectric.buildActivity(Ayarlar.class).setup().get();
        int[][] bars = {{R.id.ayar_w4x3_seekbar, R.id.ayar_w4x3_text}, {R.id.ayar_w4x2_seekbar, R.id.ayar_w4x2_text},
                {R.id.ayar_w4x1_seekbar, R.id.ayar_w4x1_text}};
        String[] keys = {"widget4x3_seffaf_seekbar", "widget4x2_seffaf_seekbar", "widget4x1_seffaf_seekbar"};
        for (int i = 0; i < 3; i++) {
            SeekBar bar = ayarlar.findViewById(bars[i][0]);
            // Nothing stored: opacity 80, shown as 20 % transparency.
            assertEquals(20, bar.getProgress());
            // The start and stop callbacks are called by hand around setProgress because a
            // programmatic setProgress fires no touch events and the value is checked as saved
            // after the stop.
            SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
            drag.onStartTrackingTouch(bar);
            bar.setProgress(30 + i);
            drag.onStopTrackingTouch(bar);
            assertTrue(((TextView) ayarlar.findViewById(bars[i][1])).getText().toString().endsWith(" %" + (30 + i)));
            // The stored value is the opacity, 100 minus the progress: progress 31 stores 69.
            assertEquals(70 - i, settings().getInt(keys[i], -1));
        }
        Switch tracking = ayarlar.findViewById(R.id.ayar_konum_takibi_switch);
        // Tracking is on when nothing is stored; its key comes from a string resource, not a
        // literal.
        assertTrue(tracking.isChecked());
        tracking.performClick();
        assertFalse(settings().getBoolean(app.getString(R.string.ayarlar_konum_takip), true));

        // A fresh instance shows the stored bars and switch again, proving they are read back on
        // creation.
        Ayarlar again = Robolectric.buildActivity(Ayarlar.class).setup().get();
        for (int i = 0; i < 3; i++) {
            assertEquals(30 + i, ((SeekBar) again.findViewById(bars[i][0])).getProgress());
            assertTrue(((TextView) again.findViewById(bars[i][1])).getText().toString().endsWith(" %" + (30 + i)));
        }
        assertFalse(((Switch) again.findViewById(R.id.ayar_konum_takibi_switch)).isChecked());
    }

    @Test
    public void notificationBarSwitchShowsAndSchedulesThenCancels() {
        settings().edit().putBoolean("ayar_bildirim_cubugu", false).commit();
        Ayarlar ayarlar = Robolectric.buildActivity(Ayarlar.class).setup().get();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        Switch bar = ayarlar.findViewById(R.id.bildirim_switch);
        assertFalse(bar.isChecked());

        // Turning the switch on stores the flag, posts the notification once the weather arrives
        // and schedules NotifBarAlarmBroadcastReceiver.
        bar.performClick();
        TestSupport.waitFor("the notification", () -> shadowOf(notifications).getNotification(WeatherNotification.NOTIFICATION_ID) != null);
        assertTrue(settings().getBoolean("ayar_bildirim_cubugu", false));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(NotifBarAlarmBroadcastReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // The weather came: the next refresh is three hours on.
        long ahead = alarm.getTriggerAtMs() - System.currentTimeMillis();
        // The lower bound of two hours leaves room for the time the fetch and the test took.
        assertTrue(ahead > 2 * 3600 * 1000 && ahead <= 3 * 3600 * 1000);

        // A second click undoes everything: notification gone, alarm cancelled, flag false and the
        // stored icon id reset to 0.
        bar.performClick();
        assertNull(shadowOf(notifications).getNotification(WeatherNotification.NOTIFICATION_ID));
        assertNull(alarms.peekNextScheduledAlarm());
        assertFalse(settings().getBoolean("ayar_bildirim_cubugu", true));
        assertEquals(0, app.getSharedPreferences(WeatherNotification.prefsName, Context.MODE_PRIVATE)
                .getInt(WeatherNotification.prefKeyIconId, -1));
    }
}
