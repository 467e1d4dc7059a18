/*
 * Plain JUnit tests of place naming with no Android runtime: Place.formatAddress for suggestions,
 * Place2.formatAddress for reverse-geocoded places, and TurkishText.stripTurkishCharacters. The
 * place helper fills every Place field and sets the display name to "label", so a result of
 * "label" shows the display name was used instead of the parts.
 */
package com.jalrira.cihan.darkskyweather;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The names the suggestion list, the saved places, the widgets and the notification show for a
 * place, and the name the forecast is asked for.
 */
public class PlaceTest {

    private static Place place(Place.LocationLevel level, String country, String state, String county,
                               String city, String district, String street) {
        Place p = new Place();
        p.setLevel(level);
        p.setCountry(country);
        p.setState(state);
        p.setCounty(county);
        p.setCity(city);
        p.setDistrict(district);
        p.setStreet(street);
        p.setDisplayName("label");
        return p;
    }

    @Test
    public void suggestionAddressPairsTheOwnLevelWithAParent() {
        assertEquals("Türkiye", place(Place.LocationLevel.country, "Türkiye", null, null, null, null, null).formatAddress());
        assertEquals("Ankara, Türkiye", place(Place.LocationLevel.state, "Türkiye", "Ankara", null, null, null, null).formatAddress());
        // When the state and the country have the same name, it appears once.
        assertEquals("Singapore", place(Place.LocationLevel.state, "Singapore", "Singapore", null, null, null, null).formatAddress());
        assertEquals("Beşiktaş, İstanbul", place(Place.LocationLevel.county, "Türkiye", "İstanbul", "Beşiktaş", null, null, null).formatAddress());
        // A county with no state takes the country as its parent.
        assertEquals("Beşiktaş, Türkiye", place(Place.LocationLevel.county, "Türkiye", null, "Beşiktaş", null, null, null).formatAddress());
        // At city level a county of the same name as the city is skipped, and the state becomes
        // the parent.
        assertEquals("Kadıköy, İstanbul", place(Place.LocationLevel.city, "Türkiye", "İstanbul", "Kadıköy", "Kadıköy", null, null).formatAddress());
        // The same rule with no county: the state Berlin matches the city, so the country is used.
        assertEquals("Berlin, Deutschland", place(Place.LocationLevel.city, "Deutschland", "Berlin", null, "Berlin", null, null).formatAddress());
        // When the county differs from the city, it is the parent and the state is not shown.
        assertEquals("Kadıköy, İstanbul", place(Place.LocationLevel.city, "Türkiye", "Marmara", "İstanbul", "Kadıköy", null, null).formatAddress());
        assertEquals("Moda, Kadıköy", place(Place.LocationLevel.district, "Türkiye", null, "Kadıköy", null, "Moda", null).formatAddress());
        // The nearest parent that is set, here the county, follows a street.
        assertEquals("Bahariye, Kadıköy", place(Place.LocationLevel.street, "Türkiye", null, "Kadıköy", null, null, "Bahariye").formatAddress());
        assertEquals("Moda, Kadıköy", place(Place.LocationLevel.district, "Türkiye", "İstanbul", "Kadıköy", "Kadıköy", "Moda", null).formatAddress());
        // With every level set, a street pairs with its district, the nearest parent.
        assertEquals("Bahariye, Moda", place(Place.LocationLevel.street, "Türkiye", "İstanbul", "Kadıköy", "Kadıköy", "Moda", "Bahariye").formatAddress());
        // Level none falls back to the display name.
        assertEquals("label", place(Place.LocationLevel.none, "Türkiye", null, null, null, null, null).formatAddress());
    }

    private static Place2 place2(String road, String district, String city, String code, String country) {
        Place2 p = new Place2();
        p.setRoad(road);
        p.setDistrict(district);
        p.setCity(city);
        p.setCountryCode(code);
        p.setCountryName(country);
        return p;
    }

    @Test
    public void locationAddressJoinsTheKnownPartsAndForeignCountry() {
        // Parts are joined from road down to city with ", ", and Türkiye is left off.
        assertEquals("Moda, Kadıköy, İstanbul", Place2.formatAddress(place2("Moda", "Kadıköy", "İstanbul", "TR", "Türkiye")));
        // A road named "Unnamed Road" is dropped, and a foreign country name is appended.
        assertEquals("Mitte, Berlin, Germany", Place2.formatAddress(place2("Unnamed Road", "Mitte", "Berlin", "DE", "Germany")));
        // Missing parts are skipped, leaving only the district here.
        assertEquals("Çankaya", Place2.formatAddress(place2(null, "Çankaya", null, null, "Türkiye")));
        // A null place gives an empty string.
        assertEquals("", Place2.formatAddress(null));
    }

    @Test
    public void stripsTurkishLettersAndSurroundingSpaces() {
        // Each Turkish letter maps to a plain Latin one; note that dotless ı becomes capital I, as
        // in KadIkoy. Outer spaces are trimmed and inner ones kept.
        assertEquals("KadIkoy Sisli Gazi Uskudar Ic", TurkishText.stripTurkishCharacters("  Kadıköy Şişli Ğazi Üsküdar İç "));
        // Spaces alone trim to an empty string.
        assertEquals("", TurkishText.stripTurkishCharacters("   "));
    }
}
