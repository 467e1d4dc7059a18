/*
 * Checks the weather notification by sending broadcasts: a boot broadcast or the alarm receiver's
 * own intent makes the app post it for the place TestSupport.savePlace stored. The server is
 * started before each test and stopped after it, and the notification and alarm managers are read
 * through their Robolectric shadows. The notification's RemoteViews are inflated so their texts
 * and refresh button can be read. waitForNotification polls until a given place shows with the
 * button enabled again, and checkNextRefresh confirms that exactly one wake-up alarm targets the
 * receiver at the expected time.
 */
package com.jalrira.cihan.darkskyweather;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import stubs.StubServer;

import static com.jalrira.cihan.darkskyweather.TestSupport.settle;
import static com.jalrira.cihan.darkskyweather.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The status-bar notification: posted at boot for the stored place, its refresh button, its next
 * refresh alarm, and the setting that turns it off.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    private Application context;
    private ShadowNotificationManager notifications;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        StubServer.start(0);
        context = RuntimeEnvironment.getApplication();
        // Both shadows are fetched once the application is available and are reused by every
        // helper in the test.
        notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    @Test
    public void bootPostsNotificationOfStoredPlaceAndRefreshButtonUpdatesIt() {
        // The three-decimal coordinates must reach the request path unchanged, which is checked
        // below.
        TestSupport.savePlace("Moda, Kadıköy, İstanbul", "40.983,29.026");
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        View view = waitForNotification("Moda, Kadıköy, İstanbul");
        assertTrue(text(view, R.id.notifbar_text_sicaklik).matches("-?\\d+°"));
        assertTrue(text(view, R.id.notifbar_text_son_durum).length() > 0);
        assertTrue(text(view, R.id.notifybar_son_guncelleme).matches("Hava Durumu - Güncelleme: \\d\\d:\\d\\d"));
        // A successful update schedules the next refresh three hours ahead.
        checkNextRefresh(3 * 60 * 60);
        // The server records each request path; finding "/40.983/29.026/" proves the stored
        // coordinates were sent without rounding.
        waitFor("log request with the full coordinates", () ->
                StubServer.getLoggedRequests().stream().anyMatch(path -> path.contains("/40.983/29.026/")));

        // A new place is saved before the refresh, so the button shows that each update reads the
        // stored place again.
        TestSupport.savePlace("Çankaya, Ankara", "39.9179,32.8627");
        view.findViewById(R.id.notifybar_yenile_btn).performClick();
        view = waitForNotification("Çankaya, Ankara");
        checkNextRefresh(3 * 60 * 60);

        // a forecast without the wind speed
        StubServer.setMissingField("windSpeed");
        TestSupport.savePlace("Beşiktaş, İstanbul", "41.043,29.009");
        view.findViewById(R.id.notifybar_yenile_btn).performClick();
        waitForNotification("Beşiktaş, İstanbul");
        // Even without wind speed the update succeeds and keeps the normal three-hour refresh.
        checkNextRefresh(3 * 60 * 60);
    }

    /**
     * A stored place the services can't find: the notification says it could not update and
     * tries again in 5 minutes.
     */
    @Test
    public void failedUpdateRetriesInFiveMinutes() {
        TestSupport.savePlace("Atlantis", "");
        // The receiver's own intent starts the update directly, as the scheduled alarm would.
        context.sendBroadcast(new Intent(context, NotifBarAlarmBroadcastReceiver.class));
        waitFor("notification", () -> notifications.getNotification(WeatherNotification.NOTIFICATION_ID) != null);
        View view = apply(notifications.getNotification(WeatherNotification.NOTIFICATION_ID));
        assertEquals("Güncellenemedi", text(view, R.id.notifybar_son_guncelleme));
        // The refresh button stays enabled after the failure, unlike while an update is running.
        assertTrue(view.findViewById(R.id.notifybar_yenile_btn).isEnabled());
        checkNextRefresh(5 * 60);
    }

    @Test
    public void settingOffPostsNothing() {
        TestSupport.savePlace("Moda, Kadıköy, İstanbul", "40.983,29.026");
        context.getSharedPreferences("Ayarlar", Context.MODE_PRIVATE).edit()
                .putBoolean("ayar_bildirim_cubugu", false).commit();
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Three seconds are allowed for any background work before checking that nothing was
        // posted and no alarm was set.
        settle(3000);
        assertEquals(0, notifications.size());
        assertNull(alarms.peekNextScheduledAlarm());
    }

    /**
     * Waits until the notification shows the place and its refresh button is active again.
     */
    private View waitForNotification(String place) {
        // A one-element array lets the lambda pass out the last inflated view, since it can only
        // capture effectively final locals.
        View[] view = new View[1];
        waitFor("notification of " + place, () -> {
            Notification notification = notifications.getNotification(WeatherNotification.NOTIFICATION_ID);
            // The view is inflated afresh on every poll, so it reflects the notification's latest
            // contents.
            view[0] = notification == null ? null : apply(notification);
            return view[0] != null && place.equals(text(view[0], R.id.notifbar_text_yer))
                    && view[0].findViewById(R.id.notifybar_yenile_btn).isEnabled();
        });
        return view[0];
    }

    /**
     * The next alarm wakes NotifBarAlarmBroadcastReceiver the given number of seconds from now.
     */
    private void checkNextRefresh(long seconds) {
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // Allows one minute of slack; for three hours the trigger must be within 60,000 ms of now
        // plus 10,800,000 ms.
        assertEquals(System.currentTimeMillis() + seconds * 1000, alarm.getTriggerAtMs(), 60000);
        assertEquals(NotifBarAlarmBroadcastReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // Exactly one alarm, so each reschedule replaces the earlier alarm instead of adding
        // another.
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    private View apply(Notification notification) {
        // Inflates the RemoteViews into a throwaway parent so their views can be found by id.
        return notification.contentView.apply(context, new FrameLayout(context));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
