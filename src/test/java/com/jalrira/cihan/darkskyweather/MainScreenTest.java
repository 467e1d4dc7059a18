/*
 * Drives the app under Robolectric from SplashActivity into MainActivity against StubServer and
 * checks what the main screen shows and stores. Each test starts the server before it runs. Most
 * tests call launch and then waitForStartup, so they begin only once the startup dialogs have
 * reached their last prompt. Dialogs, toasts, started activities and results are then read back or
 * handed in through Robolectric shadows. MainActivity.database and DarkSkyClient's keys are static
 * and are read directly. The helpers type, click, drawerItem and chooseUnit advance the main
 * looper so that posted work has run before the assertions.
 */
package com.jalrira.cihan.darkskyweather;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.StubServer;

import static android.os.Looper.getMainLooper;
import static com.jalrira.cihan.darkskyweather.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen as the app runs it: SplashActivity to MainActivity with the stand-in server,
 * the startup chain, city search, my location, the drawer and the exit rules.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * The keys the startup chain must hand to both DarkSkyClient and the database. They are
     * compared as whole lists with assertEquals, so both the values and their order must match.
     */
    private static final List<String> FORECAST_KEYS = Arrays.asList(
            "stubforecastkey00000000000000001", "stubforecastkey00000000000000002");
    /**
     * The Robolectric application, used for system services, preferences and resources across
     * every launch in a test.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Every test reaches the server during startup, so it is started before each one.
        StubServer.start(0);
    }

    /** Background work still running would post into the next test: it ends first. */
    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    @Test
    public void startupChainStoresForecastKeysAndShowsServerMessagesThenLocationPrompt() {
        DarkSkyClient.setKeys(null); // static: an earlier test's keys would hide a missing list
        MainActivity main = launch();
        // Key assertions are only valid after the chain has ended; before that the list may still
        // be unset.
        waitForStartup();
        assertEquals(FORECAST_KEYS, DarkSkyClient.getKeys());
        assertEquals(FORECAST_KEYS, MainActivity.database.getDarkskyKeys());
        // Only alert dialogs are listed, in the order shown: the welcome message comes first and
        // the location prompt ends the chain.
        List<String> titles = dialogTitles();
        assertEquals("Hoş geldiniz", titles.get(0));
        assertEquals(main.getString(R.string.mtn_main_acilis_konum_yukle_sor_mesaj_baslik), titles.get(titles.size() - 1));
        // Index 0 of all shown dialogs, not only alert dialogs, must be the welcome dialog, or its
        // custom text view is not found.
        TextView message = ShadowDialog.getShownDialogs().get(0).findViewById(R.id.acilis_mesaj_text);
        assertEquals("Hava durumunu takip ettiğiniz için teşekkürler.\nŞehrinizi arama kutusuna yazabilirsiniz.",
                message.getText().toString());
    }

    @Test
    public void newerServerVersionAsksToUpdateAndNotNowContinuesTheChain() {
        // Serving a newer version code stops the chain at the update dialog, before the keys are
        // fetched.
        StubServer.setVersionCode(16);
        MainActivity main = launch();
        waitFor("update dialog", () -> dialogTitles().contains(main.getString(R.string.mtn_actvty_main_guncelleme_var)));
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(update).getMessage().toString().endsWith("\n\nYeni sürümde:\nHata düzeltmeleri\nRadar sayfası yenilendi"));
        // Still null here, which proves the chain waits on the update dialog.
        assertNull(MainActivity.database.getDarkskyKeys());
        // Declining the update lets the chain go on to store the keys, and the activity stays
        // open.
        update.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitForStartup();
        assertEquals(FORECAST_KEYS, MainActivity.database.getDarkskyKeys());
        assertFalse(main.isFinishing());
    }

    @Test
    public void typingThreeLettersListsMatchingPlaces() {
        MainActivity main = launch();
        waitForStartup();
        AutoCompleteTextView search = main.findViewById(R.id.oto_tamamla_text);
        // Three letters start a search, and the server answers "kad" with exactly one place.
        type(search, "kad");
        waitFor("suggestions", () -> search.getAdapter().getCount() > 0);
        assertEquals(1, search.getAdapter().getCount());
        // The row comes from the field's own adapter, so this is the exact text the dropdown
        // shows, ordered from country down to the place.
        TextView row = (TextView) search.getAdapter().getView(0, null, null).findViewById(R.id.auto_complete_text_box);
        assertEquals("Türkiye, İstanbul, Kadıköy", row.getText().toString());
    }

    @Test
    public void pickingASuggestionLoadsItsWeatherAndStoresTheLastPlace() {
        MainActivity main = launch();
        waitForStartup();
        AutoCompleteTextView search = main.findViewById(R.id.oto_tamamla_text);
        type(search, "ist");
        waitFor("suggestions", () -> search.getAdapter().getCount() > 0);
        // Robolectric never marks the window visible to the app, so the field cannot open its
        // dropdown itself; it is opened here as on a device, and its first row is tapped.
        search.showDropDown();
        // mPopup is the field's internal ListPopupWindow, reached by reflection so that a row can
        // be tapped the way a finger would.
        ListView rows = ((ListPopupWindow) ReflectionHelpers.getField(search, "mPopup")).getListView();
        // Clicking row 0 picks the first suggestion; the field then shows its short name and the
        // weather loads.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        TextView temperature = main.findViewById(R.id.anlik_sicaklik_text);
        waitFor("weather", () -> temperature.length() > 0);
        assertEquals("İstanbul, Türkiye", search.getText().toString());
        // With no unit chosen the reading is in Fahrenheit, for example "54°F" or "-3°F"; the text
        // is also the failure message.
        assertTrue(temperature.getText().toString(), temperature.getText().toString().matches("-?\\d+°F"));
        assertTrue(((TextView) main.findViewById(R.id.text_son_durum)).length() > 0);
        // The last place is kept in the activity's own preferences: its name under son_yer and its
        // coordinates as "lat,lon" under son_yer_zmw.
        SharedPreferences prefs = main.getPreferences(Context.MODE_PRIVATE);
        assertEquals("İstanbul, Türkiye", prefs.getString(main.getString(R.string.son_yer), ""));
        assertEquals("41.0082,28.9784", prefs.getString(main.getString(R.string.son_yer_zmw), ""));
    }

    @Test
    public void myLocationReverseGeocodesTheFixLoadsItsWeatherAndStoresThePlace() {
        MainActivity main = launch();
        waitForStartup();
        // Granting before the tap skips the permission request, so the lookup starts at once and
        // shows its ProgressDialog.
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        drawerItem(main, R.id.nav_item_konumum);
        waitFor("waiting dialog", () -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog));
        // A fresh GPS fix stamped with the current time, pushed through the shadow LocationManager
        // once the screen is waiting.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.9830);
        fix.setLongitude(29.0260);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        TextView temperature = main.findViewById(R.id.anlik_sicaklik_text);
        waitFor("weather", () -> temperature.length() > 0);
        String place = "Moda, Kadıköy, İstanbul, Türkiye";
        assertEquals(place, ((TextView) main.findViewById(R.id.oto_tamamla_text)).getText().toString());
        // The reverse-geocoded place is also written to the database, not only shown and kept in
        // preferences.
        assertEquals(place, MainActivity.database.getRecentLocation(5).getPlaceName());
        assertEquals(place, main.getPreferences(Context.MODE_PRIVATE).getString(main.getString(R.string.son_yer), ""));
    }

    @Test
    public void myLocationAsksForPermissionFirstAndReusesAPlaceFoundInTheLastMinutes() {
        MainActivity main = launch();
        waitForStartup();
        // A place put into the database just before the tap is recent enough to be reused instead
        // of waiting for a new fix.
        TemperatureRecord earlier = new TemperatureRecord();
        earlier.setPlaceName("Çankaya, Ankara");
        earlier.setLatitude(39.9179);
        earlier.setLongitude(32.8627);
        MainActivity.database.insertLocation(earlier);
        drawerItem(main, R.id.nav_item_konumum);
        // Without the permission the tap only requests it; the grant is then fed back to
        // onRequestPermissionsResult as the system would.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        TextView temperature = main.findViewById(R.id.anlik_sicaklik_text);
        waitFor("weather", () -> temperature.length() > 0);
        assertEquals("Çankaya, Ankara", ((TextView) main.findViewById(R.id.oto_tamamla_text)).getText().toString());
        // No ProgressDialog was ever shown, so no fix was awaited.
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog));
    }

    @Test
    public void exitConfirmedFinishesAndRefreshesWidgetsAndNotification() {
        // Widget ids 1 to 3 are bound to the three providers in turn, so each provider's update
        // can be checked after exit.
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        Class<?>[] providers = {HavaWidget.class, WidgetHavaTahmini.class, Widget4x3.class};
        for (int i = 0; i < providers.length; i++) {
            widgets.bindAppWidgetId(i + 1, new ComponentName(context, providers[i]));
        }
        MainActivity main = launch();
        waitForStartup();
        // On the first page with the drawer closed, back asks to confirm the exit.
        main.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.uygulama_cikis_onay_baslik), shadowOf(exit).getTitle().toString());
        click(exit, DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
        for (int i = 0; i < providers.length; i++) {
            // Every bound id has a view after exit, which proves each provider was updated.
            assertNotNull(providers[i].getSimpleName(), widgets.getViewFor(i + 1));
        }
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted from background work, so it is polled for rather than checked
        // at once.
        waitFor("notification", () -> shadowOf(notifications).getAllNotifications().size() > 0);
    }

    @Test
    public void searchAsksFromThreeLettersAndShorteningDropsTheSuggestions() {
        MainActivity main = launch();
        waitForStartup();
        AutoCompleteTextView search = main.findViewById(R.id.oto_tamamla_text);
        type(search, "ka");
        // A full second passes, far more than the 200 ms typing delay, so two letters are shown to
        // send no search at all.
        TestSupport.settle(1000);
        assertEquals(0, search.getAdapter().getCount());
        type(search, "kad");
        waitFor("suggestions", () -> search.getAdapter().getCount() == 1);
        // Shortening to two letters empties the list at once, with no wait for the server.
        type(search, "ka");
        assertEquals(0, search.getAdapter().getCount());
    }

    @Test
    public void exitAsksForRatingAtTensThenForSupportAtEightsUntilAnswered() {
        // A count of 16 is a multiple of eight but not of ten, so exit asks for support; accepting
        // opens Odemeler for a result and keeps the app open.
        MainActivity donation = launchWithCount(16);
        donation.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(donation.getString(R.string.mtn_odeme_mesaj_baslik), shadowOf(dialog).getTitle().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Odemeler.class.getName(), shadowOf(donation).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertFalse(donation.isFinishing());

        MainActivity rating = launchWithCount(40);
        rating.onBackPressed();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(rating.getString(R.string.cikis_oy_sor_baslik), shadowOf(dialog).getTitle().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=" + context.getPackageName(), shadowOf(rating).getNextStartedActivity().getDataString());
        assertTrue(rating.isFinishing());

        // 50 is a multiple of ten, but the rating was answered just above, so exit only asks for
        // confirmation.
        MainActivity answered = launchWithCount(50);
        answered.onBackPressed();
        assertEquals(answered.getString(R.string.uygulama_cikis_onay_baslik),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void backKeyClosesTheDrawerThenReturnsToTheFirstPageThenAsksToExit() {
        MainActivity main = launch();
        waitForStartup();
        // The dialog count is taken now so that the back press on page 1 can be shown to open no
        // dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        DrawerLayout drawer = main.findViewById(R.id.drawerLayout);
        // Opened without animation, so the drawer is fully open at once.
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        main.onBackPressed();
        // Robolectric draws no frames: the drawer's closing slide is advanced here as frames would.
        for (int i = 0; i < 30; i++) {
            // 30 steps of 20 ms give the slide 600 ms of time, which is enough for it to finish.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_gunluk);
        CustomViewPager pager = main.findViewById(R.id.viewpager1);
        assertEquals(1, pager.getCurrentItem());
        // With the drawer closed and page 1 showing, back returns to page 0 instead of asking
        // anything.
        main.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        // Only on page 0 with the drawer closed does back ask to exit.
        main.onBackPressed();
        assertEquals(main.getString(R.string.uygulama_cikis_onay_baslik),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void aboutScreenResultClosesTheAppOnlyWhenItAsks() {
        MainActivity main = launch();
        waitForStartup();
        drawerItem(main, R.id.nav_item_hakkinda);
        Intent about = shadowOf(main).getNextStartedActivity();
        assertEquals(Hakkinda.class.getName(), about.getComponent().getClassName());
        // sonuc false leaves the app running; only true makes MainActivity finish.
        shadowOf(main).receiveResult(about, Activity.RESULT_OK, new Intent().putExtra("sonuc", false));
        assertFalse(main.isFinishing());
        // The item is tapped again because getNextStartedActivity removes each started intent from
        // the queue.
        drawerItem(main, R.id.nav_item_hakkinda);
        about = shadowOf(main).getNextStartedActivity();
        shadowOf(main).receiveResult(about, Activity.RESULT_OK, new Intent().putExtra("sonuc", true));
        assertTrue(main.isFinishing());
    }

    @Test
    public void settingsResultReloadsTheWeatherOnlyWithASavedPlace() {
        MainActivity main = launch();
        waitForStartup();
        // With no place saved, a settings result reloads nothing: no weather appears and no toast
        // asks for a city.
        chooseUnit(main, R.id.si_unit_radio);
        TestSupport.settle(1000);
        assertFalse(main.getString(R.string.mtn_actvty_main_sehir_seciniz).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((TextView) main.findViewById(R.id.anlik_sicaklik_text)).length());

        // The place is saved before a fresh launch, which loads its weather at startup in the SI
        // unit chosen above, hence °C.
        TestSupport.savePlace("Ankara, Türkiye", "39.9334,32.8597");
        MainActivity saved = launch();
        TextView temperature = saved.findViewById(R.id.anlik_sicaklik_text);
        waitFor("weather in Celsius", () -> temperature.getText().toString().endsWith("°C"));
        // Switching to US units through settings reloads the saved place's weather in Fahrenheit.
        chooseUnit(saved, R.id.usa_unit_radio);
        waitFor("weather in Fahrenheit", () -> temperature.getText().toString().endsWith("°F"));
    }

    @Test
    public void purchaseResultRemovesAdsAndBackThenExitsWithoutAsking() {
        // A count of 2 is a multiple of neither eight nor ten, so the exit would otherwise only
        // ask for confirmation.
        MainActivity main = launchWithCount(2);
        waitForStartup();
        // One ad view sits in the holder before the purchase.
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.ad_holder)).getChildCount());
        drawerItem(main, R.id.nav_item_reklamlari_kaldir);
        Intent purchase = shadowOf(main).getNextStartedActivity();
        assertEquals(Odemeler.class.getName(), purchase.getComponent().getClassName());
        // The purchase result is stored as 1 under reklamlari_kaldir in the app-wide preferences
        // and thanked with a toast.
        shadowOf(main).receiveResult(purchase, Activity.RESULT_OK, new Intent().putExtra("sonuc", "reklamlari_kaldir"));
        assertEquals(1, context.getSharedPreferences(WeatherApplication.getPrefsKey(), Context.MODE_PRIVATE)
                .getInt("reklamlari_kaldir", -1));
        assertEquals(main.getString(R.string.mtn_reklam_kaldir_tesekkur), ShadowToast.getTextOfLatestToast());
        int dialogs = ShadowDialog.getShownDialogs().size();
        // With the ads removed, back finishes at once and shows no dialog, not even the exit
        // confirmation.
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    private static MainActivity launch() {
        // The splash screen is set up first, and MainActivity is built from the intent it started,
        // so main gets whatever extras the splash passes.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /** With no place saved and no location permission, the chain ends asking to use the location. */
    private static void waitForStartup() {
        String prompt = RuntimeEnvironment.getApplication().getString(R.string.mtn_main_acilis_konum_yukle_sor_mesaj_baslik);
        // Titles are matched against every dialog shown so far, so dialogs opened later do not
        // hide the prompt.
        waitFor("startup chain", () -> dialogTitles().contains(prompt));
    }

    /**
     * Collects the titles of every alert dialog shown since the test began, in showing order.
     * ProgressDialogs are skipped because they are not AlertDialogs, and a null title becomes the
     * text "null".
     */
    private static List<String> dialogTitles() {
        List<String> titles = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog) {
                titles.add(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()));
            }
        }
        return titles;
    }

    /** Starts the app as it was started and paused count times before. */
    private MainActivity launchWithCount(int count) {
        // commit writes synchronously, so the launch that follows reads the new count from the
        // MainActivity preferences file.
        context.getSharedPreferences("MainActivity", Context.MODE_PRIVATE).edit()
                .putInt(context.getString(R.string.cikis_oy_ver_cikis_sayi), count).commit();
        return launch();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Running the looper lets the click's posted work, such as finishing or starting an
        // activity, complete before the caller asserts.
        shadowOf(getMainLooper()).idle();
    }

    /** Settings from the drawer: picks a unit there, goes back, and the main screen gets the result. */
    private static void chooseUnit(MainActivity main, int radio) {
        drawerItem(main, R.id.nav_item_ayarlar);
        Intent request = shadowOf(main).getNextStartedActivity();
        // Settings is built from the very intent main started, and its result code and intent are
        // handed back to main as the system would when it closes.
        Ayarlar settings = Robolectric.buildActivity(Ayarlar.class, request).setup().get();
        ((RadioButton) settings.findViewById(radio)).performClick();
        settings.onBackPressed();
        shadowOf(main).receiveResult(request, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
    }

    /** Types the text, then lets the 200 ms pass that the search waits after the last key. */
    private static void type(AutoCompleteTextView field, String text) {
        field.setText(text);
        // Advancing the clock 200 ms runs the delayed search that the text change posted.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static void drawerItem(MainActivity main, int id) {
        NavigationView drawer = main.findViewById(R.id.shitstuff);
        // Runs the menu action for the item id as a tap would, without opening the drawer.
        drawer.getMenu().performIdentifierAction(id, 0);
    }
}
