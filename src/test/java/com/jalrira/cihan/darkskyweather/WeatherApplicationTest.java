/*
 * Checks WeatherApplication's static text, number, unit and time helpers directly, without
 * starting any activity. storeUnits writes a unit system into the Ayarlar preferences and returns
 * the context, so the unit tests can pass it straight to formatUnit and getUnitSystem. Several
 * tests change the default locale, so it is saved on construction and restored after each test.
 */
package com.jalrira.cihan.darkskyweather;

import android.content.Context;

import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.Locale;

import static com.jalrira.cihan.darkskyweather.WeatherApplication.MeasureKind.basinc;
import static com.jalrira.cihan.darkskyweather.WeatherApplication.MeasureKind.gorus;
import static com.jalrira.cihan.darkskyweather.WeatherApplication.MeasureKind.ruzgar_hiz;
import static com.jalrira.cihan.darkskyweather.WeatherApplication.MeasureKind.sicaklik;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The text and time helpers every page, widget and the notification show their values through.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherApplicationTest {

    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /**
     * Returns the application context so the call can sit inline as the context argument.
     */
    private static Context storeUnits(String units) {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences(Ayarlar.getPrefsName(), Context.MODE_PRIVATE).edit()
                .putString(Ayarlar.getUnitKey(), units).commit();
        return context;
    }

    @Test
    public void decodesDecimalEntities() {
        // Decimal entities turn into their characters, for example &#65; into A and &#350; into Ş;
        // text without entities comes back unchanged and null stays null.
        assertEquals("aAb", WeatherApplication.decodeHtmlEntities("a&#65;b"));
        assertEquals("Şişli", WeatherApplication.decodeHtmlEntities("&#350;i&#351;li"));
        assertEquals("Moda", WeatherApplication.decodeHtmlEntities("Moda"));
        assertNull(WeatherApplication.decodeHtmlEntities(null));
    }

    @Test
    public void roundsAndScalesNumberTextsAndKeepsOthers() {
        // 2.5 rounds up to 3; text that is not a number comes back unchanged; scaleNumber
        // multiplies before rounding, so 0.62 with 100 gives 62.
        assertEquals("3", WeatherApplication.roundNumber("2.5"));
        assertEquals("--", WeatherApplication.roundNumber("--"));
        assertNull(WeatherApplication.roundNumber(null));
        assertEquals("62", WeatherApplication.scaleNumber("0.62", 100));
        assertEquals("n/a", WeatherApplication.scaleNumber("n/a", 100));
    }

    @Test
    public void countsWholeMinutesAndSecondsSince() {
        Date ninetySecondsAgo = new Date(System.currentTimeMillis() - 90000);
        // Ninety seconds count as one whole minute, the remainder dropped; the seconds check
        // allows a few seconds for a slow run, and a null date gives 0.
        assertEquals(1, WeatherApplication.minutesSince(ninetySecondsAgo));
        long seconds = WeatherApplication.secondsSince(ninetySecondsAgo);
        assertTrue(seconds >= 90 && seconds < 95);
        assertEquals(0, WeatherApplication.minutesSince(null));
        assertEquals(0, WeatherApplication.secondsSince(null));
    }

    @Test
    public void formatsUnitsOfEachUnitSystem() {
        // Each row is a unit system followed by its temperature, wind speed, visibility and
        // pressure units; pressure is mb in all four.
        String[][] expected = {
                {"si", "°C", "m/sn", "km", "mb"},
                {"uk2", "°C", "mil/sa", "mil", "mb"},
                {"us", "°F", "mil/sa", "mil", "mb"},
                {"ca", "°C", "km/sa", "km", "mb"}};
        for (String[] row : expected) {
            Context context = storeUnits(row[0]);
            assertEquals(row[0], row[1], WeatherApplication.formatUnit(sicaklik, context));
            assertEquals(row[0], row[2], WeatherApplication.formatUnit(ruzgar_hiz, context));
            assertEquals(row[0], row[3], WeatherApplication.formatUnit(gorus, context));
            assertEquals(row[0], row[4], WeatherApplication.formatUnit(basinc, context));
        }
        // auto is in none of the rows and gives null.
        assertNull(WeatherApplication.formatUnit(sicaklik, storeUnits("auto")));
    }

    @Test
    public void unitSystemDefaultsByCountry() {
        Context context = RuntimeEnvironment.getApplication();
        Locale.setDefault(Locale.US);
        // The US locale is not metric and gives us; Turkish is metric and gives ca; a null context
        // gives ca even under the US locale; a stored unit wins over the locale.
        assertFalse(WeatherApplication.usesMetric());
        assertEquals("us", WeatherApplication.getUnitSystem(context));
        Locale.setDefault(new Locale("tr", "TR"));
        assertTrue(WeatherApplication.usesMetric());
        assertEquals("ca", WeatherApplication.getUnitSystem(context));
        Locale.setDefault(Locale.US);
        assertEquals("ca", WeatherApplication.getUnitSystem(null));
        assertEquals("si", WeatherApplication.getUnitSystem(storeUnits("si")));
    }

    @Test
    public void comparesDaysInTheGivenTimeZone() {
        long lateUtc = 1704151800000L; // 2024-01-01 23:30 UTC, 02:30 on the 2nd in Istanbul
        long earlyUtc = 1704155400000L; // 2024-01-02 00:30 UTC
        assertFalse(WeatherApplication.isSameDay(lateUtc, earlyUtc, "Etc/UTC"));
        assertTrue(WeatherApplication.isSameDay(lateUtc, earlyUtc, "Europe/Istanbul"));
        // An unknown zone id gives false rather than an exception.
        assertFalse(WeatherApplication.isSameDay(lateUtc, earlyUtc, "No/Such_Zone"));

        String zone = DateTimeZone.getDefault().getID();
        long nowSeconds = System.currentTimeMillis() / 1000;
        // isToday takes seconds, not milliseconds; two days back is not today.
        assertTrue(WeatherApplication.isToday(nowSeconds, zone));
        assertFalse(WeatherApplication.isToday(nowSeconds - 2 * 86400, zone));
    }

    @Test
    public void namesDaysAndMonthsOfSecondsEpochsInTheDeviceLanguage() {
        Locale.setDefault(new Locale("tr", "TR"));
        // The same instant falls on Tuesday in UTC but on Wednesday in Istanbul, three hours
        // ahead, so the zone decides the day; the long form orders day, month, weekday, and the
        // names follow the default locale.
        long epoch = 1700000000L; // 2023-11-14 22:13:20 UTC, 01:13 on the 15th in Istanbul
        assertEquals("Salı", WeatherApplication.formatWeekday(epoch, "Etc/UTC"));
        assertEquals("Çarşamba", WeatherApplication.formatWeekday(epoch, "Europe/Istanbul"));
        assertEquals("Kasım", WeatherApplication.formatMonth(epoch, "Europe/Istanbul"));
        assertEquals("15 Kasım Çarşamba", WeatherApplication.formatDateLong(epoch, "Europe/Istanbul"));
        Locale.setDefault(new Locale("pt", "BR"));
        assertEquals("quarta-feira", WeatherApplication.formatWeekday(epoch, "Europe/Istanbul"));
        assertEquals("novembro", WeatherApplication.formatMonth(epoch, "Europe/Istanbul"));
        assertEquals("15 novembro quarta-feira", WeatherApplication.formatDateLong(epoch, "Europe/Istanbul"));
    }
}
