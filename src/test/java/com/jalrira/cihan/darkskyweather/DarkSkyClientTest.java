/*
 * Calls DarkSkyClient directly against StubServer. The client's keys, last answer and fetch time
 * are static, so they are shared by every test in this class. Setup loads the server's key list
 * and sets MainActivity.database to null. Teardown removes the keys and runs a refresh with no
 * place before the server stops. The tests cover refreshing by coordinates and by name, falling
 * through refused keys, unit-specific current items, the daily and hourly lists, the log request
 * and the icon catalog.
 */
package com.jalrira.cihan.darkskyweather;

import android.content.Context;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The weather client every page, widget and the notification read the forecast through.
 */
@RunWith(RobolectricTestRunner.class)
public class DarkSkyClientTest {

    /**
     * Used both as the place to refresh and as the last segment of the expected log path.
     */
    private static final String KADIKOY = "40.9903,29.0290";
    private final Context context = RuntimeEnvironment.getApplication();
    private final DarkSkyClient client = new DarkSkyClient();

    @Before
    public void startServer() {
        StubServer.start(0);
        MainActivity.database = null;
        DarkSkyClient.setKeys(KeyListFetcher.loadKeyList());
    }

    @After
    public void stopServer() {
        DarkSkyClient.setKeys(null);
        client.refresh(null, null, context);
        StubServer.stop();
    }

    /**
     * Reads latitude from the trimmed answer with hourly data kept, which shows which place the
     * last refresh resolved.
     */
    private static double latitudeOfAnswer() throws Exception {
        return new JSONObject(DarkSkyClient.getTrimmedJson(true)).getDouble("latitude");
    }

    @Test
    public void refreshesByCoordinatesAndByPlaceName() throws Exception {
        client.refresh("39.9334,32.8597", null, context);
        assertEquals(39.9334, latitudeOfAnswer(), 0);
        // The fetch time has to be under a minute old, so it was set by this refresh.
        assertTrue(WeatherApplication.secondsSince(DarkSkyClient.getFetchTime()) < 60);

        // The name goes in with its Turkish characters stripped, and the server resolves it to
        // Kadıköy's latitude.
        client.refresh(TurkishText.stripTurkishCharacters("Kadıköy"), null, context);
        assertEquals(40.9903, latitudeOfAnswer(), 0);

        // An unknown name leaves no answer, so the earlier Kadıköy answer does not survive a
        // failed refresh.
        client.refresh("Nowhereville", null, context);
        assertNull(DarkSkyClient.getTrimmedJson(true));
    }

    @Test
    public void refusedKeyPassesToTheNextAndAllRefusedLeaveNoAnswer() {
        List<String> served = DarkSkyClient.getKeys();
        // Only the middle key is served. Since the first key tried is random, six rounds make it
        // likely that a refused key is tried first, and every round must still end with items from
        // the served key.
        DarkSkyClient.setKeys(Arrays.asList("refusedkey1", served.get(0), "refusedkey2"));
        for (int i = 0; i < 6; i++) { // the first key tried is a random one
            client.refresh(KADIKOY, null, context);
            assertNotNull(DarkSkyClient.buildCurrentItems(context));
        }

        // With every key refused, every getter returns null instead of stale data.
        DarkSkyClient.setKeys(Arrays.asList("refusedkey1", "refusedkey2"));
        client.refresh(KADIKOY, null, context);
        assertNull(DarkSkyClient.buildCurrentItems(context));
        assertNull(DarkSkyClient.getDailyForecasts());
        assertNull(DarkSkyClient.getDailyDataList());
        assertNull(DarkSkyClient.getHourlyForecasts());
        assertNull(DarkSkyClient.getSummaries());
        assertNull(DarkSkyClient.getTrimmedJson(false));
    }

    @Test
    public void currentItemsHaveEachFieldWithTheStoredUnits() throws Exception {
        // The unit is written to settings before the refresh, and the answer's flags.units echoes
        // "us".
        context.getSharedPreferences(Ayarlar.getPrefsName(), Context.MODE_PRIVATE).edit()
                .putString(Ayarlar.getUnitKey(), "us").commit();
        client.refresh(KADIKOY, null, context);
        assertEquals("us", new JSONObject(DarkSkyClient.getTrimmedJson(false)).getJSONObject("flags").getString("units"));

        List<WeatherItem> items = DarkSkyClient.buildCurrentItems(context);
        Set<WeatherItem.WeatherField> fields = EnumSet.noneOf(WeatherItem.WeatherField.class);
        WeatherIconCatalog catalog = new WeatherIconCatalog();
        // Each field gets a label, and its format follows the US units: °F, mil/sa, mil and mb.
        // Plain numbers are used for humidity, UV and wind degree, and the icon label must be a
        // catalog code.
        for (WeatherItem item : items) {
            fields.add(item.getField());
            assertNotNull(item.getField().name(), item.getLabel());
            switch (item.getField()) {
                case sicaklik:
                case hissedilen_sicaklik:
                    assertTrue(item.getLabel(), item.getLabel().matches("-?\\d+°F"));
                    break;
                case ruzgar_hizi:
                    assertTrue(item.getLabel(), item.getLabel().matches("\\d+ mil/sa"));
                    break;
                case gorus:
                    assertTrue(item.getLabel(), item.getLabel().matches("\\d+ mil"));
                    break;
                case basinc:
                    assertTrue(item.getLabel(), item.getLabel().matches("\\d+ mb"));
                    break;
                case nem:
                case uv_index:
                case ruzgar_derecesi:
                    assertTrue(item.getLabel(), item.getLabel().matches("\\d+"));
                    break;
                case icon:
                    assertNotNull(item.getLabel(), catalog.findEntry(item.getLabel()));
                    break;
            }
        }
        // The set must match exactly, so a missing field and an extra field both fail.
        assertEquals(EnumSet.of(WeatherItem.WeatherField.son_durum, WeatherItem.WeatherField.icon,
                WeatherItem.WeatherField.sicaklik, WeatherItem.WeatherField.hissedilen_sicaklik,
                WeatherItem.WeatherField.nem, WeatherItem.WeatherField.ruzgar_hizi,
                WeatherItem.WeatherField.ruzgar_yonu, WeatherItem.WeatherField.ruzgar_yonu_kisa,
                WeatherItem.WeatherField.ruzgar_derecesi, WeatherItem.WeatherField.uv_index,
                WeatherItem.WeatherField.basinc, WeatherItem.WeatherField.gorus), fields);
    }

    @Test
    public void dailyListIsNewEachCallAndHourlyStartsAtTheCurrentHour() {
        client.refresh(KADIKOY, null, context);
        // Clearing the tail of the returned list does not change what the next call gives: each
        // call builds a new list of 8.
        List<ForecastItem> daily = DarkSkyClient.getDailyForecasts();
        assertEquals(8, daily.size());
        daily.subList(3, daily.size()).clear();
        assertNotSame(daily, DarkSkyClient.getDailyForecasts());
        assertEquals(8, DarkSkyClient.getDailyForecasts().size());

        // The first hourly item is the current hour on today's date in Istanbul, and the next one
        // wraps with % 24, so hour 23 is followed by 0.
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("Europe/Istanbul"));
        List<WeatherRecord> hourly = DarkSkyClient.getHourlyForecasts();
        assertEquals(now.get(Calendar.HOUR_OF_DAY), hourly.get(0).getHour());
        assertEquals(now.get(Calendar.DAY_OF_MONTH), hourly.get(0).getDayOfMonth());
        assertEquals((now.get(Calendar.HOUR_OF_DAY) + 1) % 24, hourly.get(1).getHour());

        // The false variant drops the "hourly" key from the trimmed answer, while the true variant
        // keeps it.
        assertFalse(DarkSkyClient.getTrimmedJson(false).contains("\"hourly\""));
        assertTrue(DarkSkyClient.getTrimmedJson(true).contains("\"hourly\""));
    }

    @Test
    public void startRequestsSendsTheLogGivenToRefresh() {
        // Refresh only stores the RemoteLogger. Nothing is sent until startRequests, which builds
        // the path from the constructor's arguments in order.
        client.refresh(KADIKOY, new RemoteLogger("Kadıköy", "40.9903", "29.0290", "1", "0", KADIKOY), context);
        assertTrue(StubServer.getLoggedRequests().isEmpty());
        client.startRequests(KADIKOY, false);
        TestSupport.waitFor("the log request", () -> StubServer.getLoggedRequests().size() == 1);
        assertEquals("/api/log_kaydet/Kadıköy/40.9903/29.0290/1/0/" + KADIKOY, StubServer.getLoggedRequests().get(0));
        // A second startRequests sends no more logs. The 500 ms settle gives a late request time
        // to show up before the count is checked.
        client.startRequests(KADIKOY, false);
        TestSupport.settle(500);
        assertEquals(1, StubServer.getLoggedRequests().size());
    }

    @Test
    public void catalogKnowsEveryIconCodeTheClientGives() {
        WeatherIconCatalog catalog = new WeatherIconCatalog();
        String pkg = context.getPackageName();
        // Each code, in day (d_) and night (n_) form, must map to a catalog entry whose drawable
        // exists, and to a mipmap named after the code itself.
        for (String number : new String[]{"113", "116", "119", "296", "326", "317", "248"}) {
            for (String code : new String[]{"d_" + number, "n_" + number}) {
                WeatherIconCatalog.WeatherIconEntry entry = catalog.findEntry(code);
                assertNotNull(code, entry);
                assertTrue(code, context.getResources().getIdentifier(entry.getIcon(), "drawable", pkg) != 0);
                assertTrue(code, context.getResources().getIdentifier(code, "mipmap", pkg) != 0);
            }
        }
        // d_264 is only required to have a drawable, not a mipmap.
        WeatherIconCatalog.WeatherIconEntry wind = catalog.findEntry("d_264");
        assertTrue(context.getResources().getIdentifier(wind.getIcon(), "drawable", pkg) != 0);
    }
}
