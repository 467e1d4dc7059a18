/*
 * Drives a home-screen app widget. On each update it sets the background alpha and click targets,
 * then picks a place: either from a location lookup or from the last saved place in the
 * "MainActivity" preferences. It then runs UpdateTask, which loads data in the background and
 * writes the WeatherItem results into the widget's RemoteViews. The refresh button sends a
 * broadcast whose action is UPDATE_ACTION plus the widget id; onReceive reads that id back and
 * calls refreshWidgets, which re-runs onUpdate for every instance. On versions before
 * JELLY_BEAN_MR1, a per-minute repeating alarm is set and updateClock writes the date and time.
 * One RemoteViews per widget is shared by onUpdate, updateWidget, startFetch and UpdateTask.
 */
package com.jalrira.cihan.darkskyweather;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.AlarmClock;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Implementation of App Widget functionality.
 */
public class Widget4x3 extends AppWidgetProvider {
    /**
     * Prefix of the refresh-button broadcast action. onUpdate appends the widget id, and onReceive
     * matches with startsWith and parses the rest, so "Widget4x3GuncelleBtn17" targets widget 17.
     */
    public static String UPDATE_ACTION = "Widget4x3GuncelleBtn";

    /**
     * Read by the inner UpdateTask through its outer instance. When false, the task skips key
     * loading and the refresh call but still draws.
     */
    private boolean fetchEnabled;

    /**
     * Android creates receivers through the public no-argument constructor, so every system
     * broadcast reaches an instance with fetching turned on.
     */
    public Widget4x3() {
        this.fetchEnabled = true;
    }

    /**
     * Lets a caller build a provider whose tasks only redraw what DarkSkyClient already holds,
     * without a new refresh.
     */
    public Widget4x3(boolean fetchEnabled) {
        this.fetchEnabled = fetchEnabled;
    }

    /**
     * Both cityName and coords must be non-empty; otherwise the button is re-enabled and a warning
     * in uyari_sari is shown. Nothing here calls updateAppWidget, so the caller must push views
     * afterwards. On the fetch path the button stays disabled until UpdateTask.onPostExecute turns
     * it back on. isLocation reaches the logger as "1" or "0".
     */
    private void startFetch(String cityName, String coords, Context context, AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews views, boolean isLocation) {
        if (cityName == null || cityName.isEmpty() || coords == null || coords.isEmpty()) {
            views.setBoolean(R.id.widget4x3_yenile_btn, "setEnabled", true);
            views.setTextColor(R.id.widget4x3_text_bilgi, ContextCompat.getColor(context, R.color.uyari_sari));
            views.setTextViewText(R.id.widget4x3_text_bilgi, context.getString(R.string.mtn_widget_4x3_sehir_bilgisi_eksik));
        } else {
            views.setBoolean(R.id.widget4x3_yenile_btn, "setEnabled", false);
            views.setTextColor(R.id.widget4x3_text_bilgi, Color.GREEN);
            views.setTextViewText(R.id.widget4x3_text_bilgi, context.getString(R.string.mtn_widget_4x3_veriler_yukleniyor));
            // The empty array is never read by doInBackground. The task writes into this same
            // views object later, on the main thread.
            new UpdateTask(context, views, appWidgetManager, appWidgetId, cityName, coords, isLocation).execute(new String[0]);
        }
    }

    /**
     * Builds an Intent for the same receiver with request code 0, matching the one
     * scheduleClockUpdates registers, so AlarmManager.cancel finds the alarm. Any exception is
     * printed and swallowed.
     */
    private static void cancelAlarm(Context context) {
        try {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent i = new Intent(context, AlarmManagerBroadcastReceiver.class);
            if (am != null) {
                am.cancel(PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Cancels first, so calling this on every onUpdate still leaves a single repeating alarm. It
     * also calls updateClock once, so the clock is correct before the first alarm fires.
     */
    public static void scheduleClockUpdates(Context context) {
        cancelAlarm(context);
        try {
            AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmManagerBroadcastReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
            updateClock(context);
            // Worked example for the first trigger below: at second 42 it fires (60 - 42) * 1000 =
            // 18000 ms later, then every 60000 ms. Milliseconds are not subtracted, so each
            // trigger lands up to 999 ms after the minute starts.
            Calendar cal = Calendar.getInstance();
            // Bir sonraki dakika basindan itibaren her dakika tetikle
            alarm.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis() + (60 - cal.get(Calendar.SECOND)) * 1000, 60000L, pendingIntent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The time is read once before the loop, so every instance shows the same minute. Each
     * instance gets a fresh RemoteViews holding only the date and time texts, pushed with
     * updateAppWidget; failures are printed and swallowed.
     */
    public static void updateClock(Context context) {
        Calendar calendar = Calendar.getInstance();
        try {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            for (int appWidgetId : manager.getAppWidgetIds(new ComponentName(context, Widget4x3.class))) {
                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget4x3);
                DateFormat sdf = new SimpleDateFormat("d MMMM yyyy EEEE", Locale.getDefault());
                Date tarih = calendar.getTime();
                views.setTextViewText(R.id.widget4x3_tarih_text, sdf.format(tarih));
                views.setTextViewText(R.id.widget4x3_saat_text, new SimpleDateFormat("HH:mm", Locale.getDefault()).format(tarih));
                manager.updateAppWidget(appWidgetId, views);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs onUpdate over every id registered for this provider. A refresh from one widget
     * therefore redraws and refetches all instances.
     */
    public void refreshWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        onUpdate(context, manager, manager.getAppWidgetIds(new ComponentName(context.getPackageName(), Widget4x3.class.getName())));
    }

    /**
     * konumdan_oku comes from the "MainActivity" preferences (default false) and konum_takip from
     * Ayarlar.getPrefsName() (default true). noRequest starts true, so with tryLocation false the
     * saved place is always used.
     */
    public void updateWidget(Context context, boolean tryLocation, AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews views) {
        SharedPreferences prefs = context.getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
        boolean konumdan_oku = prefs.getBoolean(context.getString(R.string.konumdan_oku), false);
        SharedPreferences appPrefs = context.getSharedPreferences(Ayarlar.getPrefsName(), Context.MODE_PRIVATE);
        boolean konum_takip = appPrefs.getBoolean(context.getString(R.string.ayarlar_konum_takip), true);
        boolean noRequest = true;
        // Location is tried only when tryLocation is set, with reading from location enabled and
        // tracking on, which is its default.
        if (tryLocation && konumdan_oku && konum_takip) {
            // refreshWeather returning false means no request was started, so the saved place
            // below is used instead. When it returns true, this call does not fetch anything.
            noRequest = !new LocationTracker(context, LocationTracker.UpdateTarget.widget4x3, true, true, appWidgetManager, appWidgetId, views).refreshWeather();
        }
        if (noRequest) {
            // son_yer and son_yer_zmw default to empty strings, which startFetch treats as missing
            // and answers with the warning text instead of a fetch.
            String cityName = prefs.getString(context.getString(R.string.son_yer), "");
            String coords = prefs.getString(context.getString(R.string.son_yer_zmw), "");
            startFetch(cityName, coords, context, appWidgetManager, appWidgetId, views, false);
        }
    }

    /**
     * A non-static inner class, so it reads fetchEnabled from the provider that created it.
     * doInBackground loads data off the main thread. onPostExecute runs on the main thread,
     * applies the items to views, re-enables the button and pushes everything with a single
     * updateAppWidget.
     */
    public class UpdateTask extends AsyncTask<String, String, String> {
        String coords;
        String city;
        RemoteViews views;

        Context context;
        AppWidgetManager manager;
        int widgetId;

        boolean isLocation;

        CityStore cityStore;

        public UpdateTask(Context context, final RemoteViews views, AppWidgetManager manager, int widgetId, String city, String coords, boolean isLocation) {
            this.coords = coords;
            this.city = city;
            this.views = views;
            this.context = context;
            this.manager = manager;
            this.widgetId = widgetId;
            this.isLocation = isLocation;
            try {
                // If CityStore cannot be built, cityStore stays null. Key loading is then skipped,
                // but the refresh still runs.
                cityStore = new CityStore(context);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // Only returns early when both are null; empty strings pass through. onPostExecute
            // still runs after a null result and draws whatever items are available.
            if (coords == null && city == null) return null;
            // When false, no keys are loaded and no refresh runs. startRequests still runs and
            // onPostExecute still draws whatever DarkSkyClient already holds.
            if (fetchEnabled) {
                DarkSkyClient weatherStore = new DarkSkyClient();
                // Anahtar listesi bossa kayitlardan ya da katalogdan yukle
                if (cityStore != null) {
                    // The key list is static on DarkSkyClient, so it is shared by all tasks and
                    // instances. Once any task has loaded it, later tasks skip the database and
                    // the download.
                    List<String> cachedKeys = DarkSkyClient.getKeys();
                    // Keys are taken from memory first, then from the database, and last from the
                    // downloaded list, whose keys replace the stored ones and are numbered from 1.
                    if (cachedKeys == null || cachedKeys.size() <= 0) {
                        List<String> dbKeys = cityStore.getDarkskyKeys();
                        if (dbKeys != null && dbKeys.size() > 0) {
                            DarkSkyClient.setKeys(dbKeys);
                        } else {
                            // Kayitli liste yok, katalogdan yukle ve kaydet
                            List<String> fetchedKeys = KeyListFetcher.loadKeyList();
                            if (fetchedKeys != null && fetchedKeys.size() > 0) {
                                // The table is cleared before inserting so it mirrors the
                                // downloaded list exactly. If the download yields null or nothing,
                                // no keys are set or stored.
                                cityStore.clearDarkskyKeys();
                                DarkSkyClient.setKeys(fetchedKeys);
                                for (int i = 0; i < fetchedKeys.size(); i++) {
                                    // With three downloaded keys, rows 1, 2 and 3 are inserted in
                                    // list order, each with a null third argument.
                                    cityStore.insertDarkskyKey(i + 1, fetchedKeys.get(i), null);
                                }
                            }
                        }
                    }
                }
                String coordinatesOrCityName;
                RemoteLogger requestLogger = null;

                // Coordinates are expected as "lat,lon" and split at the first comma, so
                // "41.0,29.0" gives "41.0" and "29.0". Without a comma, substring(0, -1) throws.
                // The catch leaves requestLogger null, but the request still uses coords.
                if (coords != null && !coords.isEmpty()) {
                    try {
                        requestLogger = new RemoteLogger(city, coords.substring(0, coords.indexOf(",")), coords.substring(coords.indexOf(",") + 1), "5", isLocation ? "1" : "0", coords);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    coordinatesOrCityName = coords;
                } else {
                    // With no coordinates, the query is the city name after
                    // TurkishText.stripTurkishCharacters. The logger is then given "0" and "0" in
                    // the coordinate positions.
                    coordinatesOrCityName = TurkishText.stripTurkishCharacters(city);

                    try {
                        requestLogger = new RemoteLogger(coordinatesOrCityName, "0", "0", "5", isLocation ? "1" : "0", coords);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
                // requestLogger may be null here when building it failed.
                weatherStore.refresh(coordinatesOrCityName, requestLogger, context);
            }
            // Runs whatever fetchEnabled is, with the raw coords field, which may be null or empty
            // when the city name was used.
            new DarkSkyClient().startRequests(coords, true);
            // The returned city is not read by onPostExecute; it uses the city field directly.
            return city;
        }

        @Override
        protected void onPostExecute(String result) {
            // Items are built from the data DarkSkyClient holds statically. A null or empty list
            // takes the error branch, leaving earlier values on screen.
            List<WeatherItem> forecastItems = DarkSkyClient.buildCurrentItems(context);
            if (forecastItems != null && forecastItems.size() > 0) {
                // -200 marks "not parsed". The hissedilen block below only shows when both values
                // were parsed to something above it.
                double hissedilenSicaklik = -200;
                double sicaklik = -200;
                int uvIndexDeger = 0;
                for (int i = 0; i < forecastItems.size(); i++) {
                    WeatherItem item = forecastItems.get(i);
                    switch (item.getField()) {
                        case son_durum:
                            views.setTextViewText(R.id.widget4x3_text_son_durum, item.getLabel());
                            break;
                        case icon:
                            String iconName = item.getLabel();
                            if (iconName != null && !iconName.isEmpty()) {
                                // The label is used as a mipmap resource name, looked up by name
                                // at run time.
                                int iconResID = context.getResources().getIdentifier(iconName, "mipmap", context.getPackageName());
                                views.setImageViewResource(R.id.widget4x3_anlik_icon_resim, iconResID);
                            }
                            break;
                        case sicaklik:
                            views.setTextViewText(R.id.widget4x3_text_sicaklik, item.getLabel());
                            try {
                                // A parse failure leaves sicaklik at -200, which hides the
                                // hissedilen row even if hissedilenSicaklik parsed.
                                sicaklik = Double.parseDouble(item.getValue());
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            break;

                        case nem:
                            views.setTextViewText(R.id.widget4x3_text_nem, "% " + item.getLabel());
                            break;
                        case hissedilen_sicaklik:
                            String hsString = item.getValue();
                            if (hsString != null && !hsString.isEmpty()) {
                                try {
                                    hissedilenSicaklik = Double.parseDouble(hsString);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        case ruzgar_derecesi:
                            String ruzgarDerecesiString = item.getLabel();
                            if (ruzgarDerecesiString != null && !ruzgarDerecesiString.isEmpty()) {
                                // If the label does not parse, the angle stays 0 and the arrow is
                                // drawn unrotated. It is still cached under the raw label.
                                int ruzgarDerecesiDeger = 0;
                                try {
                                    ruzgarDerecesiDeger = Integer.parseInt(ruzgarDerecesiString);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                // The cache key is built from the raw label, so a label of "135"
                                // uses "ruzgar_yon2_135". Every later update with that label
                                // reuses the same rotated bitmap instead of drawing it again.
                                Bitmap cachedArrow = MainActivity.getCachedBitmap("ruzgar_yon2_" + item.getLabel());
                                if (cachedArrow != null) {
                                    // ruzgar_yon2 Cache'te Varsa Al  //
                                    views.setImageViewBitmap(R.id.widget4x3_ruzgar_yon_icon, cachedArrow);
                                } else {
                                    // ruzgar_yon2 Resmi Dondur  //
                                    Bitmap refBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ruzgar_yon2);
                                    // Rotation is about the bitmap centre on a same-sized
                                    // transparent canvas. Android rotates positive degrees
                                    // clockwise, so 90 turns the arrow a quarter turn right, and
                                    // corners that leave the square are clipped.
                                    Bitmap bmOverlay = Bitmap.createBitmap(refBitmap.getWidth(), refBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                                    Canvas canvas = new Canvas(bmOverlay);
                                    canvas.rotate(ruzgarDerecesiDeger, refBitmap.getWidth() / 2, refBitmap.getHeight() / 2);
                                    canvas.drawBitmap(refBitmap, 0, 0, null);
                                    views.setImageViewBitmap(R.id.widget4x3_ruzgar_yon_icon, bmOverlay);
                                    /// Bitmap'i Cache'e Kaydet  //
                                    MainActivity.cacheBitmap("ruzgar_yon2_" + item.getLabel(), bmOverlay);
                                }

                            }
                            break;
                        case ruzgar_hizi:
                            views.setTextViewText(R.id.widget4x3_ruzgar_text, item.getLabel());
                            break;
                        case uv_index:
                            // This case reads the item's value, not its label as the other text
                            // fields do.
                            String uvIndex = item.getValue();
                            if (uvIndex != null && !uvIndex.isEmpty()) {
                                try {
                                    uvIndexDeger = Integer.parseInt(uvIndex);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                String text = null;
                                // Bands by value: 10 up to UvIndex.getMax(), 7 to 9, 5 to 6, 3 to
                                // 4, and 1 to 2, each with its own string. For example, 8 shows
                                // the UV_yuksek string followed by " 8/" and the maximum. A value
                                // of 0 or below hides the view. A value above the maximum leaves
                                // visibility unchanged, and text stays null.
                                if (uvIndexDeger <= UvIndex.getMax() && uvIndexDeger >= 10) {
                                    views.setViewVisibility(R.id.widget4x3_text_uv_index, View.VISIBLE);
                                    text = context.getString(R.string.mtn_widget_4x3_UV_tehlikeli) + " " + String.valueOf(uvIndexDeger) +
                                            "/" + String.valueOf(UvIndex.getMax());
                                } else if (uvIndexDeger < 10 && uvIndexDeger >= 7) {
                                    views.setViewVisibility(R.id.widget4x3_text_uv_index, View.VISIBLE);
                                    text = context.getString(R.string.mtn_widget_4x3_UV_yuksek) + " " + String.valueOf(uvIndexDeger) +
                                            "/" + String.valueOf(UvIndex.getMax());
                                } else if (uvIndexDeger < 7 && uvIndexDeger >= 5) {
                                    views.setViewVisibility(R.id.widget4x3_text_uv_index, View.VISIBLE);
                                    text = context.getString(R.string.mtn_widget_4x3_UV_Orta) + " " + String.valueOf(uvIndexDeger) +
                                            "/" + String.valueOf(UvIndex.getMax());
                                } else if (uvIndexDeger < 5 && uvIndexDeger >= 3) {
                                    views.setViewVisibility(R.id.widget4x3_text_uv_index, View.VISIBLE);
                                    text = context.getString(R.string.mtn_widget_4x3_UV_Dusuk) + " " + String.valueOf(uvIndexDeger) +
                                            "/" + String.valueOf(UvIndex.getMax());
                                } else if (uvIndexDeger < 3 && uvIndexDeger >= 1) {
                                    views.setViewVisibility(R.id.widget4x3_text_uv_index, View.VISIBLE);
                                    text = context.getString(R.string.mtn_widget_4x3_UV_Zararsiz) + " " + String.valueOf(uvIndexDeger) +
                                            "/" + String.valueOf(UvIndex.getMax());
                                } else {
                                    if (uvIndexDeger <= 0) {
                                        views.setViewVisibility(R.id.widget4x3_text_uv_index, View.GONE);
                                    }
                                }
                                // When no band matched, text is null and the view's text is
                                // cleared.
                                views.setTextViewText(R.id.widget4x3_text_uv_index, text);
                            }
                            break;
                        default:
                            break;
                    }
                }
                /// Hissedilen Sicaklik Isareti ///
                if (hissedilenSicaklik > -200 && sicaklik > -200 && Math.abs(sicaklik - hissedilenSicaklik) > 0) { // Farkli ise goster
                    // Shown only when the two values differ. For example, sicaklik 24.0 and
                    // hissedilenSicaklik 27.3 show Math.ceil(27.3) = 28 with the unit from
                    // formatUnit, plus the sicak_max icon.
                    views.setViewVisibility(R.id.widget4x3_text_hissedilen, View.VISIBLE);
                    views.setViewVisibility(R.id.widget4x3_hissedilen_icon_resim, View.VISIBLE);
                    final String hissedilenString = context.getString(R.string.mtn_widget_4x3_hissedilen) + ": "
                            + (int) Math.ceil(hissedilenSicaklik) + " " + WeatherApplication.formatUnit(WeatherApplication.MeasureKind.sicaklik, context);
                    views.setTextViewText(R.id.widget4x3_text_hissedilen, hissedilenString);
                    // The sicak_max or sicak_min icon comes from the bitmap cache, falling back to
                    // decoding the resource. The divider colour follows which value is larger.
                    // Exact equality cannot reach here, because the outer test needs a non-zero
                    // difference.
                    if (hissedilenSicaklik > sicaklik) {
                        Bitmap resim = MainActivity.getCachedBitmap("sicak_max");
                        if (resim == null) {
                            resim = BitmapFactory.decodeResource(context.getResources(), R.mipmap.sicak_max);
                        }
                        views.setImageViewBitmap(R.id.widget4x3_hissedilen_icon_resim, resim);
                        views.setInt(R.id.widget4x3_ayrici1, "setBackgroundColor", ContextCompat.getColor(context, R.color.pastelKirmizi1));
                    } else if (hissedilenSicaklik < sicaklik) {
                        Bitmap resim = MainActivity.getCachedBitmap("sicak_min");
                        if (resim == null) {
                            resim = BitmapFactory.decodeResource(context.getResources(), R.mipmap.sicak_min);
                        }
                        views.setImageViewBitmap(R.id.widget4x3_hissedilen_icon_resim, resim);
                        views.setInt(R.id.widget4x3_ayrici1, "setBackgroundColor", ContextCompat.getColor(context, R.color.pastelMavi1));
                    }
                } else {
                    // Either value missing, or both equal: the row is hidden and the divider
                    // returns to its plain ayirici1 colour.
                    views.setViewVisibility(R.id.widget4x3_text_hissedilen, View.GONE);
                    views.setViewVisibility(R.id.widget4x3_hissedilen_icon_resim, View.GONE);
                    views.setInt(R.id.widget4x3_ayrici1, "setBackgroundColor", ContextCompat.getColor(context, R.color.ayirici1));
                }
                /// Son Guncellenme Saati
                Calendar cal = Calendar.getInstance();
                // No locale is passed, so the default locale formats the time, e.g. "14:05:09".
                SimpleDateFormat tarihsaat = new SimpleDateFormat("HH:mm:ss");
                String tarih = context.getString(R.string.mtn_widget_4x3_son_guncelleme) + ": " + tarihsaat.format(cal.getTime());
                views.setTextColor(R.id.widget4x3_text_bilgi, ContextCompat.getColor(context, R.color.acik2_gri));
                views.setTextViewText(R.id.widget4x3_text_bilgi, tarih);
                // For a location-based fetch, city is the address built by Place2.formatAddress,
                // so the widget shows that instead of the saved name.
                views.setTextViewText(R.id.widget4x3_text_yer, UpdateTask.this.city);
                views.setViewVisibility(R.id.widget4x3_termometre_icon, View.VISIBLE);
                views.setViewVisibility(R.id.widget4x3_nem_icon, View.VISIBLE);
                // Saatlik Tahminler Gridview //
                Intent serviceIntent = new Intent(context, Widget4x3TahminGridAdapter.class);
                // The grid's adapter receives the widget id and the trimmed JSON as extras, which
                // it needs to fill the grid.
                serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                serviceIntent.putExtra("json", DarkSkyClient.getTrimmedJson(false));

                // Extra'lari intent verisine de yaz //
                try {
                    // Intent.filterEquals ignores extras. Folding them into the data URI makes
                    // intents for different widgets or different JSON compare unequal, so an
                    // adapter set up for earlier contents is not reused. A failure leaves the data
                    // unset and is only printed.
                    serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                views.setRemoteAdapter(R.id.widget4x3_tahmin_grid, serviceIntent);
            } else {
                views.setTextColor(R.id.widget4x3_text_bilgi, ContextCompat.getColor(context, R.color.uyari_sari));
                views.setTextViewText(R.id.widget4x3_text_bilgi, context.getString(R.string.mtn_widget_4x3_guncelleme_hata));
            }
            // Re-enabled on both branches, so a failed load still lets the user retry. This single
            // push delivers every change made above.
            views.setBoolean(R.id.widget4x3_yenile_btn, "setEnabled", true);
            manager.updateAppWidget(widgetId, views);
        }
    }

    /**
     * A null geoPoint falls back to the saved place with tryLocation false, so no second location
     * request starts. Otherwise the fetch is marked as location-based.
     */
    public void updateFromLocation(Place2 geoPoint, Context context, AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews views) {
        if (geoPoint == null) {
            // tryLocation is false here, so updateWidget will not start another location request.
            // It goes straight to the saved place.
            updateWidget(context, false, appWidgetManager, appWidgetId, views);
        } else {
            String cityName = Place2.formatAddress(geoPoint);
            // Coordinates are joined with a comma in the "lat,lon" form that UpdateTask splits,
            // e.g. 41.01 and 28.97 become "41.01,28.97".
            String coords = geoPoint.getLatitude() + "," + geoPoint.getLongitude();
            startFetch(cityName, coords, context, appWidgetManager, appWidgetId, views, true);
        }
    }

    @Override
    public void onDisabled(Context context) {
        // onDisabled fires when the last instance of this provider is removed, so the per-minute
        // alarm stops with it.
        cancelAlarm(context);
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // Only versions before JELLY_BEAN_MR1 get the minute alarm; later versions never schedule
        // it here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            scheduleClockUpdates(context);
        }
        // Draws and fetches for every placed instance as soon as the first one is added.
        refreshWidgets(context);

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super dispatches the standard widget broadcasts to onUpdate, onEnabled and onDisabled.
        // The custom refresh action is handled afterwards.
        super.onReceive(context, intent);
        if (intent != null) {
            int appWidgetId = 0;
            String action = intent.getAction();
            // Matched by prefix because the widget id is appended to the action string.
            if (action.startsWith(UPDATE_ACTION)) {
                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget4x3);
                // Recuperar los datos de la ultima consulta //
                SharedPreferences prefs = context.getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
                String savedCity = prefs.getString(context.getString(R.string.son_yer), "");
                String savedCoords = prefs.getString(context.getString(R.string.son_yer_zmw), "");

                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                try {
                    // "Widget4x3GuncelleBtn17" gives 17. A suffix that does not parse leaves
                    // appWidgetId at 0.
                    appWidgetId = Integer.parseInt(action.substring(UPDATE_ACTION.length()));
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                }
                // Same missing-place test as startFetch. This path does not touch the button's
                // enabled state on the warning branch.
                if (savedCity == null || savedCity.isEmpty() || savedCoords == null || savedCoords.isEmpty()) {
                    views.setTextColor(R.id.widget4x3_text_bilgi, ContextCompat.getColor(context, R.color.uyari_sari)); // R.color.uyari_sari
                    views.setTextViewText(R.id.widget4x3_text_bilgi, context.getString(R.string.mtn_widget_4x3_sehir_bilgisi_eksik));
                } else {
                    views.setBoolean(R.id.widget4x3_yenile_btn, "setEnabled", false);
                    views.setTextColor(R.id.widget4x3_text_bilgi, Color.GREEN);
                    views.setTextViewText(R.id.widget4x3_text_bilgi, context.getString(R.string.mtn_widget_4x3_veriler_yukleniyor));

                }
                // Tasks started here report back through the main thread, which is running this
                // method. The partial update below therefore lands first and shows the loading or
                // warning state until onPostExecute replaces it.
                refreshWidgets(context);
                appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Runs on every update on older versions; cancelAlarm inside scheduleClockUpdates keeps it
        // to one alarm.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            scheduleClockUpdates(context);
        }
        for (int appWidgetId : appWidgetIds) {
            try {
                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget4x3);
                SharedPreferences sharedPrefs = context.getSharedPreferences("Ayarlar", Context.MODE_PRIVATE);
                // The setting is a 0 to 100 value scaled to an alpha channel with integer maths.
                // The default 80 gives 80 * 255 / 100 = 204, and 100 gives 255.
                int seekbarDegeriHesaplanmis = sharedPrefs.getInt("widget4x3_seffaf_seekbar", 80);
                // Seffaflik //
                seekbarDegeriHesaplanmis = seekbarDegeriHesaplanmis * 255 / 100;
                views.setInt(R.id.w_4x3, "setBackgroundColor", Color.argb(seekbarDegeriHesaplanmis, 10, 10, 10));
                views.setInt(R.id.widget4x3_ust_ayrici, "setBackgroundColor", Color.argb(seekbarDegeriHesaplanmis, 215, 215, 215));
                views.setInt(R.id.widget4x3_ayrici2, "setBackgroundColor", Color.argb(seekbarDegeriHesaplanmis, 172, 172, 172));
                // Yenileme butonu icin //
                Intent intent = new Intent(context, Widget4x3.class);
                // Farklı işlem, farklı istekleri ayırt etmek için. //
                intent.setAction(UPDATE_ACTION + String.valueOf(appWidgetId));
                // Every widget uses request code 0. Only the action, which includes the widget id,
                // keeps their PendingIntents apart; FLAG_UPDATE_CURRENT refreshes the extras of a
                // matching one.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(R.id.widget4x3_yenile_btn, pendingIntent);
                // Pushed before the slower steps, so the refresh button works even if a later step
                // throws into the catch below.
                appWidgetManager.updateAppWidget(appWidgetId, views);
                Intent launchIntent = new Intent(Intent.ACTION_MAIN, null);
                launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                String pkgName = context.getPackageName();
                // The launcher target is resolved by class name inside this package, so renaming
                // that activity breaks the tap without any compile error.
                launchIntent.setComponent(new ComponentName(pkgName, pkgName + ".SplashActivity"));
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // One PendingIntent serves the content area, the footer and the grid's item
                // template.
                PendingIntent contentPendingIntent = PendingIntent.getActivity(context, 0, launchIntent, 0);
                views.setOnClickPendingIntent(R.id.widget4x3_hava_icerik_layout, contentPendingIntent);
                views.setOnClickPendingIntent(R.id.widget4x3_footer_layout, contentPendingIntent);
                views.setPendingIntentTemplate(R.id.widget4x3_tahmin_grid, contentPendingIntent);
                // Saat tarih //
                Intent intentalram;
                // KITKAT and later open the alarm list; older versions open the set-alarm screen.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    intentalram = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
                } else {
                    intentalram = new Intent(AlarmClock.ACTION_SET_ALARM);
                }
                intentalram.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // Use this flag when starting an activity from an Application Context //
                PendingIntent pendingIntentsaat = PendingIntent.getActivity(context, 0, intentalram, 0);
                views.setOnClickPendingIntent(R.id.widget4x3_saat_text, pendingIntentsaat);
                views.setOnClickPendingIntent(R.id.widget4x3_tarih_text, pendingIntentsaat);
                appWidgetManager.updateAppWidget(appWidgetId, views);

                // May start an UpdateTask. Synchronously, startFetch has already set the loading
                // or warning state on views.
                updateWidget(context, true, appWidgetManager, appWidgetId, views);

                // Pushes the status text set by startFetch, since it does not push itself. The
                // catch is per widget, so one failing instance does not stop the rest of the loop.
                appWidgetManager.updateAppWidget(appWidgetId, views);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }
}
