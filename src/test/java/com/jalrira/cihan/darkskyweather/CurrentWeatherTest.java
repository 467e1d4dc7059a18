/*
 * Drives the current-weather page the way a launch does: a place is saved, SplashActivity is set
 * up, and the intent it starts is used to build MainActivity. Each test then polls with waitFor
 * until the background load from StubServer has filled the views. It checks the three-day grid and
 * summary, the alerts panel for a place with alerts and one without, the fetch button's comparison
 * with the search text, the failure path when the server is gone, and the wind-rose animation
 * speed. The server starts before each test and is stopped through TestSupport after it.
 */
package com.jalrira.cihan.darkskyweather;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


import stubs.StubServer;

import static com.jalrira.cihan.darkskyweather.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The current-weather page of the main screen, started with a place saved by an earlier use, as
 * the app reloads it at launch.
 */
@RunWith(RobolectricTestRunner.class)
public class CurrentWeatherTest {
    /**
     * Used both as the saved place and as the search text that lets the fetch button reload.
     */
    private static final String ANKARA = "Ankara, Türkiye";

    @Before
    public void setUp() {
        StubServer.start(0);
    }

    /** Background work still running would post into the next test: it ends first. */
    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    @Test
    public void pageShowsThreeDayGridAndSummaryAndTappingTheGridOpensTheDailyPage() {
        MainActivity main = launchWithSavedPlace(ANKARA, "39.9334,32.8597");
        GridView grid = main.findViewById(R.id.anlik_3gunluk_tahmin_grid);
        // The adapter is only set once the forecast arrives, so its presence marks the end of
        // loading.
        waitFor("3-day grid", () -> grid.getAdapter() != null);
        assertEquals(3, grid.getAdapter().getCount());
        // No unit is stored here, so the temperature comes in °F, as an optional minus sign and
        // whole digits.
        assertTrue(((TextView) main.findViewById(R.id.anlik_sicaklik_text)).getText().toString().matches("-?\\d+°F"));
        assertEquals(main.getString(R.string.mtn_ozet), ((TextView) main.findViewById(R.id.ozet_metin_baslik_text)).getText().toString());
        // The summary has exactly three lines: two in the form "label: value" and a third that is
        // only required to be non-empty.
        String[] summary = ((TextView) main.findViewById(R.id.ozet_metin_text)).getText().toString().split("\n");
        assertEquals(3, summary.length);
        assertTrue(summary[0], summary[0].matches("\\S+: \\S.*") && summary[1].matches("\\S+: \\S.*") && !summary[2].isEmpty());
        // Tapping a grid cell moves the pager to page 1, the daily page.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        assertEquals(1, ((CustomViewPager) main.findViewById(R.id.viewpager1)).getCurrentItem());
    }

    @Test
    public void alertsPanelListsEachAlertWithItsPeriodsOrSaysThereIsNone() {
        // For these coordinates the server answers with two alerts, which the header shows as a
        // count in parentheses.
        MainActivity istanbul = launchWithSavedPlace("İstanbul, Türkiye", "41.0082,28.9784");
        LinearLayout rows = istanbul.findViewById(R.id.uyari_list_linear);
        waitFor("alerts", () -> rows.getChildCount() > 0);
        assertEquals("Uyarılar (2)", ((TextView) istanbul.findViewById(R.id.uyari_baslik_text)).getText().toString());
        assertEquals(2, rows.getChildCount());
        // The first alert's period runs on to the next morning, while the second ends on the same
        // day; the patterns differ only in that tail.
        assertAlert(rows.getChildAt(0), "Strong winds", "Periyot: \\S+ öğlen, akşam - \\S+ sabah");
        assertAlert(rows.getChildAt(1), "Heavy rain", "Periyot: \\S+ öğlen, akşam");

        // A second launch with another saved place. With no alerts, the header has no count and
        // the single row holds the no-alert text with an empty period.
        MainActivity ankara = launchWithSavedPlace(ANKARA, "39.9334,32.8597");
        LinearLayout none = ankara.findViewById(R.id.uyari_list_linear);
        waitFor("no alerts", () -> none.getChildCount() > 0);
        assertEquals("Uyarılar", ((TextView) ankara.findViewById(R.id.uyari_baslik_text)).getText().toString());
        assertEquals(1, none.getChildCount());
        assertAlert(none.getChildAt(0), ankara.getString(R.string.mtn_uyari_yok), "");
    }

    @Test
    public void fetchButtonReloadsTheSavedPlaceOnlyWhileTheSearchFieldStillNamesIt() {
        MainActivity main = launchWithSavedPlace(ANKARA, "39.9334,32.8597");
        View loading = main.findViewById(R.id.yukleniyor_progress);
        // Waits for both the temperature and the hidden spinner, so any VISIBLE seen later can
        // only come from the click.
        waitFor("weather", () -> ((TextView) main.findViewById(R.id.anlik_sicaklik_text)).length() > 0 && loading.getVisibility() == View.GONE);
        TextView search = main.findViewById(R.id.oto_tamamla_text);
        // Once the search text no longer names the saved place, the click only shows the
        // choose-a-city toast and the spinner stays hidden.
        search.setText("Berlin");
        main.findViewById(R.id.getir_btn).performClick();
        assertEquals(main.getString(R.string.mtn_actvty_main_sehir_seciniz), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, loading.getVisibility());
        // Restoring the exact saved name makes the click reload, and the spinner shows before the
        // click returns.
        search.setText(ANKARA);
        main.findViewById(R.id.getir_btn).performClick();
        assertEquals(View.VISIBLE, loading.getVisibility());
        waitFor("reload", () -> loading.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.anlik_linear).getVisibility());
    }

    @Test
    public void unreachableForecastSaysSoAndHidesThePanels() {
        MainActivity main = launchWithSavedPlace(ANKARA, "39.9334,32.8597");
        View current = main.findViewById(R.id.anlik_linear);
        waitFor("weather", () -> current.getVisibility() == View.VISIBLE);
        // With the server stopped, the reload fails: the unreachable toast appears and neither the
        // current panel nor the alerts panel stays visible.
        StubServer.stop();
        main.findViewById(R.id.getir_btn).performClick();
        String unreachable = main.getString(R.string.mtn_actvty_main_hava_bilgisine_ulasilamadi);
        waitFor("failure toast", () -> unreachable.equals(ShadowToast.getTextOfLatestToast()));
        assertNotEquals(View.VISIBLE, current.getVisibility());
        assertNotEquals(View.VISIBLE, main.findViewById(R.id.uyari_linear).getVisibility());
    }

    /**
     * The speed is turned into km/h from the unit system read back from the settings: a new
     * string, as after a restart, not the literal written.
     */
    @Test
    public void windRoseSpinsByTheSpeedInKilometresPerHour() {
        RuntimeEnvironment.getApplication().getSharedPreferences(Ayarlar.getPrefsName(), Context.MODE_PRIVATE).edit()
                .putString(Ayarlar.getUnitKey(), new String("si")).commit();
        MainActivity main = launchWithSavedPlace(ANKARA, "39.9334,32.8597");
        View rose = main.findViewById(R.id.ruzgar_gulu_icon);
        // The animation is set only after the wind speed has been read, so its presence marks that
        // point.
        waitFor("wind rose", () -> rose.getAnimation() != null);
        double kmh = 0;
        // Reads the speed through the same item list the page uses. In "si" units it is in m/s, so
        // it is multiplied by 3.6. For example, 5 m/s gives 18 km/h; ln 18 × 850 ≈ 2456, so the
        // duration is 4000 − 2456 = 1544 ms. Above 100 km/h the duration is fixed at 300.
        for (WeatherItem item : DarkSkyClient.buildCurrentItems(main)) {
            if (item.getField() == WeatherItem.WeatherField.ruzgar_hizi) {
                kmh = Double.parseDouble(item.getValue()) * 3.6;
            }
        }
        assertEquals(kmh > 100 ? 300 : 4000 - (int) (Math.log(kmh) * 850), rose.getAnimation().getDuration());
    }

    /**
     * Takes the intent the splash started rather than building a fresh one, so whatever the splash
     * puts in it reaches MainActivity as it would at launch.
     */
    private static MainActivity launchWithSavedPlace(String name, String coordinates) {
        TestSupport.savePlace(name, coordinates);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /**
     * Checks one alert row's text exactly and its period text against a regular expression, with
     * the period as the failure message.
     */
    private static void assertAlert(View row, String text, String periodPattern) {
        assertEquals(text, ((TextView) row.findViewById(R.id.uyari_text)).getText().toString());
        String period = ((TextView) row.findViewById(R.id.uyari_periyod_text)).getText().toString();
        assertTrue(period, period.matches(periodPattern));
    }
}
