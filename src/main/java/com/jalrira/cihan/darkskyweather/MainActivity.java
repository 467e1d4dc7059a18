/*
 * Runs the main weather screen: a four-page pager kept in step with a bottom navigation bar, a
 * side drawer whose header shows current conditions, an autocomplete place search, and a
 * device-location lookup that ends in todayFragment.loadWeather. onCreate starts a chain of
 * background tasks: DatabaseInitTask runs UpdateCheckTask, which runs CityListTask, which runs
 * FavoritesSyncTask, and that last one shows stored messages and the one-time location prompt. A
 * location lookup starts fused updates together with a 90-second CountDownTimer, and whichever
 * produces a location first executes LocationLookupTask to reverse-geocode it. Several static
 * fields (database, resources, currentLocation, locationLookupTask and the bitmap cache) are
 * shared between the activity, its inner tasks and static helpers. Leaving the app goes through
 * showExitDialog, which may show a rating, payment or interstitial step before
 * finishAndUpdateWidgets refreshes the widgets and finishes.
 */
package com.jalrira.cihan.darkskyweather;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.LruCache;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    /**
     * Replaced by a new instance each time a lookup starts, because an AsyncTask can execute only
     * once. The location callback and the timer both execute it only when it is not RUNNING, and
     * wrap execute in try because a second execute of a finished task throws.
     */
    private static LocationLookupTask locationLookupTask;
    /**
     * The clear button sets this to false after emptying the search box.
     */
    public static boolean autoSearchEnabled = true;
    private AdView adView;
    /**
     * Replaced by the search handler once FINISHED, so each debounced keystroke can execute a
     * fresh task.
     */
    AutoCompleteSearchTask autoCompleteTask;
    /**
     * Executed by CityListTask.onPostExecute when that task finishes, so it runs only after the
     * key list is in place.
     */
    FavoritesSyncTask importantDaysTask;
    /**
     * Executed by UpdateCheckTask when no update is available or the user declines updating. Its
     * status is checked first because a running or reused task cannot execute again.
     */
    CityListTask keyListTask;
    CustomViewPager viewPager;

    DrawerLayout drawerLayout;
    NavigationView navigationView;
    View headerView;

    /**
     * Read once in onCreate from the counter that saveLaunchCount raises on every onPause. The
     * field keeps the value from launch time, so the ad and exit-dialog gates use that value for
     * the whole session.
     */
    private static int launchCount;

    /**
     * Set in onCreate so the static getStringSafe can resolve strings. Before that it is null, and
     * getStringSafe then catches the failure and returns null.
     */
    static Resources resources;
    /**
     * Written by the location callback or by the timer fallback, read by
     * LocationLookupTask.doInBackground, and reset to null at the end of
     * LocationLookupTask.onPostExecute, so each lookup needs a fresh fix.
     */
    private static Location currentLocation;
    private FusedLocationProviderClient fusedLocationClient;
    private LocationCallback locationCallback;
    private LocationRequest locationRequest;

    AnimationDrawable backgroundAnimation;

    WeatherIconCatalog weatherIcons;

    BottomNavigationView bottomNavigation;
    TextView headerTemperature;
    TextView headerDate;
    TextView headerDescription;
    TextView headerDegree;
    ImageView headerImage;

    DailyForecastFragment dailyFragment;
    HourlyForecastFragment hourlyFragment;
    CurrentWeatherFragment todayFragment;
    RadarFragment radarFragment;

    private Handler searchHandler;
    ArrayList<Place> searchResults;
    PlaceAdapter searchAdapter;

    BillingManager adRemovalChecker;
    /**
     * True between startLocationUpdates and stopLocationUpdates. onPause and onStop save and
     * restore it around their stop call, so onResume can tell that a lookup was interrupted and
     * restart it.
     */
    boolean locationUpdatesActive;

    private InterstitialAd interstitialAd;
    AutoCompleteTextView searchInput;
    ImageButton fetchButton;
    ImageView backgroundImage;
    ProgressBar searchProgress;
    ProgressBar loadingProgress;
    ImageView clearButton;

    public static CityStore database;
    /**
     * A tap on the item that is already selected does nothing. Any other tap replaces
     * fragment_container with a new fragment instance, adds a back-stack entry, and also moves the
     * pager to the matching page. The three non-radar pages stop the radar animation.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener navItemListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            if (bottomNavigation.getSelectedItemId() != item.getItemId()) {
                Fragment selectedFragment = null;
                switch (item.getItemId()) {
                    case R.id.nav_anlik:
                        selectedFragment = CurrentWeatherFragment.newInstance();
                        viewPager.setCurrentItem(UvIndex.CURRENT_PAGE);
                        radarFragment.stopAnimation();
                        break;
                    case R.id.nav_saatlik:
                        selectedFragment = HourlyForecastFragment.newInstance();
                        viewPager.setCurrentItem(UvIndex.HOURLY_PAGE);
                        radarFragment.stopAnimation();
                        break;
                    case R.id.nav_gunluk:
                        selectedFragment = DailyForecastFragment.newInstance();
                        viewPager.setCurrentItem(UvIndex.DAILY_PAGE);
                        radarFragment.stopAnimation();
                        break;
                    case R.id.nav_radar:
                        selectedFragment = RadarFragment.newInstance(null, null);
                        viewPager.setCurrentItem(UvIndex.RADAR_PAGE);
                        break;
                }
                showFragment(selectedFragment);
            }
            return true;
        }
    };
    /**
     * Created lazily by initBitmapCache, which onCreate calls and cacheBitmap calls when the field
     * is still null.
     */
    private static LruCache<String, Bitmap> bitmapCache;
    /**
     * Computed in onCreate and read once by FavoritesSyncTask.onPostExecute, which clears it so
     * the prompt appears at most once per activity instance.
     */
    boolean showLocationPrompt = false;
    /**
     * Counts the timer's ticks. It is reset to 0 by onFinish and by cancelTimer, so every timer
     * start counts from zero.
     */
    int secondsElapsed = 0;
    /**
     * Fires onTick about once a second for 90 seconds, then onFinish if cancelTimer has not been
     * called. The location callback cancels it as soon as a fix arrives.
     */
    CountDownTimer locationTimer = new CountDownTimer(90000, 1000) {
        boolean wifiEnabled;

        @Override
        public void onTick(long millisUntilFinished) {
            // At the 13th tick the Wi-Fi state is sampled once. Ticks 14 to 16 change nothing, and
            // from tick 17 on the dialog message is rewritten with a countdown.
            if (++secondsElapsed == 13) {
                WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (wifiManager != null) wifiEnabled = wifiManager.isWifiEnabled();
            } else if (secondsElapsed >= 17) {
                // The text depends on the Wi-Fi state sampled at tick 13, and the suffix shows
                // seconds left out of 90. After 20 ticks it reads "70/90".
                locationLookupTask.dialog.setMessage((wifiEnabled
                        ? getString(R.string.mtn_main_konum_bulma_uzun_surdu)
                        : getStringSafe(R.string.mtn_main_konum_bulma_wifi)) +
                        "\n" + (90 - secondsElapsed) + "/" + 90);
            }
        }

        @Override
        public void onFinish() {
            // Reset here so a later start of the same timer counts from zero again.
            secondsElapsed = 0;
            // No fix arrived in time, so fall back to the fused last-known location, a stored
            // record, or both.
            TemperatureRecord lastRecord = database.getRecentLocation(360);
            boolean fallbackFound = false;
            // Neither source has anything: the waiting dialog closes, and a toast appears only if
            // no fix has arrived in the meantime.
            if (lastLocation == null && lastRecord == null) {
                if (locationLookupTask.dialog.isShowing()) locationLookupTask.dialog.dismiss();
                if (currentLocation == null) {
                    Toast.makeText(getApplicationContext(), getString(R
                            .string.mtn_actvty_main_konum_alinamadi), Toast.LENGTH_LONG).show();
                }
            } else if (lastLocation != null && lastRecord != null) {
                long locationAge = WeatherApplication.minutesSince(new Date(lastLocation.getTime()));
                long dbAge = WeatherApplication.minutesSince(lastRecord.getTimestamp());
                if (locationAge <= dbAge) {
                    currentLocation = lastLocation;
                } else {
                    // Built only from the stored latitude and longitude, so it carries no accuracy
                    // or time of its own.
                    Location fromDb = new Location("");
                    fromDb.setLatitude(lastRecord.getLatitude());
                    fromDb.setLongitude(lastRecord.getLongitude());
                    currentLocation = fromDb;
                }
                fallbackFound = true;
            } else if (lastLocation == null) {
                if (lastRecord == null) return;
                Location fromDb = new Location("");
                fromDb.setLatitude(lastRecord.getLatitude());
                fromDb.setLongitude(lastRecord.getLongitude());
                currentLocation = fromDb;
                fallbackFound = true;
            } else {
                currentLocation = lastLocation;
                fallbackFound = true;
            }
            // A fallback was chosen, so the user is told that a last-known location is in use and
            // the geocoding task runs unless it is already RUNNING.
            if (fallbackFound) {
                Toast.makeText(getApplicationContext(), getString(R.string
                        .mtn_actvty_main_son_konum_alindi), Toast.LENGTH_LONG).show();
                if (locationLookupTask.getStatus() != AsyncTask.Status.RUNNING) {
                    try {
                        locationLookupTask.execute();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            // Updates stop whichever branch ran, so the fused client stops delivering after the
            // timeout.
            try {
                stopLocationUpdates();
            } catch (Exception err) {
                err.printStackTrace();
            }
        }
    };
    /**
     * Filled asynchronously by requestLastLocation. It stays null until getLastLocation succeeds
     * with a non-null value, so the timer or callback may read null if that answer is late.
     */
    Location lastLocation = null;
    /**
     * Written by LocationLookupTask.doInBackground and cleared in its onPostExecute.
     */
    Place2 geocodedPlace = null;

    /**
     * Sizes are in kilobytes on both sides: the budget is a sixteenth of the maximum heap in KB,
     * and sizeOf returns each bitmap's byte count in KB. A 256 MB heap gives 262144 KB and so a
     * 16384 KB cache.
     */
    public static void initBitmapCache() {
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = maxMemory / 16;
        bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount() / 1024;
            }
        };
    }

    /**
     * Called from onPause, so the stored counter rises on every pause, not only at launch. commit
     * writes synchronously before returning.
     */
    private void saveLaunchCount() {
        try {
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            int savedCount = prefs.getInt(getString(R.string.cikis_oy_ver_cikis_sayi), 0);
            editor.putInt(getString(R.string.cikis_oy_ver_cikis_sayi), savedCount + 1);
            // UpdateCheckTask also uses 15: a server version code above 15 triggers its update dialog.
            editor.putInt(getString(R.string.KullanilanSonSurum), 15);
            editor.commit();
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * Chooses one of three dialogs from the stored flags and launchCount: a rating request, a
     * payment request, or a plain exit confirmation. The rating branch is tested first and wins
     * when both apply.
     */
    private void showExitDialog() {
        final SharedPreferences sharedPrefs = getPreferences(Context.MODE_PRIVATE);
        boolean alreadyVoted = sharedPrefs.getBoolean(getString(R.string.cikis_oy_verdimi), false);
        boolean alreadyDonated = sharedPrefs.getBoolean(getString(R.string.cikis_odeme_mesaj), false);
        // The rating is offered only when launchCount is a positive multiple of 10 below 51, so at
        // 10, 20, 30, 40 or 50. At 40 the rating wins even though 40 is also a multiple of 8. At
        // 48 the payment branch applies, and at 60 neither does.
        boolean showRating = !alreadyVoted && launchCount > 0 && launchCount < 51 && launchCount %
                10 == 0;
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        if (showRating) {
            // The inflated layout is set as the dialog's view, so it appears alongside the rating
            // message.
            View dialogView = getLayoutInflater().inflate(R.layout.cikis_puan_resim, null);
            dialogBuilder.setMessage(R.string.cikis_oy_sor_metin).setCancelable(false)
                    .setPositiveButton(R.string.evet, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            SharedPreferences.Editor editor = sharedPrefs.edit();
                            editor.putBoolean(getString(R.string.cikis_oy_verdimi), true);
                            editor.commit();
                            final String packageName = getPackageName();
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                            } catch (ActivityNotFoundException err) {
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                                } catch (Exception err2) {
                                    err2.printStackTrace();
                                }
                            }
                            finishAndUpdateWidgets();
                        }
                    }).setNegativeButton(R.string.hayir, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    finishAndUpdateWidgets();
                }
            });
            // The neutral button has no listener, so it only dismisses the dialog and the activity
            // stays open.
            dialogBuilder.setTitle(R.string.cikis_oy_sor_baslik).setNeutralButton(R.string
                    .iptal, null).setView(dialogView);
        } else if (!alreadyDonated && launchCount > 0 && launchCount % 8 == 0) {
            dialogBuilder.setMessage(R.string.mtn_odeme_mesaj_metin).setCancelable(false).
                    setPositiveButton(R.string.evet, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            SharedPreferences.Editor editor = sharedPrefs.edit();
                            editor.putBoolean(getString(R.string.cikis_odeme_mesaj), true);
                            editor.commit();
                            Intent intent = new Intent(MainActivity.this, Odemeler.class);
                            startActivityForResult(intent, 2);
                        }
                    }).setNegativeButton(R.string.hayir, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    finishAndUpdateWidgets();
                }
            });
            dialogBuilder.setTitle(R.string.mtn_odeme_mesaj_baslik);
        } else {
            int titleResId;
            // Same condition as showInterstitialIfReady, so the sponsored title is used exactly
            // when Yes will show the ad.
            if (shouldShowAds() && interstitialAd != null && interstitialAd.isLoaded()) {
                titleResId = R.string.uygulama_sponsorlu_cikis_onay_baslik;
            } else {
                titleResId = R.string.uygulama_cikis_onay_baslik;
            }
            dialogBuilder.setMessage(R.string.uygulama_cikis_onay_mesaj).setCancelable(false).
                    setPositiveButton(R.string.evet, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // If the ad is shown, the finish happens later in the interstitial
                            // listener's onAdClosed(). Finishing here would close the activity under the
                            // ad.
                            boolean adShown = showInterstitialIfReady();

                            if (!adShown) finishAndUpdateWidgets();
                        }
                    }).setNegativeButton(R.string.hayir, null);
            dialogBuilder.setTitle(titleResId);
        }
        dialogBuilder.show();
    }

    /**
     * Returns true only when the ad was actually shown. The caller then leaves finishing to the
     * interstitial's onAdClosed.
     */
    private boolean showInterstitialIfReady() {
        boolean shown = false;
        if (shouldShowAds() && interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            shown = true;
        }
        return shown;
    }

    /**
     * Needs launchCount above 3 and a removal flag of 0 or -1, where 0 means not purchased and -1
     * means unknown. The banner in onCreate uses a lower threshold of 2 launches.
     */
    private boolean shouldShowAds() {
        return launchCount > 3 && getRemovedAdsFlag("reklamlari_kaldir") <= 0;
    }

    private void requestLastLocation() {
        // Cleared first so a value from an earlier lookup cannot be used as this lookup's fallback
        // if the new request returns nothing.
        lastLocation = null;
        // Returns quietly without permission or before startLocationUpdates has created the
        // client.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED || fusedLocationClient == null) return;
        fusedLocationClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                if (location != null) lastLocation = location;
            }
        });
    }

    /**
     * Relies on locationRequest having been built by fetchLocationWeather. onActivityResult case 0
     * and onResume call this only after such a call, and with a null request the fused client call
     * would fail. The client and callback are recreated on each call.
     */
    private void startLocationUpdates() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) return;
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(getApplicationContext());
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // Only the first location in the batch is used. With setNumUpdates(1) one batch is
                // requested.
                if (locationResult != null && locationResult.getLocations().size() > 0) {
                    Location loc = locationResult.getLocations().get(0);
                    if (loc == null) {
                        Toast.makeText(getApplicationContext(), getString(R
                                .string.mtn_actvty_main_konum_alinamadi), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The timer is cancelled before anything else, so its onFinish fallback cannot
                    // start a second geocode for the same lookup.
                    cancelTimer();
                    try {
                        stopLocationUpdates();
                    } catch (Exception err) {
                        err.printStackTrace();
                    }
                    currentLocation = loc;
                    // The task may already be running from the timer's fallback, and a second
                    // execute would throw.
                    if (locationLookupTask.getStatus() == AsyncTask.Status.RUNNING) return;
                    try {
                        locationLookupTask.execute();
                    } catch (Exception err) {
                        err.printStackTrace();
                    }
                } else if (lastLocation != null) {
                    Toast.makeText(getApplicationContext(), getString(R.string
                            .mtn_actvty_main_son_konum_alindi), Toast.LENGTH_LONG).show();
                    currentLocation = lastLocation;
                    try {
                        stopLocationUpdates();
                    } catch (Exception err) {
                        err.printStackTrace();
                    }
                    if (locationLookupTask.getStatus() == AsyncTask.Status.RUNNING) return;
                    try {
                        locationLookupTask.execute();
                    } catch (Exception err) {
                        err.printStackTrace();
                    }
                }
            }
        };
        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
        // Started together with the updates, so a fallback can be ready by the time the timer
        // ends.
        requestLastLocation();
        locationUpdatesActive = true;
    }

    private void stopLocationUpdates() {
        // locationCallback is passed as it stands. The flag is cleared in every case, and onPause
        // and onStop put it back afterwards.
        if (fusedLocationClient != null) fusedLocationClient.removeLocationUpdates(locationCallback);
        locationUpdatesActive = false;
    }

    /**
     * Page index follows insertion order: today is 0, daily is 1, hourly is 2, radar is 3.
     * dailyFragment, hourlyFragment and radarFragment must already exist, so onCreate creates
     * them first. todayFragment is replaced by a new instance here.
     */
    private void setupPager(ViewPager pager) {
        todayFragment = new CurrentWeatherFragment();
        // With this behavior only the visible page's fragment reaches RESUMED, and the others stay
        // at STARTED while the offscreen limit keeps them alive.
        WeatherPagerAdapter pagerAdapter = new WeatherPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        pagerAdapter.addFragment(todayFragment, null);
        pagerAdapter.addFragment(dailyFragment, null);
        pagerAdapter.addFragment(hourlyFragment, null);
        pagerAdapter.addFragment(radarFragment, null);
        pager.setAdapter(pagerAdapter);
        // The adapter returns the same instances held in the activity's fields, so calls such as
        // dailyFragment.loadForecasts reach the fragments the pager shows.
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * An existing entry is never replaced. A key that is already cached keeps its first bitmap,
     * and a null or empty key or a null bitmap is ignored.
     */
    public static void cacheBitmap(String key, Bitmap bitmap) {
        if (bitmapCache == null) initBitmapCache();
        if (key != null && !key.isEmpty() && bitmap != null && getCachedBitmap(key) == null) {
            bitmapCache.put(key, bitmap);
        }
    }

    /**
     * availMem is in bytes, and dividing by 1048576 gives whole megabytes. The check passes only
     * above the threshold and when the system is not in a low-memory state, so exactly 600 MB with
     * a threshold of 600 fails.
     */
    private boolean hasEnoughMemory(long minMegabytes) {
        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        boolean hasMemory = true;
        long availableMegs = memoryInfo.availMem / 1048576L;
        if (availableMegs <= minMegabytes || memoryInfo.lowMemory) {
            hasMemory = false;
        }
        return hasMemory;
    }

    private void showFragment(Fragment newFragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace removes whatever fragment_container held. The back-stack entry lets Back reverse
        // it.
        transaction.replace(R.id.fragment_container, newFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public static Bitmap getCachedBitmap(String key) {
        // An empty cache returns null before any lookup, and so do a null or empty key.
        if (bitmapCache == null || bitmapCache.size() <= 0 || key == null || key.isEmpty())
            return null;
        return bitmapCache.get(key);
    }

    /**
     * Returns 1 after a recorded purchase, 0 when the billing manager reports none, and -1 when
     * nothing is known or the product id is any other string. Callers treat values above 0 as ads
     * removed.
     */
    private int getRemovedAdsFlag(String productId) {
        SharedPreferences prefs = getSharedPreferences(WeatherApplication.getPrefsKey(), Context
                .MODE_PRIVATE);
        int flagValue = -1;
        // The hash comparison is only a shortcut. The equals call is what decides the match.
        if (productId != null && productId.hashCode() == -931862998 && productId.equals
                ("reklamlari_kaldir")) {
            flagValue = prefs.getInt("reklamlari_kaldir", -1);
            // The stored value wins when present. The billing manager is asked only while the
            // preference is still unset.
            if (flagValue == -1 && adRemovalChecker != null) {
                flagValue = adRemovalChecker.isPurchased("reklamlari_kaldir") ? 1 : 0;
            }
        }
        return flagValue;
    }

    /**
     * Static so that code without a Context can resolve strings. It depends on resources being set
     * in onCreate and returns null on any failure.
     */
    public static String getStringSafe(int resourceId) {
        String result = null;
        try {
            result = resources.getString(resourceId);
        } catch (Exception err) {
            err.printStackTrace();
        }
        return result;
    }

    public void focusSearch() {
        searchInput.requestFocus();
    }

    public void destroyAdView() {
        try {
            if (adView != null) {
                adView.destroy();
                adView.removeAllViews();
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * Each view is null-checked because the drawer header may be missing. The temperature is
     * rounded up, so 21.2 shows 22 and -3.7 shows -3.
     */
    public void updateHeader(double currentTemp, String condition) {
        if (headerView != null) {
            if (headerTemperature != null)
                headerTemperature.setText(String.valueOf((int) Math.ceil(currentTemp)));
            if (headerDegree != null)
                headerDegree.setText(WeatherApplication.formatUnit(WeatherApplication.MeasureKind
                        .sicaklik, getApplicationContext()));
            Calendar cal = Calendar.getInstance();
            // The pattern gives the day number, full month name and full weekday name in the
            // default locale.
            SimpleDateFormat dateFmt = new SimpleDateFormat("d MMMM EEEE");
            if (headerDate != null) headerDate.setText(dateFmt.format(cal.getTime()));
            if (headerDescription != null) headerDescription.setText(condition);
        }
    }

    /**
     * The threshold is raised to 99 around the programmatic setText, so typed-length filtering
     * does not open the dropdown for this text, and then returned to 3 for normal typing.
     */
    public void setSearchText(String searchText) {
        searchInput.setThreshold(99);
        searchInput.setText(searchText);
        searchInput.setThreshold(3);
        searchInput.clearFocus();
        // The clear button is shown only when text remains. An empty name leaves its visibility as
        // it was.
        if (!TextUtils.isEmpty(searchInput.getText())) {
            clearButton.setVisibility(View.VISIBLE);
        }
    }

    public void loadRadar(String latitude, String longitude) {
        if (radarFragment != null) radarFragment.loadRadar(latitude, longitude);
    }

    public void setFetchEnabled(boolean enabled) {
        if (fetchButton != null) fetchButton.setEnabled(enabled);
    }

    public void refreshAll(boolean reloadCurrent, boolean matchSearchText) {
        if (reloadCurrent && todayFragment != null) todayFragment.refreshWeather(matchSearchText);
        if (dailyFragment != null) dailyFragment.loadForecasts();
        if (hourlyFragment != null) hourlyFragment.loadForecasts();
    }

    /**
     * The static icon is always set first. The animation is loaded only for animated entries with
     * more than 600 MB available; otherwise the background is cleared, which also removes an
     * animation from an earlier call.
     */
    public void showBackground(String iconName) {
        if (iconName != null && !iconName.isEmpty()) {
            WeatherIconCatalog.WeatherIconEntry iconEntry = weatherIcons.findEntry
                    (iconName);
            if (iconEntry != null) {
                try {
                    backgroundImage.setImageResource(getResources().getIdentifier(iconEntry
                            .getIcon(), "drawable", getPackageName()));
                    if (iconEntry.isAnimated() && hasEnoughMemory(600)) {
                        new BackgroundImageTask().execute(iconEntry.getAnimation());
                    } else {
                        backgroundImage.setBackground(null);
                    }
                } catch (Exception err) {
                    err.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns true only when fine location is granted. Request code 2 matches
     * onRequestPermissionsResult, which then starts fetchLocationWeather.
     */
    public boolean checkLocationPermission(boolean request) {
        LocationManager locMgr = (LocationManager) getApplicationContext().getSystemService
                (Context.LOCATION_SERVICE);
        boolean hasPermission = false;
        if (locMgr != null) {
            if (Build.VERSION.SDK_INT >= 23) {
                // On API 23 and later, when the system says a rationale should be shown, the
                // method returns false and does not request, even if request is true.
                if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) ==
                            PackageManager.PERMISSION_GRANTED) {
                        hasPermission = true;
                    } else {
                        if (request) {
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                    2);
                        }
                    }
                }
            } else {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission
                        .ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    hasPermission = true;
                } else {
                    if (request) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 2);
                    }
                }
            }
        }
        return hasPermission;
    }

    public void setBackgroundAlpha(int alpha) {
        if (backgroundImage != null) backgroundImage.setImageAlpha(alpha);
    }

    public void setNavIcon(int iconRes) {
        if (bottomNavigation != null) {
            // Item 0 is the current-weather entry, the first item in the bottom menu.
            bottomNavigation.getMenu().getItem(0).setIcon(iconRes);
        }
    }

    public void setHeaderImage(int iconRes) {
        if (headerImage != null) {
            headerImage.setImageResource(iconRes);
        }
    }

    /**
     * Scrolls the hourly list to the given day before switching pages, so the page opens at that
     * day.
     */
    public void showHourlyForDay(int dayIndex) {
        if (hourlyFragment != null) {
            hourlyFragment.scrollToDay(dayIndex);
            setCurrentPage(UvIndex.HOURLY_PAGE);
        }
    }

    /**
     * Reloads the current weather, matching the search text, and then the daily and hourly
     * forecasts.
     */
    public void getir_btn_click(View view) {
        refreshAll(true, true);
    }

    public void setCurrentPage(int page) {
        viewPager.setCurrentItem(page);
    }

    public void setLoadingVisibility(int visibility) {
        if (loadingProgress != null) {
            loadingProgress.setVisibility(visibility);
        }
    }

    /**
     * Any exception while querying shows its message in a toast and leaves the result false.
     */
    public boolean isNetworkAvailable() {
        boolean connected = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService
                    (CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
                connected = false;
            } else {
                connected = true;
            }
        } catch (Exception err) {
            Toast.makeText(getApplicationContext(), err.getMessage(), Toast.LENGTH_LONG).show();
        }
        return connected;
    }

    /**
     * Request codes: 0 is the location-settings resolution from fetchLocationWeather, 1 is
     * Hakkinda, 2 is Odemeler (from the drawer or the exit dialog), and 3 is Ayarlar.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String purchaseName;
        SharedPreferences prefs;
        SharedPreferences.Editor prefsEditor;

        switch (requestCode) {
            // The user accepted the settings change, so the lookup starts the same way as the
            // success path in fetchLocationWeather, with a longer waiting message.
            case 0:
                if (resultCode == RESULT_OK) {
                    try {
                        startLocationUpdates();
                        locationTimer.start();
                        locationLookupTask = new LocationLookupTask();
                        locationLookupTask.dialog.setTitle(getString(R.string
                                .mtn_actvty_main_konum_bekleyiniz));
                        locationLookupTask.dialog.setMessage(getString(R.string
                                .mtn_actvty_main_konum_aliniyor) + "\n" + getStringSafe(R.string
                                .mtn_main_bu_uzun_surebilir));
                        locationLookupTask.dialog.show();
                    } catch (Exception err) {
                        err.printStackTrace();
                    }
                }
                break;
            case 1:
                // Hakkinda can ask the app to close by returning true under "sonuc".
                if (resultCode == RESULT_OK && data != null) {
                    if (data.getBooleanExtra("sonuc", false)) {
                        finishAndUpdateWidgets();
                    }
                }
                break;
            case 2:
                // Handled whatever the result code is, as long as Odemeler returned a product id
                // under "sonuc". Unknown ids write nothing, but commit still runs.
                if (data != null) {
                    purchaseName = data.getStringExtra("sonuc");
                    if (purchaseName != null && !purchaseName.isEmpty()) {
                        prefs = getSharedPreferences(WeatherApplication.getPrefsKey(), Context
                                .MODE_PRIVATE);
                        prefsEditor = prefs.edit();
                        BottomNavigationView navView = bottomNavigation;
                        Menu navMenu = null;
                        MenuItem navItem = null;
                        if (navView != null) {
                            navMenu = navView.getMenu();
                            if (navMenu != null) navItem = navMenu.findItem(R.id.nav_gunluk);
                        }
                        Toast msgToast;
                        switch (purchaseName.hashCode()) {
                            case -931862998:
                                if (purchaseName.equals("reklamlari_kaldir")) {
                                    // The banner is destroyed at once, and the stored 1 makes
                                    // getRemovedAdsFlag report the purchase from then on.
                                    destroyAdView();
                                    prefsEditor.putInt("reklamlari_kaldir", 1);
                                    msgToast = Toast.makeText(getApplicationContext(),
                                            getString(R.string.mtn_reklam_kaldir_tesekkur), Toast
                                                    .LENGTH_LONG);
                                    msgToast.show();
                                }
                                break;
                            case 977208875:
                                if (purchaseName.equals("kahve_ismarla")) {
                                    prefsEditor.putInt("kahve_ismarla", 1);
                                    msgToast = Toast.makeText(getApplicationContext(),
                                            getString(R.string.mtn_odeme_tesekkur), Toast
                                                    .LENGTH_LONG);
                                    msgToast.show();
                                }
                                break;
                        }
                        prefsEditor.commit();
                    }
                }
                break;
            case 3:
                // A setting changed in Ayarlar. The weather reloads only if a previous place key
                // is stored, so a first run with no place does nothing.
                if (data != null) {
                    purchaseName = data.getStringExtra("birim_sonuc");
                    if (purchaseName != null && !purchaseName.isEmpty()) {
                        prefs = getPreferences(Context.MODE_PRIVATE);
                        String lastZmw = prefs.getString(getString(R.string.son_yer_zmw), "");
                        if (lastZmw != null && !lastZmw.isEmpty()) {
                            refreshAll(true, false);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back works in order: close the drawer, then return to the current-weather page, then
        // exit. Users who removed ads skip the exit dialog.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT);
        } else if (viewPager != null && viewPager.getCurrentItem() != UvIndex.CURRENT_PAGE) {
            viewPager.setCurrentItem(UvIndex.CURRENT_PAGE);
            radarFragment.stopAnimation();
        } else {
            if (getRemovedAdsFlag("reklamlari_kaldir") > 0) {
                finishAndUpdateWidgets();
            } else {
                showExitDialog();
            }
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters below: the fragments must exist before setupPager, database before
        // LocationsLoadTask uses it in the background, and launchCount before shouldShowAds is
        // first called.
        setContentView(R.layout.activity_main);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager
                .LayoutParams.FLAG_FULLSCREEN);
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        initBitmapCache();
        adRemovalChecker = new BillingManager(this);
        bottomNavigation = findViewById(R.id.bottom_navigation);
        bottomNavigation.setOnNavigationItemSelectedListener(this.navItemListener);
        todayFragment = new CurrentWeatherFragment();
        radarFragment = new RadarFragment();
        dailyFragment = new DailyForecastFragment();
        hourlyFragment = new HourlyForecastFragment();
        weatherIcons = new WeatherIconCatalog();
        // Fetches ad unit ids in the background. The values it stores are read on a later run,
        // because this method reads the preferences before the task finishes.
        new AdConfigTask().execute();
        database = new CityStore(getApplicationContext());
        new LocationsLoadTask().execute();
        resources = getResources();
        launchCount = prefs.getInt(getString(R.string.cikis_oy_ver_cikis_sayi), 0);
        AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent alarmIntent = new Intent(this, NotifBarAlarmBroadcastReceiver.class);
        PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(this, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        viewPager = findViewById(R.id.viewpager1);
        // A limit of 4 covers all four pages, so none of them is destroyed when the user moves
        // away.
        viewPager.setOffscreenPageLimit(4);
        setupPager(viewPager);
        // Start of the startup chain that ends in FavoritesSyncTask.
        new DatabaseInitTask().execute();
        Toolbar toolbar = findViewById(R.id.toolbar2);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        drawerLayout = findViewById(R.id.drawerLayout);
        navigationView = findViewById(R.id.shitstuff);
        if (navigationView != null && navigationView.getHeaderCount() > 0) {
            headerView = navigationView.getHeaderView(0);

            if (headerView != null) {
                headerImage = headerView.findViewById(R.id.drawer_header_current_weather_image);
                headerTemperature = headerView.findViewById(R.id.drawe_head_sicaklik_text);
                headerDate = headerView.findViewById(R.id.drawe_head_zaman_text);
                headerDescription = headerView.findViewById(R.id.drawe_head_hava_durum_text);
                headerDegree = headerView.findViewById(R.id.drawe_head_derece_text);
            }
        }
        // Returning false leaves drawer items unchecked after a tap. The location item reaches
        // fetchLocationWeather directly only when permission is already granted.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.nav_item_konumum) {
                    drawerLayout.closeDrawers();
                    boolean locPermitted = checkLocationPermission(true);
                    if (locPermitted) fetchLocationWeather();
                } else if (menuItem.getItemId() == R.id.nav_item_cikis) {
                    showExitDialog();
                } else if (menuItem.getItemId() == R.id.nav_item_reklam_bilgi) {
                    new AlertDialog.Builder(MainActivity.this).setMessage(getString(R.string.mtn_actvty_main_reklam_bilgilendirme)).setCancelable(false).setPositiveButton(getString(R.string.mtn_tamam), null).show();
                } else if (menuItem.getItemId() == R.id.nav_item_hakkinda) {
                    drawerLayout.closeDrawers();
                    Intent intent = new Intent(MainActivity.this, Hakkinda.class);
                    startActivityForResult(intent, 1);
                } else if (menuItem.getItemId() == R.id.nav_item_ayarlar) {
                    drawerLayout.closeDrawers();
                    Intent intent = new Intent(MainActivity.this, Ayarlar.class);
                    startActivityForResult(intent, 3);
                } else if (menuItem.getItemId() == R.id.nav_item_paylas) {
                    drawerLayout.closeDrawers();
                    final ShareCompat.IntentBuilder intentBuilder = ShareCompat.IntentBuilder.from(MainActivity.this);
                    intentBuilder.setType("text/plain");
                    intentBuilder.setChooserTitle(getString(R.string.uygulama_paylas_baslik));
                    intentBuilder.setSubject(MainActivity.this.getString(R.string.uygulama_paylas_konu));
                    final String paylasText = MainActivity.this.getString(R.string.uygulama_paylas_mesaj);
                    // The shared text ends with the app's store link, built from the package name.
                    intentBuilder.setText(paylasText + "\nhttp://play.google.com/store/apps/details?id=" + getPackageName());
                    intentBuilder.startChooser();
                } else if (menuItem.getItemId() == R.id.nav_item_reklamlari_kaldir) {
                    drawerLayout.closeDrawers();
                    Intent intent = new Intent(MainActivity.this, Odemeler.class);
                    startActivityForResult(intent, 2);
                }
                return false;
            }
        });
        // Same view as the support action bar. Its insets are zeroed so the drawer toggle sits at
        // the edge.
        Toolbar toolbar2 = findViewById(R.id.toolbar2);
        toolbar2.setContentInsetStartWithNavigation(0);
        toolbar2.setContentInsetsAbsolute(0, 0);
        toolbar2.setContentInsetsRelative(0, 0);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar2, R.string.app_name, R.string.app_name);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        String lastKnownCity = prefs.getString(getString(R.string.son_yer), "");
        String lastZmw = prefs.getString(getString(R.string.son_yer_zmw), "");
        boolean konumdanOku = prefs.getBoolean(getString(R.string.konumdan_oku), false);
        // The location-tracking setting comes from the Ayarlar preferences, defaulting to true.
        // konumdanOku comes from this activity's own preferences.
        boolean ayarKonumTakip = getSharedPreferences(Ayarlar.getPrefsName(), MODE_PRIVATE).getBoolean(getString(R.string.ayarlar_konum_takip), true);
        backgroundImage = findViewById(R.id.arkaplan_resim);
        autoCompleteTask = new AutoCompleteSearchTask();
        importantDaysTask = new FavoritesSyncTask();
        keyListTask = new CityListTask();
        fetchButton = findViewById(R.id.getir_btn);
        Bitmap normalBtnImage = BitmapUtils.decodeSampledBitmap(getResources(), R.mipmap.a_ok, 75, 75);
        fetchButton.setImageBitmap(normalBtnImage);
        searchProgress = findViewById(R.id.auto_complete_text_prog_bar);
        searchInput = findViewById(R.id.oto_tamamla_text);
        searchAdapter = new PlaceAdapter(this);
        loadingProgress = findViewById(R.id.yukleniyor_progress);
        clearButton = findViewById(R.id.oto_tamamla_sil_image);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(searchInput.getText())) {
                    searchInput.setText(null);
                    searchInput.requestFocus();
                    searchInput.setFocusableInTouchMode(true);
                    try {
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
                        autoSearchEnabled = false;
                    } catch (Exception err) {
                        err.printStackTrace();
                    }
                }
            }
        });
        // Keeps the bottom menu's checked item in line with swipes.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            private MenuItem prevMenuItem;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int pageIndex) {
                // The first time, item 0 is unchecked before the selected page's item is checked.
                if (prevMenuItem != null) {
                    prevMenuItem.setChecked(true);
                } else {
                    bottomNavigation.getMenu().getItem(0).setChecked(false);
                }
                bottomNavigation.getMenu().getItem(pageIndex).setChecked(true);
                prevMenuItem = bottomNavigation.getMenu().getItem(pageIndex);
                // Paging is disabled while the radar page is shown and enabled on every other
                // page.
                if (pageIndex == UvIndex.RADAR_PAGE) {
                    viewPager.setPagingEnabled(false);
                } else {
                    viewPager.setPagingEnabled(true);
                }
            }
        });

        // The display name is preferred, and the stored key is used when there is no name.
        final String loadKey = (lastKnownCity == null || lastKnownCity.isEmpty()) ? lastZmw : lastKnownCity;
        boolean noSavedPlace = (loadKey == null || loadKey.isEmpty());
        // The prompt applies only when no place is saved and either tracking plus
        // read-from-location are both set or a location provider is on. With no saved place, GPS
        // on and permission missing, showLocationPrompt becomes true; with permission already
        // granted it stays false.
        boolean offerLocation = noSavedPlace && ((ayarKonumTakip && konumdanOku) || isLocationEnabled());
        boolean permissionGranted = offerLocation && checkLocationPermission(false);
        showLocationPrompt = offerLocation && !permissionGranted;
        searchInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // Any pending suggestion search is cancelled so its results cannot replace the
                // list after a pick.
                autoCompleteTask.cancel(true);
                Place place = (Place) parent.getItemAtPosition(pos);
                if (place != null) {
                    // The first parameter is the place's location id, which CitySelectTask
                    // geocodes. The second is the address shown as the city name.
                    new CitySelectTask().execute(place.getLocationId(), place.formatAddress());
                }
            }
        });
        searchInput.setSelectAllOnFocus(true);
        fetchButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Dims the button while pressed. Returning false lets the click handler still run.
                if (v == fetchButton) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN)
                        fetchButton.setAlpha(0.5f);
                    else fetchButton.setAlpha(1f);
                    return false;
                }
                return true;
            }
        });


        // Built only when ads apply at creation time. Otherwise the field stays null, which
        // showInterstitialIfReady and the exit dialog check for.
        if (shouldShowAds()) {
            String interstitialId = prefs.getString(getString(R.string.reklam_gecis), getString(R.string.gecis_reklam_unit_id));
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(interstitialId);
            // onAdClosed() finishes the activity. It is the path showInterstitialIfReady relies on after
            // the ad has been shown.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    finishAndUpdateWidgets();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                }

                @Override
                public void onAdLeftApplication() {
                }

                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdOpened() {
                }
            });
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
        // Threshold 99 keeps the restored text from opening suggestions, and the listener is
        // attached only after this setText.
        searchInput.setThreshold(99);
        searchInput.setText(loadKey);
        if (!TextUtils.isEmpty(searchInput.getText())) {
            clearButton.setVisibility(View.VISIBLE);
        }
        searchInput.setSelection(0, 0);
        searchInput.addTextChangedListener(new TextWatcher() {
            private AutoCompleteSearchTask autoCompleteTask = new AutoCompleteSearchTask();

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Debounce: each change in the 3 to 16 character range drops the pending message
                // and schedules a new one 200 ms later. Typing "Ank" then "Anka" within 200 ms
                // gives one search for "Anka". searchHandler is assigned further down in onCreate,
                // before any user typing can arrive.
                if (searchInput.length() >= 3 && searchInput.length() <= 16) {
                    searchHandler.removeMessages(100);
                    searchHandler.sendEmptyMessageDelayed(100, 200);
                }
                searchInput.isPerformingCompletion();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Two characters or fewer clear the old suggestions, so stale results do not stay
                // under a short query.
                if (s.length() <= 2) {
                    clearSearchCache();
                }
                if (s.length() == 0 && TextUtils.isEmpty(searchInput.getText())) {
                    clearButton.setVisibility(View.GONE);
                }
            }
        });
        searchInput.setThreshold(3);
        searchInput.setAdapter(searchAdapter);
        // Posted so it runs after the first layout and closes any dropdown the restored text might
        // have opened.
        searchInput.post(new Runnable() {
            @Override
            public void run() {
                searchInput.dismissDropDown();
            }
        });
        // Message 100 is the debounced search. A finished task is replaced, a pending one is
        // executed, and a running one makes the keystroke's search be dropped.
        searchHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 100:
                        if (!TextUtils.isEmpty(searchInput.getText())) {
                            String search = searchInput.getText().toString().trim();
                            if (autoCompleteTask.getStatus() == AsyncTask.Status.FINISHED) {
                                autoCompleteTask = new AutoCompleteSearchTask();
                            }
                            if (autoCompleteTask.getStatus() != AsyncTask.Status.RUNNING) {
                                autoCompleteTask.execute(search);
                                // The progress bar and clear button swap places while searching.
                                // AutoCompleteSearchTask swaps them back when done or cancelled.
                                searchProgress.setVisibility(View.VISIBLE);
                                clearButton.setVisibility(View.GONE);
                            }
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        String bannerUnitId = prefs.getString(getString(R.string.reklam_banner), getString(R
                .string.banner_ad_unit_id));
        String interstitialUnitId = prefs.getString(getString(R.string.reklam_gecis), getString(R
                .string.gecis_reklam_unit_id));
        // Two separate tasks initialize the ads SDK, one with the banner id and one with the
        // interstitial id. Each returns early when ads are removed.
        new AdsInitTask().execute(bannerUnitId);
        new AdsInitTask().execute(interstitialUnitId);
        // Posted so the bottom bar has been measured, since loadBannerAd and the ad listener use
        // its measured height.
        bottomNavigation.post(new Runnable() {
            @Override
            public void run() {
                // The banner starts at 2 launches, a lower threshold than the interstitial.
                // Without it, the drawer's ad-information item is removed.
                if (launchCount >= 2 && getRemovedAdsFlag("reklamlari_kaldir") <= 0) {
                    if (adView == null) loadBannerAd();
                } else {
                    LinearLayout.LayoutParams relParams = new LinearLayout.LayoutParams(new
                            ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    relParams.setMargins(0, 0, 0, 0);
                    relParams.setMargins(0, 0, 0, 5);
                    Menu navigationViewMenu = navigationView.getMenu();
                    if (navigationViewMenu != null) {
                        try {
                            navigationViewMenu.removeItem(R.id.nav_item_reklam_bilgi);
                        } catch (Exception err) {
                            err.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops an animation left by BackgroundImageTask before dropping the background.
        final Drawable drawable = backgroundImage.getBackground();
        if (drawable != null) ((AnimationDrawable) drawable).stop();
        backgroundImage.setBackground(null);
        if (backgroundAnimation != null) {
            if (backgroundAnimation.isRunning()) backgroundAnimation.stop();
            backgroundAnimation = null;
        }
        if (adView != null) {
            try {
                adView.destroy();
            } catch (Exception err) {
                err.printStackTrace();
            }
        }
        // Clears locationUpdatesActive, so nothing restarts after destroy.
        stopLocationUpdates();
        Runtime.getRuntime().gc();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        final Drawable drawable = backgroundImage.getBackground();
        if (drawable != null) ((AnimationDrawable) drawable).stop();
        backgroundImage.setBackground(null);
        if (backgroundAnimation != null) {
            backgroundAnimation.stop();
            backgroundAnimation = null;
        }
        Runtime.getRuntime().gc();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The banner is paused while the activity is in the background.
        if (adView != null) {
            try {
                adView.pause();
            } catch (Exception err) {
                err.printStackTrace();
            }
        }
        // The launch counter rises here, so it counts pauses.
        saveLaunchCount();
        // The flag outlives the pause, so onResume restarts a lookup that was still running.
        boolean lookupRunning = locationUpdatesActive;
        stopLocationUpdates();
        locationUpdatesActive = lookupRunning;
        if (radarFragment != null) radarFragment.stopAnimation();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[]
            grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 2 is the fine-location request made by checkLocationPermission.
        if (requestCode == 2) {
            if (grantResults.length >= 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                fetchLocationWeather();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            // Read fresh from preferences, not from launchCount, so it already includes this
            // session's pauses.
            int exitCount = prefs.getInt(getString(R.string.cikis_oy_ver_cikis_sayi), 0);
            if (exitCount >= 2) {
                try {
                    adView.resume();
                } catch (Exception err) {
                    err.printStackTrace();
                }
            }
        }
        // Restarts a lookup that onPause or onStop interrupted while keeping the flag set.
        if (locationUpdatesActive) {
            startLocationUpdates();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The animation is stopped but kept, unlike onDestroy and onLowMemory, which also release
        // it.
        if (backgroundAnimation != null) {
            if (backgroundAnimation.isRunning()) backgroundAnimation.stop();
        }
        if (adView != null) {
            try {
                adView.pause();
            } catch (Exception err) {
                err.printStackTrace();
            }
        }
        // Same save-stop-restore as onPause, so onResume can restart the updates.
        boolean lookupRunning = locationUpdatesActive;
        stopLocationUpdates();
        locationUpdatesActive = lookupRunning;
        Runtime.getRuntime().gc();
    }

    public void loadBannerAd() {
        // The unit id comes from AdConfigTask's stored value when present, else the bundled
        // resource.
        SharedPreferences sharedPrefs = getPreferences(MODE_PRIVATE);
        String bannerUnitId = sharedPrefs.getString(getString(R.string.reklam_banner), getString(R
                .string.banner_ad_unit_id));
        adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(bannerUnitId);
        adView.setAdListener(new CustomAdListener());
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addTestDevice("3ECB8B947BAFB237BD4B8A8888A7763B").build();
        // The load is skipped only when both size and unit id are null.
        if (adView.getAdSize() != null || adView.getAdUnitId() != null) {
            adView.loadAd(adRequest);
        }
        RelativeLayout adHolder = findViewById(R.id.ad_holder);
        adHolder.addView(adView);
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(RelativeLayout
                .LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The holder sits at the bottom, 4 px above the navigation bar. This uses the measured
        // height, so it must run after layout, as the posted call in onCreate does.
        params.setMargins(0, 0, 0, bottomNavigation.getMeasuredHeight() + 4);
        params.gravity = Gravity.BOTTOM;
        adHolder.setLayoutParams(params);
    }

    /**
     * Every exit path here refreshes all widget types and, unless turned off in settings (default
     * on), the notification bar before finishing. The weather task is cancelled so it does not
     * call back into a finished activity.
     */
    public void finishAndUpdateWidgets() {
        Widget4x3 widget4x3 = new Widget4x3();
        widget4x3.refreshWidgets(getApplicationContext());
        final WidgetHavaTahmini widgetHavaTahmini = new WidgetHavaTahmini();
        widgetHavaTahmini.refreshAll(getApplicationContext());
        final HavaWidget havaWidget = new HavaWidget();
        havaWidget.refreshAllWidgets(getApplicationContext());
        try {
            SharedPreferences ayarlar = getSharedPreferences("Ayarlar",
                    Context.MODE_PRIVATE);
            if (ayarlar.getBoolean("ayar_bildirim_cubugu", true)) {
                NotifBarAlarmBroadcastReceiver.updateNotification(getApplicationContext(), false);
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
        if (todayFragment != null) todayFragment.cancelWeatherTask();
        finish();
    }

    protected void fetchLocationWeather() {
        // A stored record found with 5 is used directly, with no device lookup. Otherwise the
        // settings check and live lookup start.
        TemperatureRecord lastDbLoc = database.getRecentLocation(5);
        if (lastDbLoc != null) {
            String nameString = lastDbLoc.getPlaceName();
            String loadDetails = lastDbLoc.getLatitude() + "," + lastDbLoc.getLongitude();
            setSearchText(nameString);
            searchInput.setSelection(0, 0);
            // Without a connection the name is still placed in the search box, but no load starts.
            if (isNetworkAvailable()) {
                if (todayFragment != null)
                    todayFragment.loadWeather(nameString, loadDetails, true, nameString);
            } else
                Toast.makeText(getApplicationContext(), getString(R.string
                        .mtn_actvty_main_konum_internet_yok), Toast.LENGTH_LONG).show();
        } else {
            try {
                // May prompt the user to install or update the services. A failure is only logged
                // and the lookup goes on.
                GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(this);
            } catch (Exception err) {
                err.printStackTrace();
            }
            locationRequest = LocationRequest.create();
            // One high-accuracy update is requested. The same request object is later used by
            // startLocationUpdates and in the settings check.
            locationRequest.setNumUpdates(1);
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            LocationSettingsRequest.Builder settingsBuilder = new LocationSettingsRequest.Builder();
            settingsBuilder.addLocationRequest(locationRequest);
            Task<LocationSettingsResponse> task = LocationServices.getSettingsClient(this).checkLocationSettings(settingsBuilder.build());
            task.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
                @Override
                public void onSuccess(LocationSettingsResponse response) {
                    try {
                        startLocationUpdates();
                        // The timer and the waiting dialog start with the updates. The dialog's
                        // task is executed later by whichever source supplies the location.
                        locationTimer.start();
                        locationLookupTask = new LocationLookupTask();
                        locationLookupTask.dialog.setTitle(getString(R.string
                                .mtn_actvty_main_konum_bekleyiniz));
                        locationLookupTask.dialog.setMessage("\n" + getString(R.string
                                .mtn_actvty_main_konum_aliniyor));
                        locationLookupTask.dialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            task.addOnFailureListener(this, new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    // Only resolvable failures are handled. They open the system settings dialog,
                    // whose answer returns in onActivityResult with request code 0. Other failures
                    // end the lookup silently.
                    if (e instanceof ResolvableApiException) {
                        try {
                            ResolvableApiException resolvable = (ResolvableApiException) e;
                            resolvable.startResolutionForResult(MainActivity.this, 0);
                            Toast.makeText(getApplicationContext(), getStringSafe(R.string
                                    .mtn_main_konum_izin_veriniz), Toast.LENGTH_LONG)
                                    .show();
                        } catch (IntentSender.SendIntentException e1) {
                            // Ignore the error.
                        }
                    }
                }
            });
        }
    }

    /**
     * True when either GPS or network location is on. An exception while querying a provider
     * counts as off.
     */
    public boolean isLocationEnabled() {
        LocationManager locationManager = (LocationManager) getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;
        try {
            gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        try {
            network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }
        return (gps_enabled || network_enabled);
    }

    public void hideKeyboard() {
        // Without a focused view there is no window token, so nothing happens.
        View currentFocus = getCurrentFocus();
        if (currentFocus != null) {
            try {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager
                        .HIDE_NOT_ALWAYS);
            } catch (Exception err) {
                err.printStackTrace();
            }
        }
    }

    public void toggleKeyboard() {
        View currentFocus = getCurrentFocus();
        if (currentFocus != null) {
            try {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context
                        .INPUT_METHOD_SERVICE);
                // Toggles, so a keyboard that is already open is closed.
                imm.toggleSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager
                        .SHOW_IMPLICIT, 0);
            } catch (Exception err) {
                err.printStackTrace();
            }
        }
    }

    public void cancelTimer() {
        // Also resets the tick count, so the next timer start counts from zero.
        if (locationTimer != null) locationTimer.cancel();
        secondsElapsed = 0;
    }

    public void cancelSearch() {
        if (autoCompleteTask != null) autoCompleteTask.cancel(true);
    }

    /**
     * Empties the suggestion list and refreshes the dropdown.
     */
    public void clearSearchCache() {
        if (searchAdapter != null) {
            searchAdapter.clearPlaces();
            searchAdapter.notifyDataSetChanged();
        }
    }

    public void clearSearchFocus() {
        searchInput.clearFocus();
    }

    public String getSearchText() {
        // Trimmed, and empty before the view is bound.
        return (searchInput != null) ? searchInput.getText().toString().trim() : "";
    }

    /**
     * The page order is the insertion order of addFragment.
     */
    class WeatherPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> fragTitles = new ArrayList<>();

        public WeatherPagerAdapter(FragmentManager manager, int behavior) {
            super(manager, behavior);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the stored instance, so the pager never creates its own fragment copies.
            return this.fragments.get(position);
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }

        public void addFragment(Fragment fragment, String title) {
            this.fragments.add(fragment);
            this.fragTitles.add(title);
        }
    }

    /**
     * onAdLoaded() reserves room under the radar for the bottom navigation plus the banner, so the two do
     * not overlap.
     */
    private class CustomAdListener extends AdListener {
        @Override
        public void onAdLoaded() {
            if (radarFragment != null && bottomNavigation != null) {
                // Uses the measured height, so it is correct only once the bar has been laid out.
                int navHeight = bottomNavigation.getMeasuredHeight();
                int adHeight = AdSize.SMART_BANNER.getHeightInPixels(getApplicationContext());
                radarFragment.setBottomMargin(navHeight + adHeight);
            }
        }
    }

    /**
     * Resolves the animation drawable's identifier in the background and applies it on the main
     * thread, checking memory again because it may have dropped in the meantime.
     */
    private class BackgroundImageTask extends AsyncTask<String, Void, String> {
        int imgId;

        @Override
        protected String doInBackground(String... params) {
            imgId = getResources().getIdentifier(params[0], "drawable", getPackageName());
            Runtime.getRuntime().gc();
            return params[0];
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (hasEnoughMemory(600)) {
                backgroundImage.setBackgroundResource(imgId);
                // The cast expects the resource to be an animation drawable.
                backgroundAnimation = (AnimationDrawable) backgroundImage.getBackground();
                backgroundAnimation.start();
                // The static image is cleared so the animated background behind it shows.
                backgroundImage.setImageBitmap(null);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Fetches place suggestions for the search box off the main thread.
     */
    private class AutoCompleteSearchTask extends AsyncTask<String, Void, ArrayList<Place>> {
        AutoCompleteSearchTask() {
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected ArrayList<Place> doInBackground(String... strings) {
            // Also stored in the shared searchResults field, which stays null when no term is
            // passed.
            searchResults = null;
            if (strings != null && strings.length > 0) {
                String term = strings[0].trim();
                LocationSearchService searchEngine = new LocationSearchService(getApplicationContext());
                searchResults = searchEngine.fetchSuggestions(term);
            }
            return searchResults;
        }

        @Override
        protected void onPostExecute(ArrayList<Place> result) {
            // Skipped while the activity is finishing, so views are not touched during teardown.
            if (!isFinishing()) {
                searchAdapter.replacePlaces(result);
                searchAdapter.notifyDataSetChanged();
                searchProgress.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(searchInput.getText())) {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        protected void onCancelled() {
            if (!isFinishing()) {
                searchProgress.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(searchInput.getText())) {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Owns the waiting dialog. The dialog is shown before execute, which happens only once a
     * location is known.
     */
    private class LocationLookupTask extends AsyncTask<Void, String, Place2> {
        public ProgressDialog dialog;

        LocationLookupTask() {
            dialog = new ProgressDialog(MainActivity.this);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setCancelable(false);
            dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getString(R.string
                            .mtn_actvty_main_konum_iptal_et),
                    new DialogInterface.OnClickListener() {
                        // Cancel stops the timer and updates first, so no late fix can start the
                        // task after the user gave up.
                        public void onClick(DialogInterface dialog, int which) {
                            cancelTimer();
                            try {
                                stopLocationUpdates();
                                dialog.dismiss();
                            } catch (Exception err) {
                                err.printStackTrace();
                            }
                            if (locationLookupTask != null && AsyncTask.Status.RUNNING ==
                                    locationLookupTask.getStatus()) {
                                locationLookupTask.cancel(true);
                            }
                            Toast.makeText(getApplicationContext(), getString(R.string
                                    .mtn_actvty_main_konum_iptal_edildi),
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Place2 doInBackground(Void... voids) {
            // With no location, geocodedPlace is returned unchanged. It is null after an earlier
            // onPostExecute cleared it.
            if (currentLocation != null) {
                publishProgress(getString(R.string.mtn_actvty_main_konum_alidi_sorgulaniyor));
                geocodedPlace = Place2.reverseGeocode(String.valueOf
                        (currentLocation.getLatitude
                                ()), String.valueOf(currentLocation.getLongitude()),
                        getApplicationContext());
                // When reverse geocoding returns nothing or an unresolved place, the raw geocode
                // JSON is fetched and parsed as a second try.
                if (geocodedPlace == null || (geocodedPlace != null && !geocodedPlace.getResolved())) {
                    final String json = Place2.fetchGeocodeJson(String.valueOf
                            (currentLocation
                                    .getLatitude()), String.valueOf(currentLocation
                            .getLongitude()));
                    if (json != null && !json.isEmpty())
                        geocodedPlace = Place2.parseGeocodeJson(json);
                }
                // The coordinates are overwritten with the device fix, so weather loads for the
                // measured point rather than the geocoder's.
                if (geocodedPlace != null) {
                    geocodedPlace.setLatitude(currentLocation.getLatitude());
                    geocodedPlace.setLongitude(currentLocation.getLongitude());
                }
            }
            return geocodedPlace;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            dialog.setMessage(values[0]);
        }

        @Override
        protected void onPostExecute(Place2 place) {
            // The dialog closes before any branch, including the no-location toast.
            if (dialog.isShowing()) dialog.dismiss();
            if (currentLocation != null) {
                // A named place is saved to the database as a record with coordinates, accuracy
                // and the current time, and fetchLocationWeather can reuse it while it is recent
                // enough. The record is saved even when there is no network.
                if (place != null) {
                    TemperatureRecord newRecord = new TemperatureRecord();
                    newRecord.setLatitude(currentLocation.getLatitude());
                    newRecord.setLongitude(currentLocation.getLongitude());
                    newRecord.setAccuracy(currentLocation.getAccuracy());
                    newRecord.setPlaceName(Place2.formatAddress(place));
                    newRecord.setTimestamp(Calendar.getInstance().getTime());
                    String nameString = Place2.formatAddress(place);
                    setSearchText(nameString);
                    searchInput.setSelection(0, 0);
                    String loadDetails = place.getLatitude() + "," + place.getLongitude();
                    if (isNetworkAvailable()) {
                        if (todayFragment != null)
                            todayFragment.loadWeather(nameString, loadDetails, true,
                                    nameString);
                    } else
                        Toast.makeText(getApplicationContext(), getString(R.string
                                .mtn_actvty_main_int_yok_kontrol_ediniz), Toast.LENGTH_LONG).show();
                    database.insertLocation(newRecord);
                } else {
                    // Without a place, "latitude,longitude" serves as both the display name and
                    // the load details.
                    String nameString = currentLocation.getLatitude() + "," + currentLocation
                            .getLongitude();
                    setSearchText(nameString);
                    searchInput.setSelection(0, 0);
                    String loadDetails = nameString;
                    if (isNetworkAvailable()) {
                        if (todayFragment != null)
                            todayFragment.loadWeather(nameString, loadDetails, true, nameString);
                    } else
                        Toast.makeText(getApplicationContext(), getString(R.string
                                .mtn_actvty_main_int_yok_kontrol_ediniz), Toast.LENGTH_LONG).show();
                }
            } else
                Toast.makeText(getApplicationContext(), getString(R.string
                        .mtn_actvty_main_konum_bulunumadi_tekrar), Toast.LENGTH_SHORT).show();
            // Both are reset so the next lookup cannot reuse this fix or this place.
            geocodedPlace = null;
            currentLocation = null;
        }
    }

    /**
     * Replaces the stored key list with the downloaded one when the download is non-empty, using
     * ids from 1, so three keys get ids 1, 2 and 3. Otherwise DarkSkyClient gets the stored keys.
     */
    private class CityListTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... arg0) {
            List<String> keyList = KeyListFetcher.loadKeyList();
            if (keyList != null && keyList.size() > 0) {
                DarkSkyClient.setKeys(keyList);
                database.clearDarkskyKeys();
                for (int i = 0; i < keyList.size(); i++) {
                    database.insertDarkskyKey(i + 1, keyList.get(i), null);
                }
            } else
                DarkSkyClient.setKeys(database.getDarkskyKeys());
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Next link of the startup chain. Not RUNNING also covers FINISHED, where execute
            // would throw.
            if (importantDaysTask.getStatus() != AsyncTask.Status.RUNNING) {
                importantDaysTask.execute();
            }
        }
    }

    /**
     * Fetches the ad unit ids only while ads are not removed. Entries with reklamId "gecis" become
     * the interstitial id and "banner" the banner id, and any other id is ignored.
     */
    private class AdConfigTask extends AsyncTask<Void, Void, List<AdKey>> {
        @Override
        protected List<AdKey> doInBackground(Void... unused) {
            List<AdKey> result = null;
            if (getRemovedAdsFlag("reklamlari_kaldir") <= 0) {
                result = AdKey.loadAdKeys();
            }
            return result;
        }

        @Override
        protected void onPostExecute(List<AdKey> list) {
            if (list != null && list.size() > 0) {
                SharedPreferences preferences = getPreferences(MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                for (byte i = 0; i < list.size(); i++) {
                    if (list.get(i) != null) {
                        final String reklamId = list.get(i).getReklamId();
                        if (reklamId != null && !reklamId.isEmpty()) {
                            String reklamKey = null;
                            switch (reklamId) {
                                case "gecis":
                                    // Only a non-empty decrypted value is stored, so a failed
                                    // decrypt keeps the previous id.
                                    reklamKey = DesCrypto.decrypt(list.get(i).getReklamKey());
                                    if (reklamKey != null && !reklamKey.isEmpty()) {
                                        editor.putString(getString(R.string.reklam_gecis),
                                                reklamKey);
                                        editor.commit();
                                    }
                                    break;
                                case "banner":
                                    reklamKey = DesCrypto.decrypt(list.get(i).getReklamKey());
                                    if (reklamKey != null && !reklamKey.isEmpty()) {
                                        editor.putString(getString(R.string.reklam_banner),
                                                reklamKey);
                                        editor.commit();
                                    }
                                    break;
                            }
                        }
                    }
                }
            }
        }
    }

    private class DatabaseInitTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... arg0) {
            // database is already set by onCreate, so this creates one only when it is missing.
            if (database == null) database = new CityStore(getApplicationContext());
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Continues the startup chain with the update check.
            new UpdateCheckTask().execute("");
        }
    }

    /**
     * The first parameter is geocoded. The second, when present, is the city name shown with the
     * result.
     */
    private class CitySelectTask extends AsyncTask<String, CityData, CityData> {
        @Override
        protected CityData doInBackground(String... params) {
            CityData data = null;
            if (params != null && params.length > 0) {
                final String userInput = params[0];
                if (userInput != null) {
                    LocationSearchService searchService = new LocationSearchService(getApplicationContext());
                    // The first parameter is geocoded, and the second, when given, becomes the
                    // city name.
                    data = searchService.geocode(userInput);
                    if (data != null && params.length > 1) data.setCityName(params[1]);
                }
            }
            return data;
        }

        @Override
        protected void onPostExecute(CityData data) {
            if (data != null) {
                String cityName = data.getCityName();
                // Weather loads with "latitude,longitude" as details. hideKeyboard runs only after a
                // successful geocode.
                String cityDetails = data.getLatitude() + "," + data.getLongitude();
                if (cityDetails != null && !cityDetails.isEmpty()) {
                    if (todayFragment != null)
                        todayFragment.loadWeather(cityName, cityDetails, false, null);
                    // Reached only when the geocode gave a result.
                    hideKeyboard();
                }
            }
        }


    }

    private class AdsInitTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... keys) {
            // Returns at once when ads are removed, so the SDK is not initialized.
            if (getRemovedAdsFlag("reklamlari_kaldir") > 0) {
                return null;
            }
            if (keys != null && keys.length > 0)
                MobileAds.initialize(getApplicationContext(), keys[0]);
            return null;
        }
    }

    /**
     * Checks for a newer version. Both its outcomes except accepting the update continue the
     * startup chain with keyListTask.
     */
    private class UpdateCheckTask extends AsyncTask<String, Boolean, Boolean> {
        String latestNotes = null;

        @Override
        protected Boolean doInBackground(String... arg0) {
            boolean updateAvailable = false;
            // Offline counts as no update, and the chain goes on.
            if (isNetworkAvailable()) {
                NotificationSettings versionInfo = UpdateChecker.getUpdateInfo();
                // A server version code above 15 means an update is available. The notes use "||"
                // as a line break.
                if (versionInfo != null && versionInfo.getVersionCode() > 15) {
                    updateAvailable = true;
                    latestNotes = versionInfo.getDescription();
                }
            }
            return updateAvailable;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (!isFinishing()) {
                if (result) {
                    String updateMessage = getString(R.string
                            .mtn_actvty_main_uygulama_guncel_degil);
                    if (latestNotes != null && !latestNotes.isEmpty()) {
                        // Release notes use "||" as a line break, so "a||b" shows as two lines.
                        updateMessage += "\n\n" + getString(R.string
                                .mtn_actvty_main_yeni_versiyonda) + ":\n" + latestNotes.replace
                                ("||","\n");
                    }
                    new AlertDialog.Builder(MainActivity.this).setMessage(updateMessage)
                            .setCancelable(false).setPositiveButton(getString(R.string
                                    .mtn_actvty_main_guncelle),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    final String packageName = getPackageName();
                                    try {
                                        startActivity(new Intent(Intent.ACTION_VIEW,
                                                Uri.parse("market://details?id=" + packageName)));
                                    } catch (ActivityNotFoundException err) {
                                        try {
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                                    .parse("https://play.google" +
                                                            ".com/store/apps/details?id=" + packageName)));
                                        } catch (Exception err2) {
                                            err2.printStackTrace();
                                        }
                                    }
                                    // Accepting the update finishes the activity after opening the
                                    // store, without running keyListTask.
                                    if (todayFragment != null) todayFragment.cancelWeatherTask();
                                    finish();
                                }
                            }).setTitle(getString(R.string.mtn_actvty_main_guncelleme_var))
                            .setNegativeButton(getString(R.string
                                    .mtn_actvty_main_simdi_degil), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (keyListTask.getStatus() == AsyncTask.Status.FINISHED
                                    || keyListTask.getStatus() == AsyncTask.Status.PENDING) {
                                keyListTask.execute("");
                            }
                        }
                    }).show();
                } else {
                    // Checking the status guards against executing a task that is still running.
                    if (keyListTask.getStatus() == AsyncTask.Status.FINISHED
                            || keyListTask.getStatus() == AsyncTask.Status.PENDING) {
                        keyListTask.execute("");
                    }
                }
            }
        }
    }

    /**
     * Replaces the stored keys only when the download is non-empty. A failed download keeps the
     * old ones.
     */
    private class LocationsLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... arg0) {
            List<HereApiKey> hereApiKeys = HereApiKey.fetchKeys();
            if (hereApiKeys != null && hereApiKeys.size() > 0) {
                database.clearHereKeys();
                for (int i = 0; i < hereApiKeys.size(); i++) {
                    database.insertHereKey(hereApiKeys.get(i));
                }
            }
            return null;
        }
    }

    /**
     * Two-way sync keyed by getName(): downloaded entries missing locally are inserted, and
     * local entries missing from the download are deleted. A null download counts as empty, so
     * every saved entry is deleted.
     */
    private class FavoritesSyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... arg0) {
            List<DayForecast> downloadedDays = HolidayFetcher.fetchHolidays();
            final List<DayForecast> savedDays = database.getAllImportantDays();
            boolean matchFound = false;

            // Each comparison is by name, pair by pair. Downloaded {A, B} against saved {B, C}
            // inserts A and, in the loop below, deletes C.
            if (downloadedDays != null) {
                for (int i = 0; i < downloadedDays.size(); i++) {
                    matchFound = false;
                    if (savedDays != null) {
                        for (int j = 0; j < savedDays.size(); j++) {
                            if (downloadedDays.get(i).getName().equals(savedDays.get(j)
                                    .getName())) {
                                matchFound = true;
                                break;
                            }
                        }
                    }
                    if (!matchFound) {
                        database.insertImportantDay(downloadedDays.get(i));
                    }
                }
            }
            if (savedDays != null) {
                for (int i = 0; i < savedDays.size(); i++) {
                    matchFound = false;
                    if (downloadedDays != null) {
                        for (int j = 0; j < downloadedDays.size(); j++) {
                            if (savedDays.get(i).getName().equals(downloadedDays.get(j)
                                    .getName())) {
                                matchFound = true;
                                break;
                            }
                        }
                    }
                    if (!matchFound) {
                        database.deleteImportantDay(savedDays.get(i).getName());
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Entries with no message, or with getVersionCode() other than 15 or 0, are skipped.
            List<DayForecast> daysToShow = database.getImportantDaysToShow();
            Calendar cal = Calendar.getInstance();
            if (daysToShow != null) {
                for (int i = 0; i < daysToShow.size(); i++) {
                    final DayForecast day = daysToShow.get(i);
                    if (day != null && day.getMessage() != null && !day
                            .getMessage().isEmpty() && (day.getVersionCode() == 15
                            || day.getVersionCode() == 0)) {
                        Calendar triggerStart = Calendar.getInstance();
                        Calendar triggerEnd = Calendar.getInstance();
                        if (day.getStartDate() != null) {
                            triggerStart.setTime(day.getStartDate());
                            triggerEnd.setTime(day.getEndDate());
                            // When isDateRestricted() is true, today must lie within the start and
                            // end days, compared as year and day of year together. When it is
                            // false, the date window is ignored.
                            if ((((cal.get(Calendar.YEAR) * 1000 + cal.get(Calendar.DAY_OF_YEAR) >=
                                    triggerStart.get(Calendar.YEAR) * 1000 + triggerStart.get(Calendar
                                    .DAY_OF_YEAR)) && (cal.get(Calendar.YEAR) * 1000 + cal.get(Calendar
                                    .DAY_OF_YEAR) <= triggerEnd.get(Calendar.YEAR) * 1000 + triggerEnd.get
                                    (Calendar.DAY_OF_YEAR))

                            ) && day.isDateRestricted() || !day.isDateRestricted())) {

                                // The message is shown only while getMaxShowCount() exceeds
                                // getShowCount(). OK calls incrementShowCount for the entry.
                                if (day.getMaxShowCount() > day.getShowCount()) {
                                    View layout = getLayoutInflater().inflate(R.layout
                                            .mesaj_resim, null);
                                    ImageView resim = layout.findViewById(R.id
                                            .acislis_mesaj_resim);
                                    TextView mesaj = layout.findViewById(R.id.acilis_mesaj_text);
                                    // The image is found by the entry's drawable name in this
                                    // app's package.
                                    resim.setImageBitmap(BitmapFactory.decodeResource
                                            (getResources(), layout.getResources()
                                                    .getIdentifier(day
                                                                    .getImageId(),
                                                            "drawable", getApplicationContext()
                                                                    .getPackageName())));
                                    // The message uses "||" as a line break, like the update
                                    // notes.
                                    mesaj.setText(day.getMessage().replace("||", "\n"));
                                    if (!isFinishing()) {
                                        new AlertDialog.Builder(MainActivity.this).
                                                setCancelable(false).setPositiveButton(getString(R.string.mtn_tamam), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                // Only OK raises the show count. The dialog cannot
                                                // be cancelled, so each shown message is counted
                                                // once.
                                                database.incrementShowCount(day.getName());
                                            }
                                        }).setTitle(day.getShortMessage()).setView(layout).show();
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Shown at most once per onCreate, because the flag is cleared before the dialog is
            // built.
            if (showLocationPrompt) {
                showLocationPrompt = false;
                if (!isFinishing()) {
                    new AlertDialog.Builder(MainActivity.this).setMessage(getString(R.string
                            .mtn_main_acilis_konum_yukle_sor_mesaj)).setCancelable(false).
                            setPositiveButton(R.string.evet, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // If permission is missing, checkLocationPermission requests
                                    // it, and its grant leads to fetchLocationWeather through
                                    // onRequestPermissionsResult.
                                    boolean permitted = checkLocationPermission(true);
                                    if (permitted) fetchLocationWeather();
                                    else {
                                        Toast.makeText(getApplicationContext(), getString(R.string
                                                .mtn_main_acilis_konum_yukle_sor_izin_onay),
                                                Toast.LENGTH_LONG).show();
                                    }
                                }
                            }).setNegativeButton(R.string.hayir, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // No moves focus to the empty search box and opens the keyboard.
                            if (!searchInput.hasFocus() && searchInput.getText()
                                    .length() <= 0) {
                                searchInput.requestFocus();
                                toggleKeyboard();
                            }
                        }
                    }).setTitle(getStringSafe(R.string.mtn_main_acilis_konum_yukle_sor_mesaj_baslik)).show();
                }
            }
            // Opens the keyboard on the search box when nothing has been entered yet. The location
            // prompt, when shown, sits above it.
            if (!isFinishing() && !searchInput.hasFocus() && searchInput.getText().length() <=
                    0) {
                searchInput.requestFocus();
                toggleKeyboard();
            }
        }
    }
}
