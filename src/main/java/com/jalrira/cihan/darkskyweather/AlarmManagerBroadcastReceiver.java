/*
 * Each received broadcast writes the current time and long-form date into the two text views of
 * the 4x3 widget layout, then pushes that layout to every Widget4x3 instance. A partial wake lock
 * is held around the update so the CPU stays awake while the widget is rebuilt, and any exception
 * is caught and printed.
 */
package com.jalrira.cihan.darkskyweather;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.widget.RemoteViews;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AlarmManagerBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wakelock:mytagAlarm");
            wl.acquire();
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName thisWidget = new ComponentName(context, Widget4x3.class);
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget4x3);
            // The first pattern gives 24-hour time such as 09:05. The second gives the day, full
            // month name, four-digit year and full weekday name, worded in the device's default
            // locale.
            DateFormat df1 = new SimpleDateFormat("HH:mm", Locale.getDefault());
            DateFormat df2 = new SimpleDateFormat("d MMMM yyyy EEEE", Locale.getDefault());
            Date now = Calendar.getInstance().getTime();
            String saat_str = df1.format(now);
            String tarih_str = df2.format(now);
            remoteViews.setTextViewText(R.id.widget4x3_saat_text, saat_str);
            remoteViews.setTextViewText(R.id.widget4x3_tarih_text, tarih_str);
            appWidgetManager.updateAppWidget(thisWidget, remoteViews);
            wl.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
