/*
 * Calls the app's fetchers and parsers directly on the test thread against StubServer: key lists,
 * important days, update info, log requests, place search, alerts and reverse geocoding. Each test
 * then stops the server mid-way and checks what the same call returns with no answer, which
 * differs by method: null for the key lists, days and update info, an empty list for suggestions
 * and alerts, an empty string or null for geocoding. Two tests switch the default locale, so it is
 * saved on construction and restored after each test.
 */
package com.jalrira.cihan.darkskyweather;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.TextStyle;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The answers of the app's own server and of the outside services as the startup chain, the
 * search, the alerts panel, my location and the about screen read them, against the stand-in
 * server, and what each gives when no server answers.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceParsersTest {

    /**
     * Captured before any test changes it, so the teardown can put it back.
     */
    private final Locale locale = Locale.getDefault();
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() {
        StubServer.start(0);
        // Clears the database a MainActivity of an earlier test may have left in the static field,
        // so each test starts without one.
        MainActivity.database = null;
    }

    @After
    public void stopServer() {
        // Plain StubServer.stop is enough here, since the one asynchronous test waits for its own
        // requests before ending.
        StubServer.stop();
        Locale.setDefault(locale);
    }


    @Test
    public void keyListsAreReadAndDecryptedAndNullWithoutServer() {
        // loadKeyList's strings are compared as returned, while the Here and ad key values are
        // checked only after DesCrypto.decrypt.
        assertEquals(Arrays.asList("stubforecastkey00000000000000001", "stubforecastkey00000000000000002"),
                KeyListFetcher.loadKeyList());
        List<HereApiKey> hereKeys = HereApiKey.fetchKeys();
        assertEquals(2, hereKeys.size());
        assertEquals(2, hereKeys.get(1).getId());
        assertEquals("StubHereAppId0002", DesCrypto.decrypt(hereKeys.get(1).getAppId()));
        assertEquals("StubHereAppCode0002", DesCrypto.decrypt(hereKeys.get(1).getAppCode()));
        List<AdKey> adKeys = AdKey.loadAdKeys();
        assertEquals(2, adKeys.size());
        assertEquals("gecis", adKeys.get(1).getReklamId());
        assertEquals("ca-app-pub-3940256099942544/1033173712", DesCrypto.decrypt(adKeys.get(1).getReklamKey()));

        // With the server gone each of the three loaders yields null, not an empty list, so
        // callers must test for null.
        StubServer.stop();
        assertNull(KeyListFetcher.loadKeyList());
        assertNull(HereApiKey.fetchKeys());
        assertNull(AdKey.loadAdKeys());
    }

    @Test
    public void importantDaysCarryTheirWindowAndFlags() {
        // The first day is not date-restricted and has type 1; the second is restricted, has type
        // 0 and carries a version code, a show limit, a short message and an image id.
        List<DayForecast> days = HolidayFetcher.fetchHolidays();
        assertEquals(2, days.size());
        DayForecast welcome = days.get(0);
        assertEquals("Karşılama", welcome.getName());
        assertFalse(welcome.isDateRestricted());
        assertEquals(1, welcome.getType());
        DayForecast special = days.get(1);
        assertTrue(special.isDateRestricted());
        assertEquals(0, special.getType());
        assertEquals(15, special.getVersionCode());
        assertEquals(100, special.getMaxShowCount());
        assertEquals("İyi günler", special.getShortMessage());
        assertEquals("gun_resim_2", special.getImageId());
        // The double bar stays in the message as served; it is not split into lines here.
        assertTrue(special.getMessage().contains("||"));
        Date now = new Date();
        // The restricted day's window has to enclose the moment the test runs.
        assertTrue(special.getStartDate().before(now) && special.getEndDate().after(now));

        StubServer.stop();
        assertNull(HolidayFetcher.fetchHolidays());
    }

    @Test
    public void updateInfoTakesTheServedVersionCode() {
        NotificationSettings info = UpdateChecker.getUpdateInfo();
        assertEquals(15, info.getVersionCode());
        assertEquals("Hata düzeltmeleri||Radar sayfası yenilendi", info.getDescription());
        // The version code follows whatever the server serves; a served code of 0 gives null, like
        // an absent server.
        StubServer.setVersionCode(16);
        assertEquals(16, UpdateChecker.getUpdateInfo().getVersionCode());
        StubServer.setVersionCode(0);
        assertNull(UpdateChecker.getUpdateInfo());

        StubServer.stop();
        assertNull(UpdateChecker.getUpdateInfo());
    }

    @Test
    public void logRequestEncodesSpacesAndFillsEmptyParts() {
        // The task runs on an AsyncTask thread, so the test waits for the server to record it; the
        // recorded path holds the six constructor values in order, spaces kept.
        new RemoteLogger.LogSendTask().execute(new RemoteLogger("Kadıköy Moda", "40.98", "29.02", "1", "0", "Moda Kadıköy"));
        TestSupport.waitFor("the log request", () -> StubServer.getLoggedRequests().size() == 1);
        assertEquals("/api/log_kaydet/Kadıköy Moda/40.98/29.02/1/0/Moda Kadıköy", StubServer.getLoggedRequests().get(0));

        // A null place becomes yer_bos and an empty query becomes sorgu_bos, so no path segment is
        // ever empty.
        new RemoteLogger.LogSendTask().execute(new RemoteLogger(null, "40.98", "29.02", "1", "1", ""));
        TestSupport.waitFor("the second log request", () -> StubServer.getLoggedRequests().size() == 2);
        assertEquals("/api/log_kaydet/yer_bos/40.98/29.02/1/1/sorgu_bos", StubServer.getLoggedRequests().get(1));
    }

    @Test
    public void suggestionsCarryLevelAndAddressAndGeocodeGivesTheCoordinates() {
        // Ank gives a single state-level place formatted as state and country, Moda a district
        // carrying both its state and district; unknown and empty queries give empty lists, never
        // null.
        LocationSearchService search = new LocationSearchService(context);
        List<Place> states = search.fetchSuggestions("Ank");
        assertEquals(1, states.size());
        assertEquals("Ankara, Türkiye", states.get(0).formatAddress());
        assertEquals("NT_STUB_ANK", states.get(0).getLocationId());
        List<Place> districts = search.fetchSuggestions("Moda");
        assertEquals("Moda, Kadıköy", districts.get(0).formatAddress());
        assertEquals("İstanbul", districts.get(0).getState());
        assertEquals("Moda", districts.get(0).getDistrict());
        assertTrue(search.fetchSuggestions("Xyz").isEmpty());
        assertTrue(search.fetchSuggestions("").isEmpty());

        // Coordinates come back as strings; an unknown location id still yields a CityData object,
        // only with a null latitude.
        CityData ankara = search.geocode("NT_STUB_ANK");
        assertEquals("39.9334", ankara.getLatitude());
        assertEquals("32.8597", ankara.getLongitude());
        assertNull(search.geocode("NT_NO_SUCH_PLACE").getLatitude());

        StubServer.stop();
        assertTrue(search.fetchSuggestions("Ank").isEmpty());
        assertNull(search.geocode("NT_STUB_ANK"));
        // Clears the cached credentials by reflection, so geocode is checked with no server both
        // when the cache is filled and when it must fetch them anew.
        ReflectionHelpers.setStaticField(LocationSearchService.class, "credentialCache", null);
        assertNull(search.geocode("NT_STUB_ANK"));
    }

    @Test
    public void alertsCarryTitlesAndSegmentDaysInTheDeviceLanguage() {
        // Day names are compared in the default locale, while the days themselves are taken in the
        // Europe/Istanbul zone.
        Locale.setDefault(new Locale("tr", "TR"));
        List<AlertGroup> alerts = new AlertGroup(context).fetchAlerts("41.0082", "28.9784");
        assertEquals(2, alerts.size());
        assertEquals("Kuvvetli rüzgar", alerts.get(0).getTitle());
        List<AlertGroup.AlertSegment> segments = alerts.get(0).getSegments();
        assertEquals(3, segments.size());
        assertEquals("A", segments.get(0).getSegment());
        assertEquals("M", segments.get(2).getSegment());
        LocalDate today = LocalDate.now(ZoneId.of("Europe/Istanbul"));
        assertEquals(today.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.getDefault()), segments.get(0).getDayName());
        assertEquals(today.plusDays(1).getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.getDefault()), segments.get(2).getDayName());
        // Segments 0 and 1 fall on the same day and segment 2 on the next, matching today and
        // today plus one above.
        assertEquals(segments.get(0).getDayOfWeek(), segments.get(1).getDayOfWeek());
        assertNotEquals(segments.get(0).getDayOfWeek(), segments.get(2).getDayOfWeek());

        // These coordinates give null, but a missing latitude or a dead server gives an empty
        // list, so callers must handle both.
        assertNull(new AlertGroup(context).fetchAlerts("39.9334", "32.8597"));
        assertTrue(new AlertGroup(context).fetchAlerts(null, "28.9784").isEmpty());
        StubServer.stop();
        assertTrue(new AlertGroup(context).fetchAlerts("41.0082", "28.9784").isEmpty());
    }

    @Test
    public void reverseGeocodeGivesTheFormattedAddress() {
        // Fetching and parsing are separate steps: unreadable text parses to an unresolved Place2
        // that formats as an empty string, while the empty string a dead server returns parses to
        // null.
        Place2 place = Place2.parseGeocodeJson(Place2.fetchGeocodeJson("40.983", "29.026"));
        assertTrue(place.getResolved());
        assertEquals("Moda, Kadıköy, İstanbul, Türkiye", Place2.formatAddress(place));
        Place2 unreadable = Place2.parseGeocodeJson("<html>busy</html>");
        assertFalse(unreadable.getResolved());
        assertEquals("", Place2.formatAddress(unreadable));

        StubServer.stop();
        assertEquals("", Place2.fetchGeocodeJson("40.983", "29.026"));
        assertNull(Place2.parseGeocodeJson(""));
    }
}
