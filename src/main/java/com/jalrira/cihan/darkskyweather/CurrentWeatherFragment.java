/*
 * Shows the current weather, a three-day forecast, a text summary, weather alerts and a radar map
 * for one place, and keeps these views in step with background loads. onCreateView binds the views
 * and onActivityCreated reads the last stored place, then starts a WeatherLoadTask directly or
 * through refreshWeather. That task gets API keys, weather items, forecasts and summaries off the
 * UI thread and fills the views in onPostExecute. onPostExecute also starts a WarningLoadTask for
 * the alert list and calls setRadar for the map. Both tasks share the view fields, and the alert
 * task also reads windAnimation, which the weather task sets.
 */
package com.jalrira.cihan.darkskyweather;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class CurrentWeatherFragment extends Fragment {
    /**
     * Holds only the most recently started load; loadWeather and refreshWeather replace it, and
     * cancelWeatherTask reaches only the task stored here.
     */
    WeatherLoadTask weatherTask;
    CityStore weatherStore;
    /**
     * The coordinates last loaded into the radar web view, kept as the raw strings cut from the
     * coordinates text; both start null, so the first setRadar call always loads the page.
     */
    private String lastLongitude = null;
    private String lastLatitude = null;
    /**
     * hostActivity, context, mainActivity and weatherStore stay null until onActivityCreated, so
     * methods that may run earlier check them before use.
     */
    Activity hostActivity;
    Context context;
    SwipeRefreshLayout refreshLayout;
    TextView lastUpdateText;
    TextView temperatureText;
    ImageView currentIcon;
    GridView forecastGrid;
    View rootView;
    WebView radarWebView;
    LinearLayout webLinear;
    LinearLayout radarLayout;
    LinearLayout radarBorderLayout;
    TextView windSpeedText;
    TextView windDirectionText;
    ImageView windDirectionIcon;
    ImageView windRoseIcon;
    TextView humidityText;
    ImageView humidityIcon;
    /**
     * Rebuilt for each wind-speed item during a load, then read again by WarningLoadTask to
     * restart the wind rose spin once the alert rows are added.
     */
    private RotateAnimation windAnimation;
    MainActivity mainActivity;
    ImageView uvIcon;
    TextView uvText;
    ImageView pressureIcon;
    TextView pressureText;
    ImageView visibilityIcon;
    TextView visibilityText;
    TextView feelsLikeText;
    TextView uvDescriptionText;
    TextView pressureDescriptionText;
    TextView visibilityDescriptionText;
    ImageView alertIcon;
    TextView alertTitleText;
    LinearLayout alertLayout;
    LinearLayout alertListLayout;
    LinearLayout currentLayout;
    LinearLayout forecastLayout;
    TextView summaryText;
    TextView summaryTitleText;
    LinearLayout summaryDividerLayout;
    TextView radarTitleText;

    /**
     * The latitude is compared with and stored as lastLatitude. Nothing happens when either value
     * is null. Exceptions are printed and the call continues.
     */
    private void setRadar(String latitude, String longitude) {
        // The radar title is set even when the coordinates are null and nothing else changes.
        if (radarTitleText != null) {
            radarTitleText.setText(R.string.mtn_radar_baslik);
        }
        if (latitude != null && longitude != null) {
            try {
                // The page reloads only when latitude or longitude differs from the last loaded
                // pair; calling again with the same pair keeps the current page.
                if (!latitude.equals(lastLatitude) || !longitude.equals(lastLongitude)) {
                    String radarLink = "file:///android_asset/mini_map.html?lat=" + latitude + "&longi=" + longitude;
                    // The web view is looked up once and JavaScript is enabled at that point, so
                    // rootView must already be inflated; any failure here lands in the catch
                    // below.
                    if (this.radarWebView == null) {
                        radarWebView = rootView.findViewById(R.id.cf_radar_web_view);
                        radarWebView.getSettings().setJavaScriptEnabled(true);
                    }
                    radarWebView.clearView();
                    radarWebView.loadUrl(radarLink);
                    lastLatitude = latitude;
                    lastLongitude = longitude;
                }
                // Unlike the page reload, this call to MainActivity happens on every call with
                // non-null coordinates, even when the pair is unchanged.
                if (mainActivity != null) {
                    mainActivity.loadRadar(latitude, longitude);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * INVISIBLE keeps each section's space in the layout, so the page does not reflow while a load
     * is running or after it fails.
     */
    private void hideContent() {
        if (currentLayout != null) currentLayout.setVisibility(View.INVISIBLE);
        if (forecastLayout != null) forecastLayout.setVisibility(View.INVISIBLE);
        if (alertLayout != null) alertLayout.setVisibility(View.INVISIBLE);
        if (summaryDividerLayout != null) summaryDividerLayout.setVisibility(View.INVISIBLE);
        if (radarLayout != null) radarLayout.setVisibility(View.INVISIBLE);
        if (radarBorderLayout != null) radarBorderLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Restores the same six sections that hideContent hides; it is called only after a load that
     * produced weather items.
     */
    private void showContent() {
        if (currentLayout != null) currentLayout.setVisibility(View.VISIBLE);
        if (forecastLayout != null) forecastLayout.setVisibility(View.VISIBLE);
        if (alertLayout != null) alertLayout.setVisibility(View.VISIBLE);
        if (summaryDividerLayout != null) summaryDividerLayout.setVisibility(View.VISIBLE);
        if (radarLayout != null) radarLayout.setVisibility(View.VISIBLE);
        if (radarBorderLayout != null) radarBorderLayout.setVisibility(View.VISIBLE);
    }

    public static CurrentWeatherFragment newInstance() {
        return new CurrentWeatherFragment();
    }

    /**
     * Empties every value view before a new load, so values from the previous place never appear
     * next to new ones. Emptying lastUpdateText matters because the son_durum case in
     * onPostExecute appends to any text already there.
     */
    private void clearViews() {
        if (lastUpdateText != null) lastUpdateText.setText(null);
        if (windSpeedText != null) windSpeedText.setText(null);
        if (windDirectionText != null) windDirectionText.setText(null);
        if (temperatureText != null) temperatureText.setText(null);
        if (humidityText != null) humidityText.setText(null);
        if (currentIcon != null) currentIcon.setImageResource(android.R.color.transparent);
        if (windRoseIcon != null) windRoseIcon.setImageResource(android.R.color.transparent);
        if (humidityIcon != null) humidityIcon.setImageResource(android.R.color.transparent);
        if (windDirectionIcon != null) {
            windDirectionIcon.setImageResource(android.R.color.transparent);
            windDirectionIcon.setBackground(null);
        }
        if (uvIcon != null) uvIcon.setImageResource(android.R.color.transparent);
        if (visibilityIcon != null) visibilityIcon.setImageResource(android.R.color.transparent);
        if (pressureIcon != null) pressureIcon.setImageResource(android.R.color.transparent);
        if (uvText != null) uvText.setText(null);
        if (pressureText != null) pressureText.setText(null);
        if (visibilityText != null) visibilityText.setText(null);
        if (feelsLikeText != null) feelsLikeText.setText(null);
        if (uvDescriptionText != null) uvDescriptionText.setText(null);
        if (pressureDescriptionText != null) pressureDescriptionText.setText(null);
        if (visibilityDescriptionText != null) visibilityDescriptionText.setText(null);
        if (forecastGrid != null) forecastGrid.setAdapter(null);
        if (alertIcon != null) alertIcon.setImageBitmap(null);
        if (alertTitleText != null) alertTitleText.setText(null);
        if (summaryText != null) summaryText.setText(null);
        if (summaryTitleText != null) summaryTitleText.setText(null);
        if (radarTitleText != null) radarTitleText.setText(null);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // Every view field is bound here, and the later code uses most of them without null
        // checks, so both tasks depend on this having run first.
        rootView = inflater.inflate(R.layout.fragment_current_layout, container, false);
        if (rootView != null) {
            windSpeedText = rootView.findViewById(R.id.text_ruzgar_hizi);
            windDirectionText = rootView.findViewById(R.id.text_ruzgar_yonu);
            lastUpdateText = rootView.findViewById(R.id.text_son_durum);
            temperatureText = rootView.findViewById(R.id.anlik_sicaklik_text);
            windDirectionIcon = rootView.findViewById(R.id.ruzgar_yon_icon);
            windRoseIcon = rootView.findViewById(R.id.ruzgar_gulu_icon);
            humidityText = rootView.findViewById(R.id.anlik_nem_textview);
            humidityIcon = rootView.findViewById(R.id.anlik_nem_icon);
            currentIcon = rootView.findViewById(R.id.anlik_icon_resim);
            uvIcon = rootView.findViewById(R.id.anlik_uv_index_image);
            uvText = rootView.findViewById(R.id.anlik_uv_index_text);
            pressureIcon = rootView.findViewById(R.id.anlik_basinc_image);
            pressureText = rootView.findViewById(R.id.anlik_basinc_text);
            visibilityIcon = rootView.findViewById(R.id.anlik_gorus_image);
            visibilityText = rootView.findViewById(R.id.anlik_gorus_text);
            feelsLikeText = rootView.findViewById(R.id.anlik_hissedilen_sicaklik_text);
            uvDescriptionText = rootView.findViewById(R.id.anlik_uv_index__aciklama_text);
            pressureDescriptionText = rootView.findViewById(R.id.anlik_basinc_aciklama_text);
            visibilityDescriptionText = rootView.findViewById(R.id.anlik_gorus_aciklama_text);
            alertIcon = rootView.findViewById(R.id.uyari_baslik_resim);
            alertTitleText = rootView.findViewById(R.id.uyari_baslik_text);
            currentLayout = rootView.findViewById(R.id.anlik_linear);
            forecastLayout = rootView.findViewById(R.id.tahmin_3_gunluk_linear);
            alertLayout = rootView.findViewById(R.id.uyari_linear);
            radarLayout = rootView.findViewById(R.id.cf_radar_linear);
            radarBorderLayout = rootView.findViewById(R.id.cf_radar_linear_border_shape);
            alertListLayout = rootView.findViewById(R.id.uyari_list_linear);
            refreshLayout = rootView.findViewById(R.id.tahmin_kaydir_guncelle);
            forecastGrid = rootView.findViewById(R.id.anlik_3gunluk_tahmin_grid);
            refreshLayout = rootView.findViewById(R.id.tahmin_kaydir_guncelle);
            summaryText = rootView.findViewById(R.id.ozet_metin_text);
            radarTitleText = rootView.findViewById(R.id.cf_radar_baslik);
            summaryDividerLayout = rootView.findViewById(R.id.ozet_tahmin_ayraci);
            summaryTitleText = rootView.findViewById(R.id.ozet_metin_baslik_text);
            // String.valueOf turns a missing tag into the text "null", so swipe refresh starts
            // disabled unless the layout already tags it "enabled". WeatherLoadTask.onPostExecute
            // enables it and sets that tag after a load completes.
            String refreshTag = String.valueOf(refreshLayout.getTag());

            if (!refreshTag.equals("enabled")) {
                refreshLayout.setEnabled(false);
            }
            webLinear = rootView.findViewById(R.id.web_ic_lieear);
            // Tapping the radar area switches MainActivity to the radar page, using the
            // mainActivity field that onActivityCreated sets.
            webLinear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mainActivity.setCurrentPage(UvIndex.RADAR_PAGE);
                }
            });

        }
        return rootView;
    }

    /**
     * Starts a load for an explicit place; runType is passed to the task as its execute parameter.
     */
    public void loadWeather(String cityName, String coordinates, boolean fromGps, String runType) {
        weatherTask = new WeatherLoadTask(cityName, coordinates, fromGps);
        weatherTask.execute(runType);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        hostActivity = requireActivity();
        context = requireContext();
        if (hostActivity != null) {
            mainActivity = (MainActivity) hostActivity;
        }
        if (context != null) {
            weatherStore = new CityStore(context);
        }
        boolean konumTakip = false;
        boolean konumdanOku = false;
        String sonYer = "";
        String sonYerZmw = "";
        if (hostActivity != null) {
            // Two preference stores are read. The activity's own preferences hold the last place
            // name, its coordinate text and the GPS flag, which WeatherLoadTask writes. The
            // settings file named by Ayarlar holds location tracking, which defaults to true.
            SharedPreferences sharedPreferences = hostActivity.getPreferences(Context.MODE_PRIVATE);
            sonYer = sharedPreferences.getString(getString(R.string.son_yer), "");
            sonYerZmw = sharedPreferences.getString(getString(R.string.son_yer_zmw), "");
            konumdanOku = sharedPreferences.getBoolean(getString(R.string.konumdan_oku), false);
            SharedPreferences ayarlar_pref = hostActivity.getSharedPreferences(Ayarlar.getPrefsName(), Context.MODE_PRIVATE);
            konumTakip = ayarlar_pref.getBoolean(getString(R.string.ayarlar_konum_takip), true);

            if (isNetworkAvailable()) {
                // An empty stored name falls back to the stored coordinate text, but
                // refreshWeather reads the preferences again by itself, so this value only decides
                // which branch below runs.
                if (sonYer == null || sonYer.isEmpty()) {
                    sonYer = sonYerZmw;
                }
                if (sonYer == null || sonYer.isEmpty()) {
                    // The location path runs when tracking and the read-from-location flag are
                    // both on, or whenever MainActivity reports location as enabled. The weather
                    // is then fetched only if the permission check, called with false, passes.
                    if ((konumTakip && konumdanOku) || mainActivity.isLocationEnabled()) {
                        if (mainActivity.checkLocationPermission(false)) {
                            mainActivity.fetchLocationWeather();
                        }
                    } else {
                        if (sonYer == null || sonYer.isEmpty()) {
                            // With no stored place and no location path, the search box gets focus
                            // and the keyboard is toggled so a city can be typed.
                            mainActivity.focusSearch();
                            mainActivity.toggleKeyboard();
                        }
                    }
                } else {
                    // A stored place exists, so it is reloaded without comparing it to the search
                    // text.
                    refreshWeather(false);
                }
            }else{
                if(context != null){
                    Toast.makeText(context, getString(R.string.mtn_actvty_main_internet_yok_uyari), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Reloads the stored place and returns true only when a WeatherLoadTask was started. With
     * matchSearchText, a non-empty search text that differs from the stored name drops the stored
     * place. For example, stored "Ankara" with search text "Izmir" loads nothing, shows the
     * choose-a-city toast and returns false. An empty search text, or one equal to the stored
     * name, reloads "Ankara".
     */
    public boolean refreshWeather(boolean matchSearchText) {
        if(isNetworkAvailable()) {
            if (hostActivity != null) {
                SharedPreferences sharedPreferences = hostActivity.getPreferences(Context.MODE_PRIVATE);
                String sonYer = sharedPreferences.getString(getString(R.string.son_yer), "");
                String sonYerZmw = sharedPreferences.getString(getString(R.string.son_yer_zmw), "");

                if (matchSearchText) {
                    String searchText = null;
                    if (mainActivity != null) {
                        searchText = mainActivity.getSearchText();
                    }
                    if (searchText != null && !searchText.isEmpty()) {
                        if (!sonYer.equals(searchText)) {
                            sonYer = null;
                            sonYerZmw = null;
                        }
                    }
                }

                if (sonYer != null && !sonYer.isEmpty()) {
                    // The stored GPS flag is passed on, so a reload keeps the way the place was
                    // first chosen.
                    boolean konumdanOku = sharedPreferences.getBoolean(getString(R.string.konumdan_oku), false);
                    weatherTask = new WeatherLoadTask(sonYer, sonYerZmw, konumdanOku);
                    if (mainActivity != null) {
                        // Search state is cleared before the task starts, so a reload does not
                        // leave a stale query or suggestion list open.
                        mainActivity.cancelSearch();
                        mainActivity.clearSearchCache();
                        mainActivity.clearSearchFocus();
                    }
                    weatherTask.execute();
                    return true;
                } else {
                    if (context != null) {
                        Toast.makeText(context, getString(R.string.mtn_actvty_main_sehir_seciniz), Toast.LENGTH_SHORT).show();
                    }
                    if (mainActivity.searchAdapter != null) {
                        mainActivity.searchAdapter.notifyDataSetChanged();
                    }
                }
            }
        }else{
            if (context != null) {
                Toast.makeText(context, getString(R.string.mtn_actvty_main_int_baglantiniz_yok), Toast.LENGTH_SHORT).show();
            }
        }
        // Every path that did not start a task stops the swipe spinner here; when a task does
        // start, its onPostExecute stops the spinner instead.
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        return false;
    }

    /**
     * Returns false before onActivityCreated (hostActivity is null), when the system service is
     * missing, when there is no active network or it is not connected, and when any exception
     * occurs; an exception also shows its message in a toast.
     */
    public boolean isNetworkAvailable() {
        try {
            if (hostActivity != null) {
                ConnectivityManager connectivityManager = (ConnectivityManager) hostActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager != null) {
                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                    if (networkInfo != null && networkInfo.isConnected()) {
                        return true;
                    }
                }
            }
        } catch (Exception ex) {
            if (context != null) {
                Toast.makeText(context, ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
        return false;
    }

    public void cancelWeatherTask() {
        // A finished task is left alone; any other state is cancelled with interruption allowed.
        if (weatherTask != null && weatherTask.getStatus() != AsyncTask.Status.FINISHED) {
            weatherTask.cancel(true);
        }
    }

    /**
     * Loads one place. doInBackground stores its results in the fields below, and onPostExecute
     * reads them on the UI thread to fill the views. The returned value is only the city name, so
     * all weather data travels through the fields.
     */
    private class WeatherLoadTask extends AsyncTask<String, String, String> {
        DarkSkyClient weatherService;
        final String coordinates;
        final String cityName;
        boolean useGps;
        /**
         * Trimmed to the first three entries in onPostExecute before it is bound to the forecast
         * grid.
         */
        List<ForecastItem> dailyForecasts;
        List<WeatherItem> weatherItems;
        WeatherInfo weatherSummary;

        /**
         * Any forecast cell opens the daily page; the position and id of the tapped cell are not
         * used.
         */
        private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mainActivity != null) {
                    mainActivity.setCurrentPage(UvIndex.DAILY_PAGE);
                }
            }
        };

        public WeatherLoadTask(String cityName, String coordinates, boolean useGps) {
            this.coordinates = coordinates;
            this.cityName = cityName;
            this.useGps = useGps;
            this.weatherService = new DarkSkyClient();
        }

        @Override
        protected String doInBackground(String... param) {
            RemoteLogger logRequest = null;

            // Key lookup order: the keys already held by DarkSkyClient, then stored keys, then
            // KeyListFetcher. Fetched keys replace the stored set and are numbered from 1, so three
            // keys are stored as 1, 2 and 3.
            List<String> weatherApiKeys = DarkSkyClient.getKeys();
            if (weatherApiKeys == null || weatherApiKeys.size() <= 0) {
                if (weatherStore != null) {
                    weatherApiKeys = weatherStore.getDarkskyKeys();
                    if (weatherApiKeys != null && weatherApiKeys.size() > 0) {
                        DarkSkyClient.setKeys(weatherApiKeys);
                    } else {
                        weatherApiKeys = KeyListFetcher.loadKeyList();
                        if (weatherApiKeys != null && weatherApiKeys.size() > 0) {
                            weatherStore.clearDarkskyKeys();
                            DarkSkyClient.setKeys(weatherApiKeys);
                            for (int i = 0; i < weatherApiKeys.size(); i++) {
                                String appId = weatherApiKeys.get(i);
                                weatherStore.insertDarkskyKey(i + 1, appId, null);
                            }
                        }
                    }
                }
            }

            // When both the place name and the coordinates are null, nothing is fetched and the
            // result fields stay null, so onPostExecute takes its no-data branch.
            if (coordinates != null || cityName != null) {
                // Only a non-empty city name is saved as the last place, together with its
                // coordinate text and GPS flag, so the next refreshWeather reloads this place.
                // commit writes synchronously, which is acceptable on this background thread.
                if (cityName != null && !cityName.isEmpty()) {
                    if (hostActivity != null) {
                        SharedPreferences sharedPreferences = hostActivity.getPreferences(Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString(getString(R.string.son_yer), cityName);
                        editor.putString(getString(R.string.son_yer_zmw), coordinates);
                        editor.putBoolean(getString(R.string.konumdan_oku), useGps);
                        editor.commit();
                    }
                }

                // With no coordinate text, the lookup goes by city name, with Turkish characters
                // stripped first.
                if (coordinates == null || coordinates.isEmpty()) {

                    String sanitizedCityName = TurkishText.stripTurkishCharacters(cityName);
                    try {
                        if (coordinates != null && coordinates.length() > 2) {
                            int commaIndex = coordinates.indexOf(",");
                            if (commaIndex > 0) {

                                logRequest = new RemoteLogger(
                                        sanitizedCityName,
                                        coordinates.substring(0, commaIndex),
                                        coordinates.substring(commaIndex + 1),
                                        "1", useGps ? "1" : "0",
                                        coordinates);

                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // Passes the sanitized name, the log request and the context to the client's
                    // refresh.
                    weatherService.refresh(sanitizedCityName, logRequest, getContext());
                } else {
                    try {
                        // The log request is built only when the coordinate text is longer than
                        // two characters and has a comma after its first character; for
                        // "41.01,28.97" the split gives "41.01" and "28.97". Text without such a
                        // comma still triggers the refresh below, with a null log request.
                        if (coordinates != null && coordinates.length() > 2) {
                            int commaIndex = coordinates.indexOf(",");
                            if (commaIndex > 0) {

                                logRequest = new RemoteLogger(
                                        cityName,
                                        coordinates.substring(0, commaIndex),
                                        coordinates.substring(commaIndex + 1),
                                        "1", useGps ? "1" : "0",
                                        coordinates);

                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // The coordinate text is passed whole; the client receives it as given, not
                    // split.
                    weatherService.refresh(coordinates, logRequest, getContext());
                }

                // The results are read through class-level getters on DarkSkyClient, not through
                // weatherService, so they are whatever state the refresh above left on the class.
                dailyForecasts = DarkSkyClient.getDailyForecasts();
                weatherItems = DarkSkyClient.buildCurrentItems(getContext());

                weatherSummary = DarkSkyClient.getSummaries();

                // A separate DarkSkyClient instance starts further requests with the coordinate
                // text and false; nothing from it is read in this task.
                new DarkSkyClient().startRequests(coordinates, false);

            }
            return cityName;
        }

        @Override
        protected void onPostExecute(String result) {
            // A fragment that is being removed or is already detached has no views to update, and
            // getString would fail without a host, so everything below is skipped.
            if (isRemoving() || !isAdded()) {
                return;
            }

            // Alerts are fetched in their own task, started before the views are filled, so they
            // load in parallel with the rest of this method.
            if (coordinates != null && coordinates.length() > 2) {
                int commaIndex = coordinates.indexOf(",");
                if (commaIndex > 0) {
                    String latitude = coordinates.substring(0, commaIndex);
                    // Latitude is the text before the first comma, longitude the rest after it.
                    String longitude = coordinates.substring(commaIndex + 1);
                    WarningLoadTask uyariTask = new WarningLoadTask(latitude, longitude);
                    uyariTask.execute();
                }
            }
            if (rootView != null) {

                uvDescriptionText.setText(getString(R.string.mtn_uv_indexi));
                pressureDescriptionText.setText(getString(R.string.mtn_basinc));
                visibilityDescriptionText.setText(getString(R.string.mtn_gorus));

                currentLayout.setBackgroundResource(R.drawable.siyah_seffaf_oval_background);
                forecastLayout.setBackgroundResource(R.drawable.siyah_seffaf_oval_background);
                alertLayout.setBackgroundResource(R.drawable.siyah_seffaf_oval_background);
                radarLayout.setBackgroundResource(R.drawable.siyah_seffaf_oval_background);

                try {
                    // The first completed load turns swipe-to-refresh on and tags it "enabled".
                    // From then on, each swipe reloads the stored place through
                    // refreshWeather(false).
                    if (refreshLayout != null) {
                        refreshLayout.setEnabled(true);
                        refreshLayout.setTag("enabled");
                        refreshLayout.setOnRefreshListener(
                                new SwipeRefreshLayout.OnRefreshListener() {
                                    @Override
                                    public void onRefresh() {
                                        refreshWeather(false);
                                    }
                                }
                        );
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    forecastGrid.setOnItemClickListener(itemClickListener);

                    // Only lists longer than three are trimmed, from the last index down to 3, so
                    // the remaining indices do not shift during the loop. For eight forecasts,
                    // indices 7 to 3 are removed and 0 to 2 remain. A list of three or fewer
                    // leaves the grid without an adapter.
                    if (dailyForecasts != null && dailyForecasts.size() > 3) {
                        for (int i = dailyForecasts.size() - 1; 3 <= i; i--) {
                            try {
                                dailyForecasts.remove(i);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        if (hostActivity != null) {
                            BaseAdapter adapter = new ForecastAdapter(hostActivity, dailyForecasts);
                            adapter.notifyDataSetChanged();
                            forecastGrid.setAdapter(adapter);
                        }
                    } else {
                        forecastGrid.setAdapter(null);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // An empty or null item list counts as a failed load: a toast is shown and the
            // sections stay hidden.
            if (weatherItems != null && weatherItems.size() > 0) {
                // The static flag decides whether the keyboard is hidden. When the flag is false,
                // the keyboard is left as it is and the flag is set, so the next successful load
                // hides it.
                if (MainActivity.autoSearchEnabled) {
                    mainActivity.hideKeyboard();
                } else {
                    MainActivity.autoSearchEnabled = true;
                }

                // -100 means "not parsed". A real reading at or below -100 is treated the same, so
                // the feels-like line is skipped.
                double temperature = -100d;
                double feelsTemperature = -100d;
                String lastUpdatedLabel = null;
                for (int i = 0; i < weatherItems.size(); i++) {
                    WeatherItem weatherItem = weatherItems.get(i);
                    switch (weatherItem.getField()) {
                        case icon:
                            String icon = weatherItem.getLabel();
                            if (icon != null && !icon.isEmpty()) {
                                if (hostActivity != null) {
                                    // The label is used as a mipmap resource name; getIdentifier
                                    // returns 0 when no mipmap has that name.
                                    int mipmap = getResources().getIdentifier(icon, "mipmap", hostActivity.getPackageName());
                                    currentIcon.setImageResource(mipmap);
                                    if (mainActivity != null) {
                                        mainActivity.showBackground(icon);
                                    }
                                    mainActivity.setNavIcon(mipmap);
                                    mainActivity.setHeaderImage(mipmap);
                                }
                            }
                            break;

                        // The label is shown as is, while the value is parsed for the feels-like
                        // comparison and the header; a value that fails to parse leaves the -100
                        // marker.
                        case sicaklik:
                            temperatureText.setText(weatherItem.getLabel());
                            String weatherItemValue = weatherItem.getValue();
                            if (weatherItemValue != null && !weatherItemValue.isEmpty()) {
                                try {
                                    temperature = Double.parseDouble(weatherItemValue);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                            break;

                        case hissedilen_sicaklik:
                            weatherItemValue = weatherItem.getValue();
                            if (weatherItemValue != null && !weatherItemValue.isEmpty()) {
                                try {
                                    feelsTemperature = Double.parseDouble(weatherItemValue);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                            break;

                        case son_durum:
                            // The trimmed label is appended after a space to any text already
                            // present, so several son_durum items join into one line; "A" followed
                            // by " B " gives "A B".
                            lastUpdateText.setText(
                                       (lastUpdateText.getText() != null && !lastUpdateText.getText().toString().isEmpty())
                                    ? lastUpdateText.getText().toString() + " " + weatherItem.getLabel().trim() : weatherItem.getLabel().trim()
                            );
                            // The header receives the raw label, untrimmed, and only the last
                            // son_durum item's label.
                            lastUpdatedLabel = weatherItem.getLabel();
                            break;

                        case ruzgar_hizi:
                            windSpeedText.setText(weatherItem.getLabel());
                            windRoseIcon.setImageResource(R.mipmap.ruzgar_gulu);
                            // The wind rose spins a full turn around its own center at constant
                            // speed and restarts without end; the duration set below controls the
                            // speed.
                            windAnimation = new RotateAnimation(
                                    0.0f, 360.0f,
                                    Animation.RELATIVE_TO_SELF, 0.5f,
                                    Animation.RELATIVE_TO_SELF, 0.5f);
                            windAnimation.setInterpolator(new LinearInterpolator());
                            windAnimation.setRepeatCount(Animation.INFINITE);
                            windAnimation.setRepeatMode(Animation.RESTART);
                            try {
                                // A value that fails to parse, or any other error in this block,
                                // jumps to the catch; the wind rose image stays set but no
                                // animation is attached.
                                Double windSpeed = Double.parseDouble(weatherItem.getValue());
                                String unitSystem = WeatherApplication.getUnitSystem(context);
                                // us and uk2 values are converted from miles, si values from
                                // meters per second; any other unit system is used without
                                // conversion.
                                if (unitSystem.equals("us") || unitSystem.equals("uk2")) {
                                    windSpeed = WeatherApplication.milesToKm(windSpeed);
                                } else if (unitSystem.equals("si")) {
                                    windSpeed = WeatherApplication.metersPerSecToKmh(windSpeed);
                                }
                                // These thresholds are in km/h once the unit-system branch above
                                // has run. Under 0.1 the wind rose stops spinning, and above 100
                                // it turns once every 300 ms.
                                if (windSpeed >= 0.1) {
                                    if (windSpeed <= 100) {
                                        // Duration in ms is 4000 minus 850 times the natural log
                                        // of the speed. At 1 km/h it is 4000 ms, at 10 km/h 4000 -
                                        // 1957 = 2043 ms, and at 100 km/h 4000 - 3914 = 86 ms. At
                                        // 0.1 km/h the log is negative, so the duration is 4000 +
                                        // 1957 = 5957 ms.
                                        int windAnimationDuration = 4000 - (int) (Math.log(windSpeed) * 850);
                                        windAnimation.setDuration(windAnimationDuration);
                                        // setAnimation only attaches the animation to the view;
                                        // WarningLoadTask later calls startAnimation if the view
                                        // still holds one.
                                        windRoseIcon.setAnimation(windAnimation);
                                    } else {
                                        windAnimation.setDuration(300);
                                        windRoseIcon.setAnimation(windAnimation);
                                    }
                                } else {
                                    windRoseIcon.clearAnimation();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            break;

                        case ruzgar_yonu:
                            windDirectionText.setText(weatherItem.getLabel());
                            break;

                        case ruzgar_derecesi:
                            String weatherItemLabel = weatherItem.getLabel();
                            if (weatherItemLabel != null && !weatherItemLabel.isEmpty()) {
                                // A label that is not an integer leaves the angle at 0, so the
                                // arrow is drawn unrotated.
                                int windAngle = 0;
                                try {
                                    windAngle = Integer.parseInt(weatherItemLabel);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }

                                windDirectionIcon.setBackgroundResource(R.mipmap.ruzgar_yon_arkaplan);
                                // Rotated arrows are cached by the text "ruzgar_yon" plus the raw
                                // label, so each distinct angle label is drawn only once while the
                                // cache holds it.
                                Bitmap cachedWindDirBmp = MainActivity.getCachedBitmap("ruzgar_yon" + weatherItem.getLabel());
                                if (cachedWindDirBmp != null) {
                                    windDirectionIcon.setImageBitmap(cachedWindDirBmp);
                                } else {
                                    if (context != null) {
                                        Bitmap rotateBmpOrjinal = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ruzgar_yon);
                                        // The rotated copy has the source's size, so any part of
                                        // the arrow rotated past the edges is cut off. The pivot
                                        // is the source's center, found by integer division of its
                                        // width and height.
                                        Bitmap rotateBmp = Bitmap.createBitmap(rotateBmpOrjinal.getWidth(), rotateBmpOrjinal.getHeight(), Bitmap.Config.ARGB_8888);
                                        Canvas canvas = new Canvas(rotateBmp);
                                        canvas.rotate(windAngle, rotateBmpOrjinal.getWidth() / 2, rotateBmpOrjinal.getHeight() / 2);
                                        canvas.drawBitmap(rotateBmpOrjinal, 0, 0, null);
                                        windDirectionIcon.setImageBitmap(rotateBmp);
                                        MainActivity.cacheBitmap("ruzgar_yon" + weatherItem.getLabel(), rotateBmp);
                                    }
                                }
                            }
                            break;

                        case nem:
                            // Reuses the value variable to hold the label. The percent text is set
                            // only for a non-empty label, but the icon is always shown.
                            weatherItemValue = weatherItem.getLabel();
                            if (weatherItemValue != null && !weatherItemValue.isEmpty()) {
                                humidityText.setText("%" + weatherItem.getLabel());
                            }
                            humidityIcon.setImageResource(R.mipmap.nem_icon);
                            break;

                        case uv_index:
                            uvText.setText(weatherItem.getLabel());
                            uvIcon.setImageResource(R.mipmap.uv_index_icon);
                            break;

                        case basinc:
                            pressureText.setText(weatherItem.getLabel());
                            pressureIcon.setImageResource(R.mipmap.basinc_icon);
                            break;

                        case gorus:
                            visibilityText.setText(weatherItem.getLabel());
                            visibilityIcon.setImageResource(R.mipmap.gorus_icon);
                            break;

                    }
                }

                // The feels-like line appears only when both temperatures parsed and differ. It
                // shows the feels-like value rounded up, for example 19.2 becomes 20, followed by
                // the temperature unit text.
                if (feelsTemperature > -100d && temperature > -100d) {
                    if (Math.abs(temperature - feelsTemperature) > 0) {
                        feelsLikeText.setText(getString(R.string.mtn_actvty_main_hissedilen) + ": " + (int) Math.ceil(feelsTemperature) + " " + WeatherApplication.formatUnit(WeatherApplication.MeasureKind.sicaklik, getContext()));
                    }
                }
                // The today, tomorrow and later texts are joined with newlines, skipping null or
                // empty parts; "A", empty and "C" give "A\nC".
                if (weatherSummary != null) {
                    summaryTitleText.setText(R.string.mtn_ozet);

                    String bugun = weatherSummary.getToday();
                    String yarin = weatherSummary.getTomorrow();
                    String dahaSonra = weatherSummary.getLater();
                    String ozet = "";
                    if (bugun != null && !bugun.isEmpty()) {
                        ozet = ozet + bugun + "\n";
                    }
                    if (yarin != null && !yarin.isEmpty()) {
                        ozet = ozet + yarin + "\n";
                    }
                    if (dahaSonra != null && !dahaSonra.isEmpty()) {
                        ozet = ozet + dahaSonra;
                    }

                    summaryText.setText(ozet);
                }

                if (mainActivity != null) {
                    // Success lowers the background alpha to 180; onPreExecute raises it to 255
                    // for the loading state.
                    mainActivity.setBackgroundAlpha(180);
                }
                if (mainActivity != null) {
                    // The header may receive the -100 marker when no temperature parsed, and null
                    // when no son_durum item came.
                    mainActivity.updateHeader(temperature, lastUpdatedLabel);
                }
                showContent();
            } else {
                if (context != null) {
                    Toast.makeText(context, getString(R.string.mtn_actvty_main_hava_bilgisine_ulasilamadi), Toast.LENGTH_LONG).show();
                }
                hideContent();
            }
            // Fetching is re-enabled and the loading view hidden on both the success and the
            // failure path.
            if (mainActivity != null) {
                mainActivity.setFetchEnabled(true);
                mainActivity.setLoadingVisibility(View.GONE);
            }
            if (refreshLayout != null && refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
            mainActivity.refreshAll(false, false);

            // The radar update runs last, after the views are filled; setRadar itself skips the
            // page reload when the pair is unchanged.
            int commaIndexOut = coordinates.indexOf(",");
            if (commaIndexOut > 0) {
                String latitude = coordinates.substring(0, commaIndexOut);
                String longitude = coordinates.substring(commaIndexOut + 1);
                setRadar(latitude, longitude);
            }
        }

        /**
         * When the task is cancelled, AsyncTask calls this instead of onPostExecute, so none of
         * the view filling or re-enabling in onPostExecute runs.
         */
        @Override
        protected void onCancelled() {
            super.cancel(true);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground; a fragment being removed skips the
            // reset, but the background work still runs.
            if (isRemoving()) {
                return;
            }
            // The old values are cleared, the sections hidden, the background made opaque, the
            // loading view shown and fetching turned off. onPostExecute undoes these steps.
            clearViews();
            if (mainActivity != null) {
                mainActivity.setBackgroundAlpha(255);
            }
            hideContent();
            if (mainActivity != null) {
                mainActivity.setLoadingVisibility(View.VISIBLE);
                mainActivity.setFetchEnabled(false);
            }
        }
    }

    /**
     * Fetches alert groups for one coordinate pair and shows each group as a row holding its
     * decoded title and a period line built from the group's segments.
     */
    private class WarningLoadTask extends AsyncTask<Void, List<AlertGroup>, List<AlertGroup>> {
        String latitude;
        String longitude;

        public WarningLoadTask(String latitude, String longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        @Override
        protected List<AlertGroup> doInBackground(Void... param) {
            // Returns null when context is not set; null and an empty list both lead to the single
            // "no alerts" row.
            return context != null ? new AlertGroup(context).fetchAlerts(latitude, longitude) : null;
        }

        @Override
        protected void onPostExecute(List<AlertGroup> result) {
            if (isRemoving() || !isAdded()) {
                return;
            }

            if (rootView != null) {
                List<WarningEntry> alertMessages = new ArrayList<WarningEntry>();
                String titleMessage = getString(R.string.uyari_baslik_metin);
                String adet = "";
                // The title gets the group count only when there are alerts; for two groups it
                // ends in " (2)".
                if (result != null && result.size() > 0) {
                    adet = " (" + result.size() + ")";
                }
                titleMessage = titleMessage + adet;

                alertTitleText.setText(titleMessage);
                if (result != null && result.size() > 0) {
                    alertIcon.setImageResource(R.mipmap.uyari_kirmizi_icon);
                    for (int i = 0; i < result.size(); i++) {
                        String message = "";
                        List<AlertGroup.AlertSegment> dayAlerts = result.get(i).getSegments();
                        if (dayAlerts != null) {
                            String lastDay = null;
                            String transitionPeriods = "";
                            for (int j = 0; j < dayAlerts.size(); j++) {
                                String alertPeriods = null;
                                String transitionLastPeriod = null;
                                // The segment codes M, N, A and E each choose a period string;
                                // alertPeriods holds the day name plus that period, and
                                // transitionLastPeriod holds the period alone for joining to the
                                // same day.
                                switch (dayAlerts.get(j).getSegment()) {
                                    case "M":
                                        alertPeriods = dayAlerts.get(j).getDayName() + " " + getString(R.string.mtn_p_sabah) + "";
                                        transitionLastPeriod = getString(R.string.mtn_p_sabah);
                                        break;
                                    case "N":
                                        alertPeriods = dayAlerts.get(j).getDayName() + " " + getString(R.string.mtn_p_gece) + "";
                                        transitionLastPeriod = getString(R.string.mtn_p_gece);
                                        break;
                                    case "A":
                                        alertPeriods = dayAlerts.get(j).getDayName() + " " + getString(R.string.mtn_p_oglen) + "";
                                        transitionLastPeriod = getString(R.string.mtn_p_oglen);
                                        break;
                                    case "E":
                                        alertPeriods = dayAlerts.get(j).getDayName() + " " + getString(R.string.mtn_p_aksam) + "";
                                        transitionLastPeriod = getString(R.string.mtn_p_aksam);
                                        break;
                                }

                                if (!dayAlerts.get(j).getSegment().equals("N") && dayAlerts.size() - 1 > j) {
                                    for (int k = (j + 1); k < dayAlerts.size(); k++) {
                                        if (!dayAlerts.get(k).getDayOfWeek().equals(dayAlerts.get(j).getDayOfWeek())) {
                                            continue;
                                        } else {
                                            break;
                                        }
                                    }
                                }
                                // Same day: append the period; new day: start a new " - " separated entry
                                if (lastDay != null && lastDay.equals(dayAlerts.get(j).getDayOfWeek())) {
                                    alertPeriods = transitionPeriods + ", " + transitionLastPeriod;
                                } else if (lastDay != null && !lastDay.equals(dayAlerts.get(j).getDayOfWeek())) {
                                    alertPeriods = transitionPeriods + " - " + alertPeriods;
                                }
                                transitionPeriods = alertPeriods;
                                lastDay = dayAlerts.get(j).getDayOfWeek();
                            }
                            message = transitionPeriods;
                        }

                        // A group with no segment list still gets the period prefix, followed by
                        // an empty period line.
                        message = getString(R.string.mtn_periyod) + ": " + message;
                        String title = WeatherApplication.decodeHtmlEntities(result.get(i).getTitle());
                        alertMessages.add(new WarningEntry(title, message));
                    }
                } else {
                    // With no alerts, the plain icon and a single row with an empty message are
                    // shown.
                    alertIcon.setImageResource(R.mipmap.uyari_icon);
                    alertMessages.add(new WarningEntry(getString(R.string.mtn_uyari_yok), ""));
                }

                if (context != null) {
                    // Rows are built by calling getView directly and added to the linear layout
                    // instead of attaching the adapter to a list view. onPreExecute empties that
                    // layout first, so rows do not pile up across loads.
                    WarningListAdapter alertListAdapter = new WarningListAdapter(context, alertMessages);
                    alertListAdapter.notifyDataSetChanged();

                    for (int i = 0; i < alertListAdapter.getCount(); i++) {
                        View alertView = alertListAdapter.getView(i, null, null);
                        if (alertView != null) {
                            alertListLayout.addView(alertView);
                        }
                    }
                    // Restarts the spin only when the wind rose still holds an animation set by
                    // the weather load, which happens only for wind speeds of at least 0.1 km/h.
                    if (windAnimation != null && windRoseIcon != null && windRoseIcon.getAnimation() != null) {
                        try {
                            windRoseIcon.startAnimation(windAnimation);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        }

        @Override
        protected void onPreExecute() {
            // Resets the alert section to its loading state on the UI thread before the fetch, and
            // removes the previous rows that onPostExecute appends to.
            if (isRemoving() || !isAdded()) {
                return;
            }
            alertTitleText.setText(R.string.mtn_uyari_yukleniyor);
            alertIcon.setImageResource(R.mipmap.uyari_icon);
            alertListLayout.removeAllViews();
        }
    }

}
