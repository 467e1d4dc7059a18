/*
 * Sets up a last place taken from the location: "MainActivity" preferences with the son_yer,
 * son_yer_zmw and konumdan_oku keys, fine-location permission granted and GPS enabled. The tests
 * then check what the widgets and notification show. With tracking on, a boot broadcast and a
 * simulated fix lead to the fix being named through StubServer, stored, and shown on three kinds
 * of widget and the notification. With tracking off, the stored place is shown and no location
 * updates are requested.
 */
package com.jalrira.cihan.darkskyweather;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLocationManager;

import stubs.StubServer;

import static android.os.Looper.getMainLooper;
import static com.jalrira.cihan.darkskyweather.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * When the last place came from the location and tracking is on, the widgets and the notification
 * take a location fix, name it and show its weather.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationRefreshTest {

    private Application context;
    private ShadowAppWidgetManager widgets;
    private ShadowLocationManager location;
    /**
     * The same "MainActivity" preferences that hold the last place; the test polls them for the
     * fix's coordinates.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        StubServer.start(0);
        context = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(context));
        // Without the permission and an enabled GPS provider, no fix could be requested or
        // delivered.
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        location = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        prefs = context.getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
        // Çankaya is the stored place that a fix at other coordinates has to replace.
        prefs.edit().putString(context.getString(R.string.son_yer), "Çankaya, Ankara")
                .putString(context.getString(R.string.son_yer_zmw), "39.9179,32.8627")
                .putBoolean(context.getString(R.string.konumdan_oku), true).commit();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    @Test
    public void widgetsAndNotificationShowPlaceOfLocationFix() {
        // One widget of each size, so every provider's layout is checked against the same place.
        int small = widgets.createWidget(HavaWidget.class, R.layout.hava_widget);
        int medium = widgets.createWidget(WidgetHavaTahmini.class, R.layout.widget_hava_tahmini);
        int large = widgets.createWidget(Widget4x3.class, R.layout.widget4x3);
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Running the main looper carries out what the boot broadcast posted before the fix is
        // simulated.
        shadowOf(getMainLooper()).idle();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.983);
        fix.setLongitude(29.026);
        fix.setTime(System.currentTimeMillis());
        location.simulateLocation(fix);

        // The fix is stored as "latitude,longitude" built from its doubles, so 40.983 and 29.026
        // appear as written.
        waitFor("the place of the fix stored", () -> "40.983,29.026".equals(prefs.getString(context.getString(R.string.son_yer_zmw), "")));
        String place = prefs.getString(context.getString(R.string.son_yer), "");
        // The server names the fix's coordinates as a place beginning with Moda.
        assertTrue(place, place.startsWith("Moda"));
        // All four views must show the same name, in whatever order they update.
        waitFor("the place on the widgets and the notification", () -> place.equals(text(small, R.id.widget_text_yer))
                && place.equals(text(medium, R.id.widget_ht_text_yer))
                && place.equals(text(large, R.id.widget4x3_text_yer))
                && place.equals(notificationText(R.id.notifbar_text_yer)));
        // The widget shows a unit letter of C or F after the degree sign, while the notification
        // shows only the degree sign.
        assertTrue(text(small, R.id.widget_text_sicaklik).matches("-?\\d+°[CF]"));
        assertTrue(notificationText(R.id.notifbar_text_sicaklik).matches("-?\\d+°"));
    }

    /**
     * With tracking off the stored place is shown and no location is asked for.
     */
    @Test
    public void trackingOffShowsStoredPlace() {
        // Tracking is switched off in the "Ayarlar" preferences before the widget exists.
        context.getSharedPreferences("Ayarlar", Context.MODE_PRIVATE).edit()
                .putBoolean(context.getString(R.string.ayarlar_konum_takip), false).commit();
        int small = widgets.createWidget(HavaWidget.class, R.layout.hava_widget);
        waitFor("the stored place on the widget", () -> "Çankaya, Ankara".equals(text(small, R.id.widget_text_yer)));
        // No listener is registered, so no location was asked for.
        assertTrue(location.getLocationUpdateListeners().isEmpty());
    }

    private String text(int widgetId, int viewId) {
        return ((TextView) widgets.getViewFor(widgetId).findViewById(viewId)).getText().toString();
    }

    /**
     * Returns null while no notification has been posted, so waitFor keeps polling. The content
     * view is inflated into a throwaway FrameLayout to read its text.
     */
    private String notificationText(int viewId) {
        Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(WeatherNotification.NOTIFICATION_ID);
        if (notification == null) {
            return null;
        }
        View view = notification.contentView.apply(context, new FrameLayout(context));
        return ((TextView) view.findViewById(viewId)).getText().toString();
    }
}
