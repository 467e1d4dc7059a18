/*
 * Keeps the weather notification current each time this receiver gets a broadcast, including boot
 * and the notification's own refresh button. onReceive holds a partial wake lock while it resets
 * the stored icon id after boot and, if the notification-bar setting is on, calls
 * updateNotification. That method prefers a fresh location through LocationTracker and otherwise
 * builds the notification layout from the saved location. updateNotificationFromLocation builds
 * the same layout from a given place, and both hand it to WeatherNotification with a refresh
 * button that broadcasts back here.
 */
package com.jalrira.cihan.darkskyweather;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.widget.RemoteViews;

public class NotifBarAlarmBroadcastReceiver extends BroadcastReceiver {

    @SuppressLint("InvalidWakeLockTag")
    @Override
    public void onReceive(Context context, Intent intent) {
        // The lock keeps the CPU awake for this method; finally releases it only if it is still
        // held, which covers the exception path too.
        PowerManager.WakeLock wakeLock = null;
        try {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wakelock:myNotiftag1");
            wakeLock.acquire();
            if (intent != null) {
                String action = intent.getAction();
                // After a reboot the stored notification icon id is reset to 0; commit writes the
                // change synchronously.
                if (action != null && !action.isEmpty() && action.equals(Intent.ACTION_BOOT_COMPLETED)) {
                    //resetIconId
                    try {
                        SharedPreferences sharedPref = context.getSharedPreferences(WeatherNotification.prefsName,
                                Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putInt(WeatherNotification.prefKeyIconId, 0);
                        editor.commit();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            //bildirim cubugu ayari aciksa bildirimi guncelle
            SharedPreferences prefs1  = context.getSharedPreferences(Ayarlar.getPrefsName(), Context.MODE_PRIVATE);
            // The setting defaults to true, so the notification is updated unless it was turned
            // off.
            if(prefs1.getBoolean(Ayarlar.getNotifBarKey(),true)) {
                NotifBarAlarmBroadcastReceiver.updateNotification(context, true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
        }
    }

    /**
     * Location is tried only when tryLocation, konumdan_oku (default false) and konum_takip
     * (default true) all hold. Otherwise, or when refreshWeather returns false, the saved son_yer
     * pair is used with fromGPS false; missing values default to "".
     */
    public static void updateNotification(Context context, boolean tryLocation)
    {
        boolean locationOk = false;
        SharedPreferences sPref = context.getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
        String locationPriorityKey = context.getString(R.string.konumdan_oku);
        boolean locationWithPriority = sPref.getBoolean(locationPriorityKey,false);
        String key = context.getString(R.string.ayarlar_konum_takip);
        SharedPreferences allPref = context.getSharedPreferences(Ayarlar.getPrefsName(), Context.MODE_PRIVATE);
        boolean locationEnabled = allPref.getBoolean(key,true);
        if (tryLocation && locationWithPriority && locationEnabled) {
            LocationTracker tracker = new LocationTracker(context, LocationTracker.UpdateTarget.notify, true, true);
            locationOk = tracker.refreshWeather();
        }
        if(!locationOk) {
            String key1 = context.getString(R.string.son_yer);
            String key2 = context.getString(R.string.son_yer_zmw);
            String locationName = sPref.getString(key1, "");
            String zmwCode = sPref.getString(key2, "");
            RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.notification_bar_layout);
            //yenile butonunu pasif hale getir
            updateViews.setBoolean(R.id.notifybar_yenile_btn, "setEnabled", false);

            // The refresh intent carries no action, so a tap reaches onReceive, skips the boot
            // branch and runs a full update with tryLocation true.
            Intent iA = new Intent(context, NotifBarAlarmBroadcastReceiver.class);
            PendingIntent iAc = PendingIntent.getBroadcast(context, 0,
                    iA, 0);
            updateViews.setOnClickPendingIntent(R.id.notifybar_yenile_btn, iAc);

            WeatherNotification notification = new WeatherNotification(); //yeni icerigi bast
            notification.updateNotification(context, updateViews, locationName, zmwCode, false);
        }
    }

    public static void updateNotificationFromLocation(Place2 p, Context context)
    {
        if(p == null) {
            // A null place falls back with tryLocation false, so the tracker is not started
            // again.
            updateNotification(context, false);
        }
        else
        {
            String name = Place2.formatAddress(p);
            // Coordinates are joined as "lat,lon", for example "41.0,29.0", and passed with
            // fromGPS true.
            String zmwCode = String.valueOf(p.getLatitude()) + "," + String.valueOf(p.getLongitude());
            RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.notification_bar_layout);
            //yenile butonunu pasif hale getir
            updateViews.setBoolean(R.id.notifybar_yenile_btn, "setEnabled", false);

            Intent iA = new Intent(context, NotifBarAlarmBroadcastReceiver.class);
            PendingIntent iAc = PendingIntent.getBroadcast(context, 0,
                    iA, 0);
            updateViews.setOnClickPendingIntent(R.id.notifybar_yenile_btn, iAc);

            WeatherNotification notification = new WeatherNotification(); //yeni icerigi bast
            notification.updateNotification(context, updateViews, name, zmwCode, true);
        }
    }
}
