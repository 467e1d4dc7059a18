/*
 * Runs a 4x2 weather widget. onUpdate sets each instance's background alpha from a transparency
 * setting, points the refresh button at a broadcast whose action carries the widget id, and points
 * the content, footer and grid at SplashActivity. It then loads data, trying a location lookup
 * when the settings allow it and otherwise falling back to the place and coordinate saved in the
 * "MainActivity" preferences. updateWithCity starts a WeatherUpdateTask, which makes sure DarkSky
 * keys are loaded and refreshes the client off the main thread, then fills the views from the
 * client's current items and pushes them. The refresh button is disabled while a load runs and
 * enabled again when it finishes or when no city is saved.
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
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * 4x2 widget
 */


public class WidgetHavaTahmini extends AppWidgetProvider {
    /**
     * When false, doInBackground skips key loading and the DarkSky refresh and goes straight to
     * startRequests.
     */
    private boolean enabled = true;
    /**
     * The refresh action is this prefix followed by the widget id. Because the actions differ,
     * each widget gets its own broadcast PendingIntent even though all of them use request code 0
     * with FLAG_UPDATE_CURRENT.
     */
    public static String updateActionPrefix = "WidgetHtGuncelleBtn";

    /**
     * The platform creates providers through this no-argument constructor, so enabled keeps its
     * default of true.
     */
    public WidgetHavaTahmini() {
    }

    public WidgetHavaTahmini(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        // super.onReceive sends the standard widget broadcasts on to onUpdate, onEnabled and the
        // other callbacks. The prefix check below only matches the refresh actions built in
        // onUpdate.
        super.onReceive(ctx, intent);
        if(intent != null) {
            String action = intent.getAction();
            if(action.startsWith(updateActionPrefix)) {
                RemoteViews rView = new RemoteViews(ctx.getPackageName(), R.layout.widget_hava_tahmini);
                SharedPreferences prefs = ctx.getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
                String savedPlace = prefs.getString(ctx.getString(R.string.son_yer), "");
                String savedZmw = prefs.getString(ctx.getString(R.string.son_yer_zmw), "");
                // If the suffix does not parse, widgetId stays 0. For "WidgetHtGuncelleBtn42", the
                // substring after the 19-character prefix is "42".
                int widgetId = 0;
                AppWidgetManager appManager = AppWidgetManager.getInstance(ctx);
                try {
                    // the widget id follows the action prefix
                    widgetId = Integer.parseInt(action.substring(updateActionPrefix.length()));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                int resid;
                // Both the saved place and the saved coordinate must be non-empty before the
                // button is disabled and the green "updating" text is shown. Otherwise a yellow
                // missing-city warning is shown instead.
                if(savedPlace != null && !savedPlace.isEmpty() && savedZmw != null && !savedZmw.isEmpty()) {
                    rView.setBoolean(R.id.widget_ht_yenile_btn, "setEnabled", false);
                    rView.setTextColor(R.id.widget_ht_text_bilgi, Color.GREEN);
                    resid = R.string.mtn_widget_4x2_guncelleniyor;
                }
                else {
                    rView.setTextColor(R.id.widget_ht_text_bilgi, ContextCompat.getColor(ctx, R.color.uyari_sari));
                    resid = R.string.mtn_widget_4x2_sehir_bilgisi_eksik;
                }
                rView.setTextViewText(R.id.widget_ht_text_bilgi, ctx.getString(resid));
                // refreshAll rebuilds every instance through onUpdate, which starts the load
                // itself. The partial update after it only lays this status text over the one
                // onUpdate pushed, until the task's full update replaces it.
                refreshAll(ctx);
                appManager.partiallyUpdateAppWidget(widgetId, rView);
            }
        }
    }
    /**
     * Collects the ids of every instance of this provider and runs onUpdate on them. With no
     * widgets placed the array is empty and nothing happens.
     */
    public void refreshAll(Context context){
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        ComponentName componentName = new ComponentName(context.getPackageName(), WidgetHavaTahmini.class.getName());
        int[] widgetIds = widgetManager.getAppWidgetIds(componentName);
        this.onUpdate(context,widgetManager,widgetIds);
    }
    @Override
    public void onEnabled(Context context) {
        // Called when the first instance is placed, so that widget is filled right away instead of
        // waiting for the next scheduled update.
        refreshAll(context);
    }
    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }
    @Override
    public void onUpdate(Context ctx, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Each widget id is handled in its own try block. An exception is printed and the loop
        // moves on to the next id.
        final int N = appWidgetIds.length;
        for (int i=0; i<N; i++) {
            int appWidgetId = appWidgetIds[i];
            try {
                RemoteViews rView = new RemoteViews(ctx.getPackageName(), R.layout.widget_hava_tahmini);
                int seffaflik = ctx.getSharedPreferences("Ayarlar", Context.MODE_PRIVATE).getInt("widget4x2_seffaf_seekbar", 80);
                // The setting is a percentage, 80 by default, scaled to an alpha from 0 to 255
                // with integer division: 80 * 255 / 100 gives 204.
                int alpha = (seffaflik * 255) / 100;
                rView.setInt(R.id.w_4x2, "setBackgroundColor", Color.argb(alpha, 10, 10, 10));
                rView.setInt(R.id.widget_ht_ayrici2, "setBackgroundColor", Color.argb(alpha, 172, 172, 172));

                Intent intentUpdate = new Intent(ctx, WidgetHavaTahmini.class);
                intentUpdate.setAction(updateActionPrefix + String.valueOf(appWidgetId));
                PendingIntent pendingUpdate = PendingIntent.getBroadcast(ctx, 0, intentUpdate, PendingIntent.FLAG_UPDATE_CURRENT);
                rView.setOnClickPendingIntent(R.id.widget_ht_yenile_btn, pendingUpdate);
                // Pushes the background and the refresh button before the slower steps, so the
                // widget shows them even if a later step throws.
                appWidgetManager.updateAppWidget(appWidgetId,rView);

                Intent resultIntent = new Intent(Intent.ACTION_MAIN, null);
                resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                String pName = ctx.getPackageName();
                ComponentName cn = new ComponentName(pName, pName+".SplashActivity");
                resultIntent.setComponent(cn);
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Request code 0 with no flags yields one shared launch PendingIntent for all
                // instances. The activity name is built by appending ".SplashActivity" to the
                // package name.
                PendingIntent launchIntent = PendingIntent.getActivity(ctx, 0, resultIntent, 0);
                rView.setOnClickPendingIntent(R.id.widget_ht_hava_icerik_layout, launchIntent);
                rView.setOnClickPendingIntent(R.id.widget_ht_footer_layout, launchIntent);
                // Grid cells supply only fill-in intents, which are merged into this template when
                // tapped.
                rView.setPendingIntentTemplate(R.id.widget_ht_tahmin_grid, launchIntent);
                appWidgetManager.updateAppWidget(appWidgetId,rView);
                // tryLocation is true here, so a location lookup may be tried before the saved
                // place is used.
                updateFromSavedPlace(ctx,true,appWidgetManager,appWidgetId,rView);
                // Pushes the views again because updateFromSavedPlace may have changed them, for
                // example to the loading text and a disabled button. The task keeps this same
                // RemoteViews and pushes it again when it finishes.
                appWidgetManager.updateAppWidget(appWidgetId,rView);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }
    /**
     * Location is tried only when tryLocation is true, reading from location is on (default false),
     * and location tracking is on (default true). If location is not tried, or refreshWeather
     * returns false, the last saved place and coordinate are used.
     */
    public void updateFromSavedPlace(Context ctx, boolean tryLocation, AppWidgetManager appWidgetManager, int widgetId, RemoteViews views){
        SharedPreferences pref = ctx.getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
        // The location switch is read from the "MainActivity" preferences, but the tracking switch
        // is read from the Ayarlar preferences file.
        boolean konumdan_oku = pref.getBoolean(ctx.getString(R.string.konumdan_oku),false);
        boolean konum_takip =  ctx.getSharedPreferences(Ayarlar.getPrefsName(), Context.MODE_PRIVATE).getBoolean(ctx.getString(R.string.ayarlar_konum_takip), true);
        boolean konumdan_basarili = false;
        if(tryLocation && konumdan_oku && konum_takip) {
            LocationTracker lt = new LocationTracker(ctx, LocationTracker.UpdateTarget.widget4x2,true,true,appWidgetManager,widgetId,views);
            konumdan_basarili = lt.refreshWeather();
        }
        // fall back to the last saved place
        if(!konumdan_basarili){
            String place = pref.getString(ctx.getString(R.string.son_yer), "");
            String coordinate = pref.getString(ctx.getString(R.string.son_yer_zmw), "");
            // useGps is false on this path, so the task's logger records "0" for it.
            updateWithCity(place,coordinate,ctx,appWidgetManager, widgetId, views,false);
        }
    }

    /**
     * A null place falls back to the saved place with tryLocation false, so this path never starts
     * another LocationTracker.
     */
    public void updateForLocation(Place2 place, Context context, AppWidgetManager manager, int appWidgetId, RemoteViews views){
        if(place == null){
            updateFromSavedPlace(context,false,manager,appWidgetId,views);
        }
        else{
            // The coordinate is written as "lat,lon", for example "41.0,29.0", which is the
            // comma-split form WeatherUpdateTask expects. useGps is true here.
            updateWithCity(Place2.formatAddress(place),place.getLatitude()+","+place.getLongitude(),context,manager, appWidgetId, views,true);
        }
    }

    private void updateWithCity(String place,String coordinate,Context ctx,AppWidgetManager appWidgetManager, int widgetId, RemoteViews views, boolean useGps){
        // A load only starts when both strings are non-empty. The else branch enables the button
        // again so the user can retry after saving a city.
        if(place != null && !place.isEmpty() && coordinate != null && !coordinate.isEmpty()){
            views.setBoolean(R.id.widget_ht_yenile_btn,"setEnabled",false);
            views.setTextColor(R.id.widget_ht_text_bilgi, Color.GREEN);
            views.setTextViewText(R.id.widget_ht_text_bilgi, ctx.getString(R.string.mtn_widget_4x2_veriler_yukleniyor));
            // The task runs in the background and calls updateAppWidget itself in onPostExecute.
            // The caller's own push that follows shows the loading state in the meantime.
            new WeatherUpdateTask(ctx,views, appWidgetManager, widgetId, place, coordinate,useGps).execute();
        }
        else{
            views.setBoolean(R.id.widget_ht_yenile_btn,"setEnabled",true);
            views.setTextColor(R.id.widget_ht_text_bilgi, ContextCompat.getColor(ctx,R.color.uyari_sari));
            views.setTextViewText(R.id.widget_ht_text_bilgi, ctx.getString(R.string.mtn_widget_4x2_sehir_bilgisi_eksik));
        }
    }
    /**
     * doInBackground returns the place name, and AsyncTask hands it to onPostExecute as cityName.
     * The views, manager and widget id are kept so the finished result can be pushed to the right
     * instance.
     */
    public class WeatherUpdateTask extends AsyncTask<String, String, String> {
        String placeName,coordinates;
        RemoteViews views;
        AppWidgetManager manager;
        int widgetId;
        Context context;
        CityStore cityStore;
        boolean useGps;
        public WeatherUpdateTask(Context context, RemoteViews views, AppWidgetManager manager, int widgetId, String placeName, String coordinates,boolean useGps){
            this.coordinates = coordinates;
            this.placeName = placeName;
            this.views = views;
            this.context = context;
            this.manager = manager;
            this.widgetId = widgetId;
            this.useGps = useGps;
            try {
                // If CityStore cannot be created, cityStore stays null and doInBackground skips
                // key loading.
                cityStore = new CityStore(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        @Override
        protected String doInBackground(String... arg0) {
            // Returning null here still lets onPostExecute run, which then builds items from
            // whatever state the client already holds.
            if(coordinates == null && placeName == null){
                return null;
            }
            if(enabled) {//darksky weather
                DarkSkyClient wClient = new DarkSkyClient();
                // load the keys from the database, or fetch them and store them
                if (cityStore != null) {
                    // Keys are taken in this order: the client's in-memory keys, then keys stored
                    // in CityStore, then a freshly fetched list. A fetched list replaces the
                    // stored keys and is numbered from 1, so three keys are inserted as 1, 2 and
                    // 3.
                    List<String> keys = DarkSkyClient.getKeys();
                    if (keys == null || keys.size() <= 0) {
                        List<String> storedKeys = cityStore.getDarkskyKeys();
                        if (storedKeys != null && storedKeys.size() > 0) {
                            DarkSkyClient.setKeys(storedKeys);
                        } else {
                            List<String> fetchedKeys = KeyListFetcher.loadKeyList();
                            if (fetchedKeys != null && fetchedKeys.size() > 0) {
                                cityStore.clearDarkskyKeys();
                                DarkSkyClient.setKeys(fetchedKeys);
                                for (int i = 0; i < fetchedKeys.size(); i++) {
                                    cityStore.insertDarkskyKey(i + 1, fetchedKeys.get(i), null);
                                }
                            }
                        }
                    }
                }
                RemoteLogger remoteLogger = null;
                String coordinatesOrPlaceName = this.coordinates;
                if (coordinatesOrPlaceName != null && !coordinatesOrPlaceName.isEmpty()) {
                    try {
                        // The coordinate is split at its first comma, so "41.0,29.0" gives "41.0"
                        // and "29.0" for the logger. Without a comma, substring throws; the
                        // exception is printed and remoteLogger stays null.
                        remoteLogger = new RemoteLogger(placeName, coordinates.substring(0, coordinates.indexOf(",")), coordinates.substring(coordinates.indexOf(",") + 1), "4", useGps ? "1" : "0", coordinates);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    coordinatesOrPlaceName = coordinates;

                } else {
                    // With no coordinate, the place name, stripped of Turkish characters, is sent
                    // as the query, and the logger gets "0" and "0" for its position.
                    coordinatesOrPlaceName = TurkishText.stripTurkishCharacters(placeName);
                    try {
                        remoteLogger = new RemoteLogger(coordinatesOrPlaceName, "0", "0", "4", useGps ? "1" : "0",coordinates);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                wClient.refresh(coordinatesOrPlaceName, remoteLogger, context);
            }
            // Runs whether or not enabled is set, and uses the raw coordinates, which may be null
            // or empty.
            DarkSkyClient wClient = new DarkSkyClient();
            wClient.startRequests(coordinates,true);

            return placeName;
        }
        @Override
        protected void onPostExecute(String cityName) {
            // If the client yields no items, the yellow update-error text is shown in place of the
            // weather fields.
            List<WeatherItem> items = DarkSkyClient.buildCurrentItems(context);
            if (items != null && items.size() > 0) {
                // -200 marks a temperature that was never parsed. Both values must be above it
                // before the feels-like line is shown.
                double sicaklik = -200;
                double hissedilen = -200;
                int uvIndex = 0;
                for (int i = 0; i < items.size(); i++) {
                    WeatherItem row = items.get(i);
                    switch (row.getField()) {
                        case son_durum:
                            views.setTextViewText(R.id.widget_ht_text_son_durum, row.getLabel());
                            break;
                        case icon:
                            String iconStr = row.getLabel();
                            if (iconStr != null && !iconStr.isEmpty()) {
                                int iconResId = context.getResources().getIdentifier(iconStr, "mipmap", context.getPackageName());
                                views.setImageViewResource(R.id.widget_ht_anlik_icon_resim, iconResId);
                            }
                            break;
                        case sicaklik:
                            views.setTextViewText(R.id.widget_ht_text_sicaklik, row.getLabel());
                            try {
                                sicaklik = Double.parseDouble(row.getValue());
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            break;
                        case hissedilen_sicaklik:
                            String hissedilenStr = row.getValue();
                            if (hissedilenStr != null && !hissedilenStr.isEmpty()) {
                                try {
                                    hissedilen = Double.parseDouble(hissedilenStr);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        case nem:
                            views.setTextViewText(R.id.widget_ht_text_nem, "% " + row.getLabel());
                            break;
                        case ruzgar_hizi:
                            views.setTextViewText(R.id.widget_ht_ruzgar_text, row.getLabel());
                            break;
                        case ruzgar_derecesi:
                            String yon = row.getLabel();
                            if (yon != null && !yon.isEmpty()) {
                                int derece = 0;
                                try {
                                    derece = Integer.parseInt(yon);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                // Arrows are cached under the raw label, for example
                                // "ruzgar_yon2_270". A label that does not parse is drawn at 0
                                // degrees but still cached under its own label.
                                Bitmap ruzgarYonBitmap = MainActivity.getCachedBitmap("ruzgar_yon2_" + row.getLabel());
                                if (ruzgarYonBitmap != null) {
                                    views.setImageViewBitmap(R.id.widget_ht_ruzgar_yon_icon, ruzgarYonBitmap);
                                } else {
                                    // rotate the arrow by the wind direction and cache it
                                    ruzgarYonBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ruzgar_yon2);
                                    Bitmap rotatedBmp = Bitmap.createBitmap(ruzgarYonBitmap.getWidth(), ruzgarYonBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                                    Canvas canvas = new Canvas(rotatedBmp);
                                    // The canvas turns about the bitmap's center by the wind
                                    // degrees before drawing, so 90 turns the arrow a quarter turn
                                    // clockwise.
                                    canvas.rotate(derece, ruzgarYonBitmap.getWidth() / 2, ruzgarYonBitmap.getHeight() / 2);
                                    canvas.drawBitmap(ruzgarYonBitmap, 0, 0, null);
                                    views.setImageViewBitmap(R.id.widget_ht_ruzgar_yon_icon, rotatedBmp);
                                    MainActivity.cacheBitmap("ruzgar_yon2_" + row.getLabel(), rotatedBmp);
                                }
                            }
                            break;
                        case uv_index:
                            String uvStr = row.getValue();
                            if (uvStr != null && !uvStr.isEmpty()) {
                                try {
                                    uvIndex = Integer.parseInt(uvStr);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                String uvIndexTxt = null;
                                // The bands are: 10 up to UvIndex.getMax(), 7 to 9, 5 to 6, 3 to
                                // 4, 1 to 2, and hidden at 0 or below. A value of 6 shows the
                                // middle text followed by "6/" and the maximum. A value above the
                                // maximum matches no branch, so the text is set to null and
                                // visibility is left as it was. A value that fails to parse keeps
                                // 0.
                                if (uvIndex <= UvIndex.getMax() && uvIndex >= 10) {
                                    views.setViewVisibility(R.id.widget_ht_text_uv_index, View.VISIBLE);
                                    uvIndexTxt = context.getString(R.string.mtn_widget_4x3_UV_tehlikeli) + " " + String.valueOf(uvIndex) + "/" + String.valueOf(UvIndex.getMax());
                                } else if (uvIndex < 10 && uvIndex >= 7) {
                                    views.setViewVisibility(R.id.widget_ht_text_uv_index, View.VISIBLE);
                                    uvIndexTxt = context.getString(R.string.mtn_widget_4x3_UV_yuksek) + " " + String.valueOf(uvIndex) + "/" + String.valueOf(UvIndex.getMax());
                                } else if (uvIndex < 7 && uvIndex >= 5) {
                                    views.setViewVisibility(R.id.widget_ht_text_uv_index, View.VISIBLE);
                                    uvIndexTxt = context.getString(R.string.mtn_widget_4x3_UV_Orta) + " " + String.valueOf(uvIndex) + "/" + String.valueOf(UvIndex.getMax());
                                } else if (uvIndex < 5 && uvIndex >= 3) {
                                    views.setViewVisibility(R.id.widget_ht_text_uv_index, View.VISIBLE);
                                    uvIndexTxt = context.getString(R.string.mtn_widget_4x3_UV_Dusuk) + " " + String.valueOf(uvIndex) + "/" + String.valueOf(UvIndex.getMax());
                                } else if (uvIndex < 3 && uvIndex >= 1) {
                                    views.setViewVisibility(R.id.widget_ht_text_uv_index, View.VISIBLE);
                                    uvIndexTxt = context.getString(R.string.mtn_widget_4x3_UV_Zararsiz) + " " + String.valueOf(uvIndex) + "/" + String.valueOf(UvIndex.getMax());
                                } else if (uvIndex <= 0) {
                                    views.setViewVisibility(R.id.widget_ht_text_uv_index, View.GONE);
                                }
                                views.setTextViewText(R.id.widget_ht_text_uv_index, uvIndexTxt);
                            }
                            break;
                        default:
                            break;
                    }
                }
                // The abs check only means the two values differ. Math.ceil rounds the feels-like
                // value upward, so -3.2 shows as -3 and 5.1 shows as 6. A warmer feel gets the red
                // separator and the sicak_max icon; a cooler one gets blue and sicak_min.
                if (hissedilen > -200 && sicaklik > -200 && Math.abs(sicaklik - hissedilen) > 0) {
                    views.setViewVisibility(R.id.widget_ht_text_hissedilen, View.VISIBLE);
                    views.setViewVisibility(R.id.widget_ht_hissedilen_icon_resim, View.VISIBLE);
                    String hissedilenText = context.getString(R.string.mtn_widget_4x2_hissedilen) + ": " + (int) Math.ceil(hissedilen) + " " + WeatherApplication.formatUnit(WeatherApplication.MeasureKind.sicaklik,context);
                    views.setTextViewText(R.id.widget_ht_text_hissedilen, hissedilenText);
                    if (hissedilen > sicaklik) {
                        Bitmap hIcon = MainActivity.getCachedBitmap("sicak_max");
                        if (hIcon == null) {
                            hIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.sicak_max);
                        }
                        views.setImageViewBitmap(R.id.widget_ht_hissedilen_icon_resim, hIcon);
                        views.setInt(R.id.widget_ht_ayrici1, "setBackgroundColor", ContextCompat.getColor(context, R.color.pastelKirmizi1));
                    } else if (hissedilen < sicaklik) {
                        Bitmap hIcon = MainActivity.getCachedBitmap("sicak_min");
                        if (hIcon == null) {
                            hIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.sicak_min);
                        }
                        views.setImageViewBitmap(R.id.widget_ht_hissedilen_icon_resim, hIcon);
                        views.setInt(R.id.widget_ht_ayrici1, "setBackgroundColor", ContextCompat.getColor(context, R.color.pastelMavi1));
                    }
                } else {
                    // Also covers a feels-like value equal to the actual temperature, which hides
                    // the line and puts back the neutral separator color.
                    views.setViewVisibility(R.id.widget_ht_text_hissedilen, View.GONE);
                    views.setViewVisibility(R.id.widget_ht_hissedilen_icon_resim, View.GONE);
                    views.setInt(R.id.widget_ht_ayrici1, "setBackgroundColor", ContextCompat.getColor(context, R.color.ayirici1));
                }
                Calendar cal = Calendar.getInstance();
                // The time of this refresh is shown as local HH:mm:ss after the "last update"
                // label.
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                String text = context.getString(R.string.mtn_widget_4x2_son_guncelleme) + ": " + sdf.format(cal.getTime());
                views.setTextColor(R.id.widget_ht_text_bilgi, ContextCompat.getColor(context, R.color.acik2_gri));
                views.setTextViewText(R.id.widget_ht_text_bilgi, text);
                views.setTextViewText(R.id.widget_ht_text_yer, cityName);
                views.setViewVisibility(R.id.widget_ht_termometre_icon, View.VISIBLE);
                views.setViewVisibility(R.id.widget_ht_nem_icon, View.VISIBLE);
                Intent intent = new Intent(context, WidgetTahminGridAdapter.class);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                intent.putExtra("json", DarkSkyClient.getTrimmedJson(false));
                try {
                    // Intents given to setRemoteAdapter are matched without their extras. Storing
                    // the intent's own URI as its data makes each widget id, with its json extra,
                    // a distinct adapter intent.
                    intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Older releases need the overload that takes the widget id.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    views.setRemoteAdapter(R.id.widget_ht_tahmin_grid, intent);
                } else {
                    views.setRemoteAdapter(widgetId, R.id.widget_ht_tahmin_grid, intent);
                }
            } else {
                views.setTextColor(R.id.widget_ht_text_bilgi, ContextCompat.getColor(context, R.color.uyari_sari));
                views.setTextViewText(R.id.widget_ht_text_bilgi, context.getString(R.string.mtn_widget_4x2_guncelleme_hata));
            }
            // Runs on both the success and the error branch, so the button disabled when the load
            // started is always usable again.
            views.setBoolean(R.id.widget_ht_yenile_btn, "setEnabled", true);
            // A full update replaces every view on this instance with the state built here,
            // including any status text a partial update set.
            manager.updateAppWidget(widgetId, views);
        }
    }
}
