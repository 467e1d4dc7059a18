/*
 * Checks the daily, hourly and radar pages of MainActivity after a saved Kadıköy place has loaded
 * from StubServer. startWithPlace builds the activity directly, waits for the temperature and the
 * startup dialog, then settles, so later taps act on finished lists. Rows are built straight from
 * the adapters, so off-screen rows can be checked too. Dates and hours are compared in
 * Europe/Istanbul, the zone the hourly list is expected to follow.
 */
package com.jalrira.cihan.darkskyweather;

import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The daily, hourly and radar pages of the main screen, after a saved place's weather has loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class ForecastPagesTest {

    private static final String PLACE = "Kadıköy, İstanbul, Türkiye";
    /**
     * Today's date and the current hour are taken in this zone, so they line up with the rows
     * shown.
     */
    private static final ZoneId ZONE = ZoneId.of("Europe/Istanbul");

    @Before
    public void startServer() {
        StubServer.start(0);
    }

    @After
    public void stopServer() {
        TestSupport.stopServer();
    }

    /** Starts the main screen with a place saved by an earlier visit and waits for its weather. */
    private static MainActivity startWithPlace() {
        TestSupport.savePlace(PLACE, "40.9903,29.0290");
        // Built without the splash, so the saved place alone has to bring up the weather.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView temperature = main.findViewById(R.id.anlik_sicaklik_text);
        TestSupport.waitFor("the place's weather", () -> temperature.getText().length() > 0);
        TestSupport.waitFor("the startup messages", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Gives the work that follows the startup dialog time to end before a test starts tapping.
        TestSupport.settle(500);
        return main;
    }

    /**
     * Asks the adapter for a new view rather than an on-screen child, so rows outside the visible
     * area can be checked as well.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void dailyListShowsTheDaysAndTapsThroughToTheHourlyPageAtThatDay() {
        MainActivity main = startWithPlace();
        ViewPager pager = main.findViewById(R.id.viewpager1);
        ListView daily = main.findViewById(R.id.tahmin_liste);
        ListView hourly = main.findViewById(R.id.st_tahmin_liste);

        // The stand-in forecasts 8 days; the list has one more row, with only the source's credit.
        assertEquals(9, daily.getAdapter().getCount());
        for (int i = 0; i < 8; i++) {
            assertTrue(text(row(daily, i), R.id.gts_tarih_text).length() > 0);
            // Each day row shows two whole numbers with °F.
            assertTrue(text(row(daily, i), R.id.gts_sicaklik_text).matches("-?\\d+ / -?\\d+ °F"));
        }
        // The extra last row hides the day layout and shows only the credit text.
        View last = row(daily, 8);
        assertEquals(View.GONE, last.findViewById(R.id.gts_gun_linear).getVisibility());
        assertEquals(View.VISIBLE, last.findViewById(R.id.gts_kaynak_text).getVisibility());

        // The pager is set back to page 1 before each tap, so a change of page can only come from
        // the tap.
        pager.setCurrentItem(1);
        // Tapping tomorrow's row opens page 2 and scrolls the hourly list to 24 − firstHour, the
        // first hour of tomorrow. For example, if the list starts at 14:00, position 10 is 00:00.
        daily.performItemClick(null, 1, 1);
        assertEquals(2, pager.getCurrentItem());
        int firstHour = Integer.parseInt(text(row(hourly, 0), R.id.st_zaman_text).substring(0, 2));
        TestSupport.waitFor("the hourly list at tomorrow", () -> hourly.getFirstVisiblePosition() == 24 - firstHour);
        assertEquals("00:00", text(hourly.getChildAt(0), R.id.st_zaman_text));

        pager.setCurrentItem(1);
        // Today's row scrolls the hourly list back to its top.
        daily.performItemClick(null, 0, 0);
        assertEquals(2, pager.getCurrentItem());
        TestSupport.waitFor("the hourly list at its top", () -> hourly.getFirstVisiblePosition() == 0);

        pager.setCurrentItem(1);
        // Tapping the credit row leaves the pager on page 1.
        daily.performItemClick(null, 8, 8);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void importantDayShowsOnlyOnTheRowOfItsStartDate() {
        MainActivity main = startWithPlace();
        ListView daily = main.findViewById(R.id.tahmin_liste);
        // A date-restricted important day (tip 0) starting on the third day of the forecast.
        String start = LocalDate.now(ZONE).plusDays(2).format(DateTimeFormatter.ofPattern("dd.MM.yyyy"));
        // Written as raw SQL into onemli_gunler, with dates in dd.MM.yyyy HH:mm:ss form on one day
        // only: two days after today.
        MainActivity.database.getWritableDatabase().execSQL("insert into onemli_gunler (gun_adi, bas_tarih, bit_tarih,"
                + " tarih_kisitlamali, tip) values (?, ?, ?, 1, 0)", new Object[]{"Bayram", start + " 10:00:00", start + " 23:00:00"});

        // The fetch button rebuilds the daily list, so it picks up the new row.
        main.findViewById(R.id.getir_btn).performClick();
        TestSupport.waitFor("the important day on its row", () -> daily.getAdapter() != null
                && text(row(daily, 2), R.id.gts_onemli_gun_text).equals("Bayram"));
        assertEquals(View.VISIBLE, row(daily, 2).findViewById(R.id.gts_onemli_gun_text).getVisibility());
        // The row's light grey background needs dark texts to be read.
        for (int id : new int[]{R.id.gts_tarih_text, R.id.gts_sicaklik_text, R.id.gts_durum_text, R.id.gts_onemli_gun_text}) {
            // Each text colour must have a luminance under 0.2.
            assertTrue(Color.luminance(((TextView) row(daily, 2).findViewById(id)).getCurrentTextColor()) < 0.2f);
        }
        // The rows on either side hide the text, so the day is matched to its start date and not
        // to nearby days.
        assertEquals(View.GONE, row(daily, 1).findViewById(R.id.gts_onemli_gun_text).getVisibility());
        assertEquals(View.GONE, row(daily, 3).findViewById(R.id.gts_onemli_gun_text).getVisibility());
    }

    @Test
    public void hourlyListStartsAtTheCurrentHourWithUnits() {
        // The hour is sampled before launch because the launch may cross into the next hour. The
        // first row may then match either hour.
        int hourBefore = ZonedDateTime.now(ZONE).getHour();
        MainActivity main = startWithPlace();
        ListView hourly = main.findViewById(R.id.st_tahmin_liste);

        // The hourly list has 48 rows.
        assertEquals(48, hourly.getAdapter().getCount());
        int firstHour = Integer.parseInt(text(row(hourly, 0), R.id.st_zaman_text).substring(0, 2));
        assertTrue(firstHour == hourBefore || firstHour == ZonedDateTime.now(ZONE).getHour());
        // Takes only i = 0 and 47. The last hour wraps: a first hour of 14 gives (14 + 47) % 24 =
        // 13, shown as "13:00".
        for (int i = 0; i < 48; i += 47) {
            View row = row(hourly, i);
            assertEquals(String.format("%02d:00", (firstHour + i) % 24), text(row, R.id.st_zaman_text));
            assertTrue(text(row, R.id.st_sicaklik_text).matches("-?\\d+"));
            assertEquals("°F", text(row, R.id.saatlik_satir_sicaklik_birim));
            assertTrue(text(row, R.id.st_ruzgar_hiz_text).matches("\\d+"));
            assertEquals("mil/sa", text(row, R.id.saatlik_satir_ruzgar_birim));
            // Humidity puts the percent sign before the number.
            assertTrue(text(row, R.id.st_nem_text).matches("%\\d+"));
        }
    }

    @Test
    public void radarPageShowsTheLastPlaceAndItsButtonsDriveTheAnimation() {
        MainActivity main = startWithPlace();
        ViewPager pager = main.findViewById(R.id.viewpager1);
        // The radar tab moves to page 3, and the web view loads the asset page with the saved
        // place's coordinates as lat and longi.
        main.findViewById(R.id.nav_radar).performClick();
        assertEquals(3, pager.getCurrentItem());

        WebView radar = pager.findViewById(R.id.main_radar_web_view);
        ImageButton play = pager.findViewById(R.id.radar_play_button);
        assertEquals(View.VISIBLE, pager.findViewById(R.id.main_radar_linear).getVisibility());
        assertEquals("file:///android_asset/main_radar_map.html?lat=40.9903&longi=29.0290",
                shadowOf(radar).getLastLoadedUrl());

        // Play evaluates playStop() and shows the stop icon. Next stops playback, steps one frame
        // and puts the play icon back.
        play.performClick();
        assertEquals("playStop();", shadowOf(radar).getLastEvaluatedJavascript());
        assertEquals(R.drawable.stop_icon, shadowOf(play.getDrawable()).getCreatedFromResId());
        pager.findViewById(R.id.radar_next_button).performClick();
        assertEquals("stop(); showFrame(animationPosition + 1);", shadowOf(radar).getLastEvaluatedJavascript());
        assertEquals(R.drawable.play_icon, shadowOf(play.getDrawable()).getCreatedFromResId());
        // Play is started again so that the back button's stop is seen resetting the icon.
        play.performClick();
        pager.findViewById(R.id.radar_back_button).performClick();
        assertEquals("stop(); showFrame(animationPosition - 1);", shadowOf(radar).getLastEvaluatedJavascript());
        assertEquals(R.drawable.play_icon, shadowOf(play.getDrawable()).getCreatedFromResId());

        // Leaving the radar page while it plays stops the animation.
        play.performClick();
        // Leaving for page 0 while playing evaluates stop() and puts the play icon back.
        main.findViewById(R.id.nav_anlik).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals("stop();", shadowOf(radar).getLastEvaluatedJavascript());
        assertEquals(R.drawable.play_icon, shadowOf(play.getDrawable()).getCreatedFromResId());
    }
}
