/*
 * Checks the rules of CityStore on a fresh store built from the Robolectric application before
 * each test. Rows go in through the store's own insert methods or as raw SQL on its tables, and
 * come back through its query methods or a raw count. The behaviours covered are: how the recent
 * location is picked by age, trimming to ten locations, refusing duplicate forecast keys, the
 * order of places and deleting them, and the filtering and show counts of important days.
 */
package com.jalrira.cihan.darkskyweather;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules of the store the startup chain, my location, the saved places and the important-day
 * messages rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class CityStoreTest {

    /**
     * Replaced in openStore before every test, so no rows carry over between tests.
     */
    private CityStore store;

    @Before
    public void openStore() {
        store = new CityStore(RuntimeEnvironment.getApplication());
    }

    /**
     * Stamps the record minutesAgo minutes before now, for example 12 → now − 720000 ms, with
     * fixed coordinates that are read back later. The L suffix makes the multiplication long. The
     * assert means a failed insert stops the test at once.
     */
    private void insertLocation(String label, int minutesAgo) {
        TemperatureRecord record = new TemperatureRecord();
        record.setPlaceName(label);
        record.setTimestamp(new Date(System.currentTimeMillis() - minutesAgo * 60000L));
        record.setLatitude(41.0);
        record.setLongitude(29.0);
        assertTrue(store.insertLocation(record));
    }

    @Test
    public void recentLocationIsTheNewestWithinTheThresholdAndUnder999Minutes() {
        // An empty table gives null, not an empty result.
        assertNull(store.getRecentLocation(360));
        insertLocation("a day ago", 1440);
        // Even a 5000-minute threshold does not reach the 1440-minute-old row, which bears out the
        // 999-minute ceiling in the test name.
        assertNull(store.getRecentLocation(5000));
        insertLocation("twelve", 12);
        insertLocation("five", 5);
        insertLocation("thirty", 30);
        // With a threshold of 20, only the 5- and 12-minute rows qualify, and the newer one wins.
        // Insertion order does not decide it, since the 30-minute row went in last.
        TemperatureRecord recent = store.getRecentLocation(20);
        assertEquals("five", recent.getPlaceName());
        assertEquals(41.0, recent.getLatitude(), 0);
        assertEquals(29.0, recent.getLongitude(), 0);
        // A threshold of 3 falls below the newest row's age of 5 minutes, and a threshold of 0
        // matches nothing.
        assertNull(store.getRecentLocation(3));
        assertNull(store.getRecentLocation(0));
    }

    @Test
    public void trimKeepsTheTenNewestLocations() {
        // Fifteen rows with near-equal timestamps. On a fresh table they are expected to take ids
        // 1 to 15 in insertion order.
        for (int i = 1; i <= 15; i++) {
            insertLocation("place " + i, 1);
        }
        store.trimLocations();
        // Counted with raw SQL, because no store method reports the number of rows. A count of 10
        // with a minimum id of 6 means ids 1 to 5, the earliest inserted, were dropped. The cursor
        // is closed by try-with-resources.
        try (Cursor c = store.getReadableDatabase().rawQuery("select count(*), min(id) from son_konum", null)) {
            c.moveToFirst();
            assertEquals(10, c.getInt(0));
            assertEquals(6, c.getInt(1));
        }
    }

    @Test
    public void forecastKeysRefuseDuplicatesAndClear() {
        // With no keys the store gives null rather than an empty list.
        assertNull(store.getDarkskyKeys());
        assertTrue(store.insertDarkskyKey(1, "key-a", null));
        assertTrue(store.insertDarkskyKey(2, "key-b", null));
        // The same key text under a new id is refused, so uniqueness rests on the key text and not
        // the id.
        assertFalse(store.insertDarkskyKey(3, "key-a", null));
        assertEquals(Arrays.asList("key-a", "key-b"), store.getDarkskyKeys());
        store.clearDarkskyKeys();
        assertNull(store.getDarkskyKeys());
    }

    @Test
    public void placesComeNewestFirstAndDeleteRemovesOne() {
        assertNull(store.getPlaces());
        // Places are written with explicit ids, so the expected order is fixed: newest first here
        // means id 2 before id 1.
        String insert = "insert into yerler (id,yer_adi,il_adi,ilce_adi,latitude,longitude) values (?,?,?,?,?,?)";
        store.getWritableDatabase().execSQL(insert, new Object[]{1, "Moda", "İstanbul", "Kadıköy", 40.98, 29.02});
        store.getWritableDatabase().execSQL(insert, new Object[]{2, "Çankaya", "Ankara", "Çankaya", 39.91, 32.86});
        List<ConfigEntry> places = store.getPlaces();
        assertEquals(2, places.size());
        assertEquals("Çankaya", places.get(0).getPlaceName());
        assertEquals(2, places.get(0).getId());

        assertTrue(store.deletePlace(2));
        places = store.getPlaces();
        assertEquals(1, places.size());
        assertEquals("Moda", places.get(0).getPlaceName());
        // Deleting an id that does not exist still reports true and leaves the one remaining place
        // alone.
        assertTrue(store.deletePlace(99));
        assertEquals(1, store.getPlaces().size());
    }

    /**
     * The window runs from one day ago to one day ahead, so every day built here is current when
     * the test runs. Three is the maximum number of shows.
     */
    private static DayForecast day(String name, boolean dateRestricted, int type) {
        DayForecast day = new DayForecast();
        day.setName(name);
        day.setMessage("message of " + name);
        day.setStartDate(new Date(System.currentTimeMillis() - 86400000L));
        day.setEndDate(new Date(System.currentTimeMillis() + 86400000L));
        day.setMaxShowCount((short) 3);
        day.setDateRestricted(dateRestricted);
        day.setType((short) type);
        return day;
    }

    /**
     * Reduces the store's results to their names in order, so the filters can be compared as
     * lists.
     */
    private static List<String> names(List<DayForecast> days) {
        List<String> names = new ArrayList<>();
        for (DayForecast d : days) {
            names.add(d.getName());
        }
        return names;
    }

    @Test
    public void importantDaysAreFilteredByRestrictionAndTypeAndCountShows() {
        // Types go in as 0, 2, 1 so the expected lists below show ordering and filtering apart
        // from the type values.
        assertTrue(store.insertImportantDay(day("restricted-0", true, 0)));
        assertTrue(store.insertImportantDay(day("restricted-2", true, 2)));
        assertTrue(store.insertImportantDay(day("restricted-1", true, 1)));
        assertTrue(store.insertImportantDay(day("open-0", false, 0)));
        // A second day with an existing name is refused.
        assertFalse(store.insertImportantDay(day("open-0", false, 0)));

        // The active list keeps only date-restricted days of types 0 and 2, in insertion order.
        // Type 1 and the unrestricted day are left out.
        assertEquals(Arrays.asList("restricted-0", "restricted-2"), names(store.getActiveImportantDays()));
        List<DayForecast> toShow = store.getImportantDaysToShow();
        // The list to show takes restricted types 0 and 1 plus every unrestricted day. Type 2 is
        // dropped here even though it counts as active.
        assertEquals(Arrays.asList("restricted-0", "restricted-1", "open-0"), names(toShow));
        assertTrue(toShow.get(0).isDateRestricted());
        assertFalse(toShow.get(2).isDateRestricted());
        assertEquals("message of open-0", toShow.get(2).getMessage());
        assertEquals(3, toShow.get(2).getMaxShowCount());
        assertEquals(0, toShow.get(2).getShowCount());

        // The readable handle is taken before the increments, so the isOpen check shows that
        // incrementing does not close it.
        SQLiteDatabase reader = store.getReadableDatabase();
        assertTrue(store.incrementShowCount("open-0"));
        assertTrue(store.incrementShowCount("open-0"));
        // An unknown name is passed without asserting its result; only the handle staying open is
        // checked.
        store.incrementShowCount("no such day");
        assertTrue(reader.isOpen());
        toShow = store.getImportantDaysToShow();
        // Two increments move open-0 from 0 to 2, while restricted-0 keeps 0, so each count
        // belongs to one named day.
        assertEquals(2, toShow.get(2).getShowCount());
        assertEquals(0, toShow.get(0).getShowCount());
    }
}
