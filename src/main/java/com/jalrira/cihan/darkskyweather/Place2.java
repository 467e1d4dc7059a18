/*
 * Describes a place found for a coordinate and builds its display text. reverseGeocode fills the
 * city, district, road, country and coordinates from the platform Geocoder. fetchGeocodeJson and
 * parseGeocodeJson form a web fallback that fills only the road, using the first result's
 * formatted text. The resolved flag is set only when one of these produced a result, and callers
 * use it to decide whether to try the fallback. formatAddress turns whichever fields are present
 * into one comma-separated line.
 */
package com.jalrira.cihan.darkskyweather;

import android.content.Context;
import android.location.Geocoder;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class Place2 {
    /**
     * Stays false on a bare new Place2, so an object returned from a failed JSON parse still reads
     * as unresolved.
     */
    private boolean resolved = false;
    private String city;
    private String district;
    private String countryName;
    private String countryCode;
    private String road;
    private double latitude;
    private double longitude;

    /**
     * fetchGeocodeJson picks one entry at random for each request, so this array must not be
     * empty.
     */
    static String[] apiKeys = new String[]{
            "YOUR_OPENCAGE_API_KEY_1",
            "YOUR_OPENCAGE_API_KEY_2"
    };

    /**
     * Returns null when no Geocoder is present, when lat or longStr is not a number, when the
     * lookup throws, or when it finds no address. Only the first of at most one result is used.
     */
    public static Place2 reverseGeocode(String lat, String longStr, Context context) {
        Place2 place = null;
        if (Geocoder.isPresent()) {
            Geocoder gcd = new Geocoder(context, Locale.getDefault());
            Double latitude = null;
            Double longitude = null;

            try {
                latitude = Double.parseDouble(lat);
                longitude = Double.parseDouble(longStr);

                List<android.location.Address> addresses = gcd.getFromLocation(latitude,
                        longitude, 1);
                if (addresses != null && addresses.size() > 0) {
                    android.location.Address address = addresses.get(0);
                    if (address != null) {
                        place = new Place2();
                        place.setCity(address.getAdminArea());//İl
                        place.setDistrict(address.getSubAdminArea());//İlçe
                        place.setLatitude(latitude);
                        place.setLongitude(longitude);
                        place.setPostalCode(address.getPostalCode());
                        place.setCountryName(address.getCountryName());
                        place.setCountryCode(address.getCountryCode());
                        // The road uses the sub-locality and falls back to the locality when the
                        // sub-locality is null or empty.
                        place.setRoad(
                                address.getSubLocality() != null && !address.getSubLocality().isEmpty()
                                        ?
                                        address.getSubLocality() :
                                        address.getLocality()
                        );//Yol
                        place.setAddressLine(address.getAddressLine(0));
                        place.setResolved(true);
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }

        }
        return place;
    }

    /**
     * Joins road, district, city and country name with ", ", adding the separator only once
     * something comes before it. The road is skipped when it is empty or "Unnamed Road", and the
     * country name is added only when a country code is present and is not "TR". For example, road
     * "A", district null, city "C", code "DE" and country "D" give "A, C, D". A null place gives
     * an empty string.
     */
    public static String formatAddress(Place2 place) {
        StringBuilder address = new StringBuilder();
        if (place != null) {
            String yol = place.getRoad();
            if (yol != null && !yol.isEmpty() && !yol.equals("Unnamed Road")) {
                address.append(yol);
            }

            if (place.getDistrict() != null) {
                address.append(address.toString().isEmpty() ? "" : ", ");
                address.append(place.getDistrict());
            }

            if (place.getCity() != null) {
                address.append(address.toString().isEmpty() ? "" : ", ");
                address.append(place.getCity());
            }

            String countryCode = place.getCountryCode();
            if (countryCode != null && !countryCode.isEmpty() && !countryCode.equals("TR") && place.getCountryName() != null) {
                address.append(address.toString().isEmpty() ? "" : ", ");
                address.append(place.getCountryName());
            }
        }
        return address.toString();
    }

    /**
     * Builds an OpenCage geocode query for "lat,lon" in the device language and sends it through
     * ApiConfig.route. It returns the body with its line breaks dropped. On failure it returns
     * whatever was read so far, usually an empty string, which GeocodeTask treats as no result.
     */
    public static String fetchGeocodeJson(String lat, String lon) {
        StringBuilder result = new StringBuilder();
        String language = WeatherApplication.getDeviceLanguage();
        Random random = new Random();
        String requestUrl = "https://api.opencagedata.com/geocode/v1/json?key="
                + apiKeys[random.nextInt(apiKeys.length)] +
                "&q=" +
                lat + "," + lon +
                "&pretty=1&abbrv=1&language=" +
                language;
        HttpURLConnection conn = null;
        BufferedInputStream bufferedInputStream = null;
        BufferedReader reader = null;
        try {
            URL url = new URL(ApiConfig.route(requestUrl));
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("charset", "utf-8");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setConnectTimeout(20 * 1000);
            conn.setReadTimeout(25 * 1000);

            bufferedInputStream = new BufferedInputStream(conn.getInputStream());
            reader = new BufferedReader(new InputStreamReader(bufferedInputStream, "UTF-8"));

            String line;
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }
            bufferedInputStream.close();
            reader.close();
            conn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null)
                conn.disconnect();
        }

        return result.toString();
    }

    /**
     * Returns null only for null or empty input. Otherwise it returns a Place2 even when the JSON
     * is invalid or has no results, and marks it resolved only when results has an entry. City,
     * district and country stay null, so formatAddress shows just the formatted text.
     */
    public static Place2 parseGeocodeJson(String jsonLocation) {
        Place2 place = null;
        if(jsonLocation==null || jsonLocation.isEmpty()){
            return null;
        }
        try {
            place = new Place2();
            JSONObject head = new JSONObject(jsonLocation);
            JSONArray results = head.getJSONArray("results");
            if(results.length()>0) {
                place.setRoad(results.getJSONObject(0).getString("formatted"));
                place.setResolved(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return place;
    }


    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setAddressLine(String addressLine) {

    }

    public void setResolved(boolean resolved) {
        this.resolved = resolved;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setPostalCode(String postalCode) {

    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getCountryName() {
        return countryName;
    }
    public void setCountryName(String countryName){
        this.countryName = countryName;
    }


    public String getCountryCode() {
        return countryCode;
    }
    public void setCountryCode(String countryCode){
        this.countryCode = countryCode;
    }

    public String getRoad() {
        return road;
    }

    public void setRoad(String road) {
        this.road = road;
    }

    public boolean getResolved() {
        return resolved;
    }
}
