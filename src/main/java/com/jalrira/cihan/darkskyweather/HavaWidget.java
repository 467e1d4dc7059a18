/*
 * Drives a home-screen weather widget: each instance gets a see-through background, a refresh
 * button and taps that open the app, then a weather load for either the device location or the
 * saved location. The path runs onUpdate, then updateFromSavedLocation or updateFromLocation, then
 * loadWeatherOrPrompt, then WeatherUpdateTask. The task's background step loads API keys and
 * refreshes data, and its onPostExecute fills the RemoteViews and pushes them to the manager. One
 * RemoteViews object is passed along this whole chain, so status text set before the task runs
 * stays until onPostExecute overwrites it. Refresh-button taps come back through onReceive as a
 * broadcast whose action carries the widget id.
 */
package com.jalrira.cihan.darkskyweather;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class HavaWidget extends AppWidgetProvider {

    /**
     * Prefix of each refresh-button broadcast action; onUpdate appends the widget id and onReceive
     * parses it back off, which is why onReceive matches with startsWith rather than equals.
     */
    public static String updateAction = "WidgetGuncelleBtn";
    /**
     * When false, WeatherUpdateTask skips key loading and the network refresh and only runs
     * startRequests; the framework creates providers through the no-argument constructor, so there
     * it stays true.
     */
    private boolean fetchData = true;

    /**
     * Non-static so doInBackground can read the enclosing provider's fetchData; it keeps the
     * widget's RemoteViews, manager and id until onPostExecute writes the views back with
     * updateAppWidget.
     */
    public class WeatherUpdateTask extends AsyncTask<String, String, String>
    {
        /**
         * A "lat,lon" string or empty; when non-empty it is used for the request instead of
         * cityName.
         */
        String coordinates;
        String cityName;
        RemoteViews views;
        AppWidgetManager manager;
        int widgetId;
        Context context;
        boolean fromGPS;
        CityStore locationDb;

        public WeatherUpdateTask(Context context, RemoteViews views, AppWidgetManager manager, int widgetId, String cityName, String coordinates, boolean fromGPS)
        {
            this.coordinates = coordinates;
            this.cityName = cityName;
            this.views = views;
            this.context = context;
            this.manager = manager;
            this.widgetId = widgetId;
            this.fromGPS = fromGPS;

            // If CityStore cannot be opened the exception is only printed and locationDb stays
            // null, so doInBackground skips the whole key-loading block.
            try {
                locationDb = new CityStore(context);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... args)
        {
            // With nothing to query the background step ends early, but onPostExecute still runs
            // and tries to build items.
            if(coordinates == null && cityName == null)
                return null;

            if(fetchData) {
                DarkSkyClient darkSkyClient = new DarkSkyClient();
                if(locationDb != null)
                {
                    // Keys are looked up in three tiers: the static list already set on
                    // DarkSkyClient, then keys saved in CityStore, then a remote fetch through
                    // KeyListFetcher. Only a remote fetch rewrites the store, replacing the saved
                    // keys with ids numbered from 1, so three fetched keys get ids 1, 2 and 3.
                    List<String> keys = DarkSkyClient.getKeys();
                    if(keys == null || keys.size() <= 0) {
                        keys = locationDb.getDarkskyKeys();
                        if(keys == null || keys.size() <= 0) {
                            keys = KeyListFetcher.loadKeyList();
                            if (keys != null && keys.size() > 0) {
                                locationDb.clearDarkskyKeys();
                                DarkSkyClient.setKeys(keys);
                                for (int i = 0; i < keys.size(); i++)
                                    locationDb.insertDarkskyKey(i + 1, keys.get(i), null);
                            }
                        }
                        else
                        {
                            DarkSkyClient.setKeys(keys);
                        }
                    }
                }
                RemoteLogger requestLogger = null;
                String coordinatesOrCityName;
                // Coordinates are split at the first comma for the logger, so "41.01,28.97" gives
                // "41.01" and "28.97". Without a comma substring(0, -1) throws, the catch prints
                // it and requestLogger stays null, which is still passed to refresh.
                if(coordinates != null && !coordinates.isEmpty()) {
                    coordinatesOrCityName = coordinates;
                    try {
                        requestLogger = new RemoteLogger(cityName,
                                coordinates.substring(0, coordinates.indexOf(",")),
                                coordinates.substring(coordinates.indexOf(",") + 1),
                                "3",
                                fromGPS ? "1" : "0",
                                coordinates);
                    }catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }

                }
                else {
                    // A city-name query goes through stripTurkishCharacters first and is logged
                    // with "0" and "0" in place of latitude and longitude.
                    coordinatesOrCityName = TurkishText.stripTurkishCharacters(cityName);
                    try {
                        requestLogger = new RemoteLogger(coordinatesOrCityName, "0", "0", "3", fromGPS ? "1" : "0", null);
                    }catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
                darkSkyClient.refresh(coordinatesOrCityName, requestLogger, context);
            } //fetchData

            // Runs whether or not fetchData is set, and always with the raw coordinates even when
            // the query above used the city name.
            DarkSkyClient darkSkyClient = new DarkSkyClient();
            darkSkyClient.startRequests(coordinates, true);

            // The returned value arrives as sonYer, but onPostExecute reads the cityName field
            // instead.
            return cityName;
        }

        @Override
        protected void onPostExecute(String sonYer)
        {
            // Runs on the UI thread after doInBackground; a null or empty item list takes the else
            // branch, which shows the update-error text in the warning color.
            List<WeatherItem> currentItems = DarkSkyClient.buildCurrentItems(context);
            if(currentItems != null && currentItems.size() > 0) {
                // -200 means the item was not found; a parse failure sets -99 instead, which still
                // passes the greater-than -200 test below.
                double hissedilen = -200;
                double anlik = -200;
                for (int i = 0; i < currentItems.size(); i++) {
                    WeatherItem item = currentItems.get(i);
                    switch (item.getField()) {
                        case son_durum: {
                            views.setTextViewText(R.id.widget_text_son_durum, item.getLabel());
                            break;
                        }
                        case icon: {
                            String iconResourceName = item.getLabel();
                            if (iconResourceName != null && !iconResourceName.isEmpty()) {
                                int icon = context.getResources().getIdentifier(iconResourceName, "mipmap", context.getPackageName());
                                views.setImageViewResource(R.id.widget_anlik_icon_resim, icon);
                            }
                            break;
                        }
                        case sicaklik: {
                            views.setTextViewText(R.id.widget_text_sicaklik, item.getLabel());
                            try {
                                anlik = Double.parseDouble(item.getValue());
                            } catch (NumberFormatException ex) {
                                ex.printStackTrace();
                                anlik = -99;
                            }
                            break;
                        }
                        case nem: {
                            views.setTextViewText(R.id.widget_text_nem, "% " + item.getLabel());
                            break;
                        }
                        case hissedilen_sicaklik: {
                            String s = item.getValue();
                            if(s != null && !s.isEmpty())
                            {
                                try {
                                    hissedilen = Double.parseDouble(s);
                                } catch (NumberFormatException ex) {
                                    ex.printStackTrace();
                                    hissedilen = -99;
                                }
                            }
                            break;
                        }
                        default:
                            break; //tanimlanmamis olanlari gosterme/deger atama
                    }
                }
                // The hissedilen row shows only when both values were found and differ. Example:
                // sicaklik 21.4 and hissedilen 19.6 shows ceil(19.6) = 20 with the sicak_min icon
                // and pastelMavi1 divider, while hissedilen 23.1 would show 24 with sicak_max and
                // pastelKirmizi1. Equal or missing values hide the row and reset the divider to
                // ayirici2.
                if(hissedilen > -200 && anlik > -200 && Math.abs(anlik - hissedilen) > 0)
                {
                    views.setViewVisibility(R.id.widget_text_hissedilen, View.VISIBLE);
                    views.setViewVisibility(R.id.widget_hissedilen_icon_resim, View.VISIBLE);
                    int h = (int)Math.ceil(hissedilen);
                    String hissedilenText = context.getString(R.string.mtn_widget_4x2_hissedilen) + ": " + h + " " +
                            WeatherApplication.formatUnit(WeatherApplication.MeasureKind.sicaklik, context);
                    views.setTextViewText(R.id.widget_text_hissedilen, hissedilenText);
                    if(hissedilen > anlik) {
                        // The bitmap cached by MainActivity is used when present; otherwise the
                        // mipmap is decoded here.
                        Bitmap b = MainActivity.getCachedBitmap("sicak_max");
                        if(b == null) b = BitmapFactory.decodeResource(context.getResources(), R.mipmap.sicak_max);
                        views.setImageViewBitmap(R.id.widget_hissedilen_icon_resim, b);
                        views.setInt(R.id.widget_ayrici1, "setBackgroundColor", ContextCompat.getColor(context, R.color.pastelKirmizi1));
                    }
                    else if(hissedilen < anlik) {
                        Bitmap b = MainActivity.getCachedBitmap("sicak_min");
                        if(b == null) b = BitmapFactory.decodeResource(context.getResources(), R.mipmap.sicak_min);
                        views.setImageViewBitmap(R.id.widget_hissedilen_icon_resim, b);
                        views.setInt(R.id.widget_ayrici1, "setBackgroundColor", ContextCompat.getColor(context, R.color.pastelMavi1));
                    }
                }
                else
                {
                    views.setViewVisibility(R.id.widget_text_hissedilen, View.GONE);
                    views.setViewVisibility(R.id.widget_hissedilen_icon_resim, View.GONE);
                    views.setInt(R.id.widget_ayrici1, "setBackgroundColor", ContextCompat.getColor(context, R.color.ayirici2));
                }
                Calendar c = Calendar.getInstance();
                // The footer shows the local time at the moment results are applied, for example
                // 14:05:09.
                SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
                String timeStr = context.getString(R.string.mtn_widget_4x2_son_guncelleme) + ": " + df.format(c.getTime());
                views.setTextColor(R.id.widget_text_bilgi, ContextCompat.getColor(context, R.color.acik2_gri));
                views.setTextViewText(R.id.widget_text_bilgi, timeStr);
                views.setTextViewText(R.id.widget_text_yer, cityName);
                views.setViewVisibility(R.id.widget_termometre_icon, View.VISIBLE);
                views.setViewVisibility(R.id.widget_nem_icon, View.VISIBLE);
            }
            else
            {
                views.setTextColor(R.id.widget_text_bilgi, ContextCompat.getColor(context, R.color.uyari_sari));
                views.setTextViewText(R.id.widget_text_bilgi, context.getString(R.string.mtn_widget_4x2_guncelleme_hata));
            }

            //butonu tekrar aktiflestir
            views.setBoolean(R.id.widget_yenile_btn, "setEnabled", true);
            // Both branches end here, so the refresh button disabled by loadWeatherOrPrompt or
            // onReceive is enabled again even when the update failed.
            manager.updateAppWidget(this.widgetId, views); //guncelle
        }
    }


    public HavaWidget() { }

    /**
     * Lets a caller build a provider that redraws from data already held, without a network
     * refresh; the value applies to every task this instance starts.
     */
    public HavaWidget(boolean fetchData) {
        this.fetchData = fetchData;
    }

    /**
     * Both locationName and zmwCode (a "lat,lon" string or the saved son_yer_zmw value) must be
     * non-empty to start a load. This method only edits updateViews; the caller must push them to
     * the manager, and the started task pushes them again when it finishes.
     */
    private void loadWeatherOrPrompt(String locationName, String zmwCode, Context c, AppWidgetManager appWidgetManager, int widgetId, RemoteViews updateViews, boolean fromGPS)
    {
        if(locationName == null || locationName.isEmpty() || zmwCode == null || zmwCode.isEmpty())
        {
            //Kaydedilmis sehir yok
            updateViews.setBoolean(R.id.widget_yenile_btn, "setEnabled", true);
            updateViews.setTextColor(R.id.widget_text_bilgi, ContextCompat.getColor(c,R.color.uyari_sari));
            updateViews.setTextViewText(R.id.widget_text_bilgi, c.getString(R.string.mtn_widget_4x2_sehir_bilgisi_eksik));
        }
        else
        {
            //Yukleniyor uyarisi goster, butonu pasiflestir
            updateViews.setBoolean(R.id.widget_yenile_btn, "setEnabled", false);
            updateViews.setTextColor(R.id.widget_text_bilgi, Color.GREEN);
            updateViews.setTextViewText(R.id.widget_text_bilgi, c.getString(R.string.mtn_widget_4x2_veriler_yukleniyor));

            new HavaWidget.WeatherUpdateTask(c, updateViews, appWidgetManager, widgetId, locationName, zmwCode, fromGPS).execute();
        }
    }

    /**
     * Re-runs onUpdate for every placed instance of this provider, with all of its per-widget
     * setup and loads.
     */
    public void refreshAllWidgets(Context c)
    {
        AppWidgetManager m = AppWidgetManager.getInstance(c);
        int[] appWidgetIds = m.getAppWidgetIds(new ComponentName(c.getPackageName(), HavaWidget.class.getName()));
        this.onUpdate(c, m, appWidgetIds);
    }

    /**
     * Location is tried only when tryLocation is set, the konumdan_oku flag in the "MainActivity"
     * preferences is true (default false), and the konum_takip setting is true (default true). The
     * saved son_yer pair is used when any of these fails or refreshWeather returns false.
     */
    public void updateFromSavedLocation(Context context, boolean tryLocation, AppWidgetManager appWidgetManager, int widgetId, RemoteViews updateViews)
    {
        SharedPreferences preferences = context.getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
        String locationPriorityKey = context.getString(R.string.konumdan_oku);
        boolean locationWithPriority = preferences.getBoolean(locationPriorityKey, false);
        String key = context.getString(R.string.ayarlar_konum_takip);
        SharedPreferences allPref = context.getSharedPreferences(Ayarlar.getPrefsName(), Context.MODE_PRIVATE);
        boolean locationEnabled = allPref.getBoolean(key, true);
        boolean locationOk = false;
        if(tryLocation && locationWithPriority && locationEnabled)
        {
            LocationTracker tracker = new LocationTracker(context, LocationTracker.UpdateTarget.widget4x1, true, true, appWidgetManager, widgetId, updateViews);
            locationOk = tracker.refreshWeather();
        }
        if(!locationOk)
        {
            String key1 = context.getString(R.string.son_yer);
            String key2 = context.getString(R.string.son_yer_zmw);
            // Missing values default to "", which loadWeatherOrPrompt treats as no saved city and
            // answers with the missing-city warning.
            String locationName = preferences.getString(key1,"");
            String zmwCode = preferences.getString(key2,"");

            loadWeatherOrPrompt(locationName,zmwCode,context, appWidgetManager,widgetId,updateViews, false);
        }
    }

    /**
     * A null place falls back to the saved location with tryLocation false, so location is not
     * requested again; otherwise the formatted address and the "lat,lon" string are loaded with
     * fromGPS true.
     */
    public void updateFromLocation(Place2 place, Context context, AppWidgetManager appWidgetManager, int widgetId, RemoteViews updateViews)
    {
        if(place == null)
        {
            updateFromSavedLocation(context,false, appWidgetManager, widgetId, updateViews);
        }
        else {
            String name = Place2.formatAddress(place);
            // Latitude 41.0 and longitude 29.0 give "41.0,29.0", the form that WeatherUpdateTask
            // later splits at the comma.
            String zmw = String.valueOf(place.getLatitude()) + "," + String.valueOf(place.getLongitude());

            loadWeatherOrPrompt(name, zmw, context, appWidgetManager, widgetId, updateViews, true);
        }
    }

    @Override
    public void onEnabled(Context context) {
        // Runs when the first instance is placed and sets up and loads every instance at once.
        refreshAllWidgets(context);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        // Son widget örneği silindiğinde/iptal edildiğinde çalışır
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (intent != null) {
            String action = intent.getAction();
            // Matches actions built in onUpdate, such as "WidgetGuncelleBtn17": the suffix 17
            // becomes widgetId, and a suffix that is not a number leaves widgetId at 0.
            if (action.startsWith(HavaWidget.updateAction)) {
                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.hava_widget);
                SharedPreferences prefs = context.getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
                String locationName = prefs.getString(context.getString(R.string.son_yer), "");
                String zmwCode = prefs.getString(context.getString(R.string.son_yer_zmw), "");
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                int widgetId = 0;
                try {
                    widgetId = Integer.parseInt(action.substring(HavaWidget.updateAction.length()));
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                }
                // This is the same emptiness test as in loadWeatherOrPrompt, but here it only sets
                // status text; the load itself comes from refreshAllWidgets below.
                if(locationName == null || locationName.isEmpty() || zmwCode == null || zmwCode.isEmpty()) {
                    views.setTextColor(R.id.widget_text_bilgi, ContextCompat.getColor(context,R.color.uyari_sari));
                    views.setTextViewText(R.id.widget_text_bilgi, context.getString(R.string.mtn_widget_4x2_sehir_bilgisi_eksik));
                }
                else
                {
                    //butonu pasif hale getir
                    views.setBoolean(R.id.widget_yenile_btn, "setEnabled", false);
                    //guncelleniyor uyarisi goster
                    views.setTextColor(R.id.widget_text_bilgi, Color.GREEN);
                    views.setTextViewText(R.id.widget_text_bilgi, context.getString(R.string.mtn_widget_4x2_guncelleniyor));
                }
                // refreshAllWidgets rebuilds and loads every instance first; the partial update
                // afterwards merges only the status changes above into the tapped widget without
                // replacing its other views.
                refreshAllWidgets(context);
                appWidgetManager.partiallyUpdateAppWidget(widgetId, views);
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int i = 0; i < appWidgetIds.length; i++) {
            // Each widget is guarded separately, so an exception for one id is printed and the
            // loop goes on to the next.
            try {
                int widgetId = appWidgetIds[i];
                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.hava_widget);
                SharedPreferences s = context.getSharedPreferences("Ayarlar", Context.MODE_PRIVATE);
                // The opacity percent, default 80, is mapped to 0 to 255 with integer arithmetic:
                // 80 gives 255*80/100 = 204, and 0 gives a fully transparent background.
                int seffaflik = s.getInt("widget4x1_seffaf_seekbar", 80);
                long alpha = (255 * seffaflik) / 100;
                views.setInt(R.id.w_4x1, "setBackgroundColor", Color.argb((int)alpha, 10, 10, 10));
                Intent iA = new Intent(context, HavaWidget.class);
                // Putting the widget id in the action keeps each widget's refresh PendingIntent
                // distinct even though all use request code 0, and lets onReceive tell which
                // button was tapped.
                iA.setAction(HavaWidget.updateAction + String.valueOf(widgetId));
                PendingIntent iAc = PendingIntent.getBroadcast(context, 0,
                        iA, PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(R.id.widget_yenile_btn, iAc);

                // AppWidget Manager'a kaydet
                appWidgetManager.updateAppWidget(widgetId, views);

                //uygulama aktiflestigi zaman calisacak intent
                Intent i0 = new Intent(Intent.ACTION_MAIN, null);
                i0.addCategory(Intent.CATEGORY_LAUNCHER);
                // The launch intent names SplashActivity by a class name built from the package
                // name; taps on the content area and the footer both open it.
                final ComponentName cn = new ComponentName(context.getPackageName(), context.getPackageName() + ".SplashActivity");
                i0.setComponent(cn);
                i0.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent ii = PendingIntent.getActivity(context, 0, i0, 0);
                views.setOnClickPendingIntent(R.id.widget_hava_icerik_layout, ii);
                views.setOnClickPendingIntent(R.id.widget_footer_layout, ii);

                // AppWidget Manager'a kaydet
                appWidgetManager.updateAppWidget(widgetId, views);

            /* KONUM TAKIBI YAP */
                updateFromSavedLocation(context, true, appWidgetManager, widgetId, views);
                // Pushes the loading or missing-city state set by loadWeatherOrPrompt; the task's
                // onPostExecute later pushes the final results on the same views object.
                appWidgetManager.updateAppWidget(widgetId, views);
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }
}
