/*
 * Refreshes an ongoing weather notification built from RemoteViews and schedules its next refresh.
 * updateNotification starts an UpdateTask. Its background step makes sure DarkSkyClient has API
 * keys, from CityStore or else from KeyListFetcher, builds a RemoteLogger from the coordinates or
 * the city name, and then queues and starts the weather requests. Its UI step fills the views from
 * DarkSkyClient's current items when they are under an hour old, picks a temperature-numbered
 * small icon and saves its id in shared preferences. It then posts the notification and sets an
 * alarm for NotifBarAlarmBroadcastReceiver: three hours ahead on success, five minutes otherwise.
 */
package com.jalrira.cihan.darkskyweather;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class WeatherNotification {

    /**
     * Every post uses this id, so each refresh replaces the one notification instead of adding
     * another.
     */
    public static int NOTIFICATION_ID = 1;
    /**
     * This preferences file and key hold the last chosen small-icon resource id, reused when fresh
     * data is missing.
     */
    public static String prefsName = "NotifBarAlarmBroadcastReceiver.HavaYukleAsyncTask";
    public static String prefKeyIconId = "NotifyIconDereceId";

    /**
     * Work runs on an AsyncTask, so this returns immediately. The fromLocation flag reaches the
     * request as "1" or "0".
     */
    public void updateNotification(final Context context, RemoteViews views, String cityName, String coordinates, boolean fromLocation) {

        new UpdateTask(context, views, cityName, coordinates, fromLocation).execute();
    }

    /**
     * All RemoteViews changes happen in onPostExecute on the UI thread, and doInBackground only
     * fetches and queues data.
     */
    public class UpdateTask extends AsyncTask<String, String, String> {

        Context context = null;
        RemoteViews views;
        String cityName = null;
        String coordinates = null;
        SharedPreferences prefs;
        CityStore database;
        boolean fromLocation = false;

        public UpdateTask(Context context, RemoteViews views, String cityName, String coordinates, boolean fromLocation) {

            this.coordinates = coordinates;
            this.cityName = cityName;
            this.views = views;
            this.context = context;
            this.prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            this.fromLocation = fromLocation;

            try {
                // If the store cannot be opened, the field stays null and the key loading in
                // doInBackground is skipped.
                this.database = new CityStore(context);
            }
            catch(Exception ex) {
                ex.printStackTrace();
            }
        }


        /**
         * Neither coordinates nor a city name means no work is done, and the null result sends
         * onPostExecute to its missing-city branch.
         */
        @Override
        protected String doInBackground(String... strings) {

            // Konum verisi ve şehir adı yoksa...
            if(this.coordinates == null && this.cityName == null)
                return null;

            // Global cache ------------------------------------------------------------------------

            if(this.database != null) {
                // Darksky key oluşturuluyor...
                List<String> keys = DarkSkyClient.getKeys();
                // Keys are loaded once per process. They come from the database first, otherwise
                // from KeyListFetcher, and are then written back.
                if(keys == null || keys.size() <= 0) {

                    // Darksky key daha önceden oluşturulmuş mu kontrol ediliyor...

                    List<String> _keys = this.database.getDarkskyKeys();
                    // Keys already in the database are used as they are, without fetching.
                    if(_keys != null && _keys.size() > 0) {

                        DarkSkyClient.setKeys(_keys);
                    }
                    else {

                        _keys = KeyListFetcher.loadKeyList();

                        if(_keys != null && _keys.size() > 0) {

                            // Old rows are cleared before the fresh list is written, numbered from
                            // 1 in list order.
                            this.database.clearDarkskyKeys();
                            DarkSkyClient.setKeys(_keys);

                            for (int i = 0; i < _keys.size(); i++) {

                                String key = _keys.get(i);
                                this.database.insertDarkskyKey((i + 1), key, null);
                            }
                        }
                    }
                }
            }


            String konum = null;

            DarkSkyClient weatherStore = new DarkSkyClient();

            RemoteLogger requestLogger = null;

            // Empty coordinates are treated the same as null, and the location is resolved from
            // the city name.
            if(this.coordinates == null || this.coordinates.isEmpty()) {
                // Konumun mevcut yerden bulunması durumu...

                konum = TurkishText.stripTurkishCharacters(this.cityName);

                try {
                    // With no coordinates, the logger gets "0" for both coordinate parts along
                    // with the stripped city name.
                    requestLogger = new RemoteLogger(konum, "0", "0", "2", this.fromLocation ? "1" : "0", null);
                }
                catch(Exception ex) {

                    ex.printStackTrace();
                }
            }
            else {
                // Konumun kayıtlı yerden bulunması durumu...

                konum = this.coordinates;

                try {
                    // coordinates must look like "a,b", e.g. "12,34" gives "12" and "34". Without a
                    // comma, substring(0, -1) throws. The exception is caught here and
                    // requestLogger stays null.
                    requestLogger = new RemoteLogger(
                            this.cityName,
                            this.coordinates.substring(0, this.coordinates.indexOf(",")),
                            this.coordinates.substring(this.coordinates.indexOf(",") + 1),
                            "2",
                            this.fromLocation ? "1" : "0",
                            this.coordinates);
                }
                catch(Exception ex) {
                    ex.printStackTrace();
                }
            }

            // Sayfaların verileri istek için kuyruğa ekleniyor...
            weatherStore.refresh(konum, requestLogger, context);

            // İstek kuyruğu işleniyor...

            DarkSkyClient _weatherStore = new DarkSkyClient();
            // Requests are started only after refresh has queued them; on the city-name path the
            // coordinates passed here may be null or empty.
            _weatherStore.startRequests(coordinates, true);

            // The city name is handed to onPostExecute, where a null or empty name selects the
            // missing-city message.
            return cityName;
        }

        @Override
        protected void onPostExecute(String cityName) {

            // A value of 0 means no icon was chosen, and it is replaced by the warning icon before
            // posting.
            int iconId = 0;
            boolean cihazDurumuVeriOk = false;

            if(cityName != null && cityName.isEmpty() == false) {

                // Son yer bilgisini göster...
                List<WeatherItem> hWeatherItems = DarkSkyClient.buildCurrentItems(context);

                // Freshness is counted in whole minutes: 3599 seconds gives 59 and counts as
                // fresh, while 3600 gives 60 and falls to the could-not-update branch.
                long cachedSaniye = WeatherApplication.secondsSince(DarkSkyClient.getFetchTime());
                long cachedDakika = cachedSaniye / 60;

                if(hWeatherItems != null && hWeatherItems.size() > 0 && cachedDakika < 60) {

                    cihazDurumuVeriOk = true;

                    String ruzgarHiz = null;
                    String ruzgarYon = null;
                    // -100 marks a value that was not parsed, and both the feels-like check and
                    // the icon name below depend on it.
                    int sicaklik = -100;
                    int hissedilenSicaklik = -100;

                    for(int i = 0; i < hWeatherItems.size(); i++) {

                        final WeatherItem wi = hWeatherItems.get(i);

                        switch (wi.getField()) {

                            case son_durum:


                                // The dimension in pixels divided by the density gives a dp
                                // figure, which is then applied as sp. Longer labels shrink it: a
                                // 55-character label loses 3, and one of 30 or fewer keeps the
                                // full size.
                                int uygulamaTextSize = (int)((int)context.getResources().getDimension(R.dimen.notification_text) / context.getResources().getDisplayMetrics().density);

                                if(wi.getLabel() != null && wi.getLabel().isEmpty() == false) {

                                    if(wi.getLabel().length() > 65)
                                        uygulamaTextSize -= 4;
                                    else if(wi.getLabel().length() > 50)
                                        uygulamaTextSize -= 3;
                                    else if(wi.getLabel().length() > 40)
                                        uygulamaTextSize -= 2;
                                    else if(wi.getLabel().length() > 30)
                                        uygulamaTextSize -= 1;
                                }

                                // Older platforms lack setTextViewTextSize, so there the size is
                                // set by calling setTextSize through setFloat.
                                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
                                    this.views.setTextViewTextSize(R.id.notifbar_text_son_durum, TypedValue.COMPLEX_UNIT_SP, uygulamaTextSize);
                                else
                                    this.views.setFloat(R.id.notifbar_text_son_durum, "setTextSize", uygulamaTextSize);

                                this.views.setTextViewText(R.id.notifbar_text_son_durum, wi.getLabel());
                                break;
                            case icon:

                                // Yeni iconlar mipmap klasörü altında...

                                String iconLabel = wi.getLabel();
                                if(iconLabel != null && iconLabel.isEmpty() == false) {

                                    // The label is a mipmap resource name, and if none matches,
                                    // getIdentifier yields 0.
                                    int resId = context.getResources().getIdentifier(iconLabel, "mipmap", context.getPackageName());
                                    this.views.setImageViewResource(R.id.notifbar_anlik_icon_resim, resId);
                                }
                                break;
                            case sicaklik:

                                try {

                                    // The cast truncates toward zero, so "12.7" shows as 12° and
                                    // "-3.9" as -3°.
                                    sicaklik = (int)Double.parseDouble(wi.getValue());
                                    this.views.setTextViewText(R.id.notifbar_text_sicaklik, String.valueOf(sicaklik) + "\u00B0");
                                }
                                catch(NumberFormatException ex) {

                                    ex.printStackTrace();
                                }
                                break;
                            case hissedilen_sicaklik:

                                String hSicaklik = wi.getValue();
                                if(hSicaklik != null && hSicaklik.isEmpty() == false) {

                                    try {

                                        hissedilenSicaklik = (int)Double.parseDouble(hSicaklik);
                                    }
                                    catch (NumberFormatException ex) {
                                        ex.printStackTrace();
                                    }
                                }

                                break;
                            case ruzgar_derecesi:

                                String derece = wi.getLabel();
                                if(derece != null && derece.isEmpty() == false) {

                                    int derece_sayi = 0;
                                    try {
                                        // An unparseable label leaves the angle at 0, so the arrow
                                        // is drawn unrotated and still cached under that label.
                                        derece_sayi = Integer.parseInt(derece);
                                    }
                                    catch(NumberFormatException ex) {
                                        ex.printStackTrace();
                                    }


                                    // This key prefix differs from the hourly list's arrow cache
                                    // because this arrow uses a different base image.
                                    Bitmap imageBitmap = MainActivity.getCachedBitmap("ruzgar_yon2_" + wi.getLabel());
                                    if(imageBitmap != null) {

                                        this.views.setImageViewBitmap(R.id.notifbar_ruzgar_yon_icon, imageBitmap);
                                    }
                                    else {

                                        Bitmap bmpOriginal = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ruzgar_yon2);
                                        Bitmap bmpRotated = Bitmap.createBitmap(bmpOriginal.getWidth(), bmpOriginal.getHeight(), Bitmap.Config.ARGB_8888);
                                        Canvas canvas = new Canvas(bmpRotated);
                                        canvas.rotate(derece_sayi, bmpOriginal.getWidth() / 2, bmpOriginal.getHeight() / 2);
                                        canvas.drawBitmap(bmpOriginal, 0, 0, null);
                                        this.views.setImageViewBitmap(R.id.notifbar_ruzgar_yon_icon, bmpRotated);

                                        MainActivity.cacheBitmap("ruzgar_yon2_" + wi.getLabel(), bmpRotated);
                                    }
                                }

                                break;
                            case ruzgar_hizi:

                                ruzgarHiz = wi.getValue();
                                break;
                            case ruzgar_yonu_kisa:

                                ruzgarYon = wi.getLabel();
                                break;
                        }
                    }


                    // Rüzgarın birim ve hızı yazdırılıyor...
                    try {

                        // If no wind speed item arrived, ruzgarHiz is null and parseDouble throws
                        // NullPointerException, so the wind line keeps its previous text.
                        int ruzgarHizInt = (int)Double.parseDouble(ruzgarHiz);
                        String ruzgarSatir = String.valueOf(ruzgarHizInt) + " " + WeatherApplication.formatUnit(WeatherApplication.MeasureKind.ruzgar_hiz, context) + " (" + ruzgarYon + ")";
                        this.views.setTextViewText(R.id.notifbar_ruzgar_text, ruzgarSatir);
                    } catch (NumberFormatException | NullPointerException ex) {
                        ex.printStackTrace();
                    }



                    // Hissedilen sıcaklık varsa işleniyor...
                    if(hissedilenSicaklik > -100 && sicaklik > -100 && Math.abs(sicaklik - hissedilenSicaklik) > 0) {

                        this.views.setViewVisibility(R.id.notifbar_text_hissedilen, View.VISIBLE);
                        String hissedilenMetin = this.context.getString(R.string.mtn_notify_hissedilen) + ": " + hissedilenSicaklik + " \u00B0";
                        this.views.setTextViewText(R.id.notifbar_text_hissedilen, hissedilenMetin);

                        if(hissedilenSicaklik > sicaklik)
                            this.views.setTextColor(R.id.notifbar_text_hissedilen, Color.argb(255, 250, 151, 156));
                        else if(sicaklik > hissedilenSicaklik)
                            this.views.setTextColor(R.id.notifbar_text_hissedilen, Color.argb(255, 165, 175, 252));

                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                            this.views.setTextViewTextSize(R.id.notifbar_ruzgar_text, TypedValue.COMPLEX_UNIT_SP, 14);
                        else
                            this.views.setFloat(R.id.notifbar_ruzgar_text, "setTextSize", 14);
                    }
                    else {

                        this.views.setViewVisibility(R.id.notifbar_text_hissedilen, View.GONE);

                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                            this.views.setTextViewTextSize(R.id.notifbar_ruzgar_text, TypedValue.COMPLEX_UNIT_SP, 18);
                        else
                            this.views.setFloat(R.id.notifbar_ruzgar_text, "setTextSize", 18);
                    }




                    this.views.setTextViewText(R.id.notifbar_text_yer, cityName);

                    Calendar takvim = Calendar.getInstance();
                    // This is the time of the update in 24-hour form, such as 07:05 or 19:40.
                    SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");

                    // HH converts hour in 24 hours format (0-23)

                    String formattedTime = formatter.format(takvim.getTime());


                    String mesaj = this.context.getString(R.string.app_name) + " - " + this.context.getString(R.string.mtn_notify_guncelleme) + ": " + formattedTime;
                    this.views.setTextViewText(R.id.notifybar_son_guncelleme, mesaj);
                    this.views.setTextColor(R.id.notifybar_son_guncelleme, ContextCompat.getColor(this.context, R.color.acik_gri));

                    // A drawable is picked by temperature: -5 gives derece_e5 and 23 gives
                    // derece_23, while values below -150 or above 150 clamp to the end names. If
                    // no temperature was parsed, sicaklik is still -100 and the name is
                    // derece_e100.
                    String iconName = "derece_";
                    if(sicaklik < 0) {

                        if(sicaklik < -150)
                            iconName = "derece_e150";
                        else
                            iconName += "e" + (sicaklik * -1);
                    }
                    else {

                        if(sicaklik > 150)
                            iconName = "derece_150";
                        else
                            iconName += sicaklik;
                    }

                    // A name with no matching drawable yields 0 here; that 0 is what gets saved,
                    // and it later becomes the warning icon.
                    iconId = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());

                    // Son kullanılan iconId prefs dosyasına kayıt ediliyor...
                    SharedPreferences.Editor editor = this.prefs.edit();
                    editor.putInt(prefKeyIconId, iconId);
                    // commit writes synchronously, so the id is stored before the notification is
                    // built.
                    editor.commit();
                }
                else {

                    this.views.setTextViewText(R.id.notifybar_son_guncelleme, this.context.getString(R.string.mtn_notify_guncellenemedi));
                    this.views.setTextColor(R.id.notifybar_son_guncelleme, Color.argb(255, 237, 208, 17));

                    // Son kaydedilen iconId kullanılıyor...
                    iconId = this.prefs.getInt(prefKeyIconId, 0);
                }
            }
            else {

                // Sehir bilgisi eksik...
                this.views.setTextViewText(R.id.notifybar_son_guncelleme, this.context.getString(R.string.mtn_notify_sehir_bilgisi_eksik));
                this.views.setTextColor(R.id.notifybar_son_guncelleme, Color.argb(255, 237, 208, 17));
            }

            // Her halükarda yenileme butonu aktif hale getiriliyor...
            this.views.setBoolean(R.id.notifybar_yenile_btn, "setEnabled", true);



            // Eğer bildirim bar iconu bulunamamışsa, uyarı iconu atanıyor...
            if(iconId == 0)
                iconId = R.drawable.uyari_icon;

            // Güncelleme işlemi tamamlandığında bildirim bara gönderiliyor...
            NotificationManager mNotificationManager;
            // From Android O a channel is required, and the id created here must match the one
            // given to the builder below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                mNotificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
                String id = "notify1";
                NotificationChannel channel = new NotificationChannel(id, "HavaNotify", NotificationManager.IMPORTANCE_LOW);

                try {
                    mNotificationManager.createNotificationChannel(channel);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {

                mNotificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
            }

            // NotificationCompat ignores the channel id on platforms without channels.
            NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(this.context, "notify1");
            mNotifyBuilder.setSmallIcon(iconId);

            mNotifyBuilder.setOngoing(true);
            // The RemoteViews passed in form the whole body. Ongoing keeps the notification from
            // being swiped away, and autoCancel false keeps a tap from clearing it.
            mNotifyBuilder.setContent(this.views);
            mNotifyBuilder.setAutoCancel(false);
            mNotifyBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);

            Intent intent = new Intent(this.context, SplashActivity.class);

            // Tapping opens SplashActivity, and FLAG_UPDATE_CURRENT updates any existing pending
            // intent with request code 0 rather than creating a second one.
            PendingIntent pIntent = PendingIntent.getActivity(this.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            mNotifyBuilder.setContentIntent(pIntent);
            mNotificationManager.notify(NOTIFICATION_ID, mNotifyBuilder.build());

            // Sonraki güncelleme zamanı hesaplanıyor
            int dakikaSaniye = 5 * 60;
            // The retry comes five minutes after a failed or stale update and three hours after a
            // good one.
            if(cihazDurumuVeriOk == true)
                dakikaSaniye = 3 * 60 * 60; // Başarılı ise 3 saat sonra...

            AlarmManager alarmManager = (AlarmManager)this.context.getSystemService(Context.ALARM_SERVICE);
            Intent iStart = new Intent(context, NotifBarAlarmBroadcastReceiver.class);

            // The same receiver and request code are used each time, so the cancel below drops the
            // previously scheduled refresh and only one stays pending.
            PendingIntent pIStart = PendingIntent.getBroadcast(context, 0, iStart, PendingIntent.FLAG_UPDATE_CURRENT);

            alarmManager.cancel(pIStart);

            // The trigger time is now plus the delay; on success that is 10800 seconds times 1000,
            // or 10,800,000 ms. From M onward the exact alarm may also fire while the device is
            // idle.
            Calendar c = Calendar.getInstance();
            // dakikaSaniye süre sonra alarm başlıyor..
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, c.getTimeInMillis() + (dakikaSaniye * 1000), pIStart);
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, c.getTimeInMillis() + (dakikaSaniye * 1000), pIStart);
            else
                alarmManager.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis() + (dakikaSaniye * 1000), pIStart);

        }
    }
}
