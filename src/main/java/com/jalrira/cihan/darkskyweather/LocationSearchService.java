/*
 * Looks up places through the HERE geocoder web services: fetchSuggestions turns a typed query
 * into a list of Place suggestions, and geocode turns a chosen locationId into a CityData with
 * latitude and longitude. Both calls draw one credential at random from a static cache.
 * getCredentials fills that cache once, from the local CityStore or else from
 * HereApiKey.fetchKeys, and decrypts each app id and app code with DesCrypto.decrypt. Requests go
 * through ApiConfig.route, ask for gzip, and read the whole body into a string before parsing.
 * Network and parsing errors are printed and swallowed, so callers get empty or null results
 * instead of exceptions.
 */
package com.jalrira.cihan.darkskyweather;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocationSearchService {

    /**
     * Source of stored keys; getCredentials reads it whenever the shared cache is empty, so it
     * must be non-null by then.
     */
    CityStore credentialStore;
    /**
     * Reloaded only while null or empty; once it has entries, every instance reuses the same
     * already-decrypted list.
     */
    private static List<HereApiKey> credentialCache;

    /**
     * Reuses MainActivity.database when it is set and opens a new CityStore only if it is null and
     * a context was given; with both null the store stays null.
     */
    public LocationSearchService(Context context){
        credentialStore = MainActivity.database;
        if (credentialStore == null && context != null){
            credentialStore = new CityStore(context);
        }
    }

    /**
     * Returns null when no credential could be loaded; callers then throw inside their try blocks
     * and return their empty or null result.
     */
    private HereApiKey pickRandomCredential() {
        List<HereApiKey> keyList = getCredentials();
        HereApiKey selected = null;
        if (keyList != null && keyList.size() > 0) {
            // A uniform pick spreads requests over the cached keys; with a single key, nextInt(1)
            // always gives 0.
            int idx = new Random().nextInt(keyList.size());
            selected = keyList.get(idx);
        }
        return selected;
    }

    /**
     * Walks response.view[0].result[0].location and copies locationId and the coordinates as
     * strings. Always returns a CityData, even for null or malformed JSON. A missing view array
     * makes getJSONArray throw, which is caught and leaves the fields unset.
     */
    private CityData parseLocation(String json){
        CityData result = new CityData();

        if (json != null){
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.has("response")){
                    JSONObject resp = jsonObject.getJSONObject("response");
                    JSONArray views = resp.getJSONArray("view");
                    if (views != null && views.length() > 0){
                        JSONObject loc = views.getJSONObject(0);
                        if (loc != null && loc.has("result")){
                            JSONArray locList = loc.getJSONArray("result");
                            if (locList != null && locList.length() > 0){
                                loc = locList.getJSONObject(0);
                                if (loc != null && loc.has("location")){
                                    loc = loc.getJSONObject("location");
                                    if (loc != null){
                                        if (loc.has("locationId"))
                                            result.setLocationId(loc.getString("locationId"));
                                        // Coordinates come from displayPosition when present;
                                        // otherwise latitude and longitude are looked for directly
                                        // on the location object.
                                        if (loc.has("displayPosition")){
                                            loc = loc.getJSONObject("displayPosition");
                                        }
                                        if (loc != null && loc.has("latitude") && loc.has("longitude")) {
                                            result.setLatitude(loc.getString("latitude"));
                                            result.setLongitude(loc.getString("longitude"));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Returns an empty list when the term is null or empty, when the status is not HTTP 200, or
     * when an error occurs. parseSuggestions can still hand back null when the body lacks a
     * suggestions array.
     */
    public ArrayList<Place> fetchSuggestions(String searchTerm){
        ArrayList<Place> result = new ArrayList<Place>();
        String lang = WeatherApplication.getDeviceLanguage();
        HereApiKey credential = pickRandomCredential();

        HttpURLConnection urlConnection = null;
        if (searchTerm != null) {
            try {
                if (!searchTerm.isEmpty()) {
                    // Encoding keeps spaces and reserved characters from breaking the query
                    // string, e.g. "New York" becomes "New+York".
                    searchTerm = URLEncoder.encode(searchTerm, "UTF-8");
                    String stringUrl = "http://autocomplete.geocoder.api.here.com/6.2/suggest.json?app_id=" + credential.getAppId() + "&app_code=" + credential.getAppCode() + "&language=" + lang + "&maxresults=10&query=" + searchTerm;
                    StringBuilder response = new StringBuilder();
                    URL url = new URL(ApiConfig.route(stringUrl));
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestProperty("Accept-Encoding", "gzip");
                    // Five-second timeouts, half of those used by geocode.
                    urlConnection.setConnectTimeout(5000);
                    urlConnection.setReadTimeout(5000);
                    if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        String encoding = urlConnection.getHeaderField("Content-Encoding");
                        InputStream inStream;
                        // Content-Encoding is matched case-insensitively as a substring, so "GZIP"
                        // or "x-gzip" both select the gzip decoder; any other value is read
                        // unchanged.
                        if (encoding != null && !encoding.isEmpty() && encoding.toLowerCase().indexOf("gzip") > -1)
                            inStream = new GZIPInputStream(urlConnection.getInputStream());
                        else
                            inStream = new BufferedInputStream(urlConnection.getInputStream());
                        // readLine drops line breaks and the lines are joined directly, which JSON
                        // tolerates.
                        BufferedReader inReader = new BufferedReader(new InputStreamReader(inStream));
                        String line;
                        while ((line = inReader.readLine()) != null) {
                            response.append(line);
                        }
                        // Streams are closed and the connection released before parsing; the
                        // finally block repeats disconnect for the paths that throw before
                        // reaching here.
                        if (inStream != null)
                            inStream.close();
                        if (inReader != null)
                            inReader.close();
                        if (urlConnection != null)
                            urlConnection.disconnect();
                        result = parseSuggestions(response.toString());
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
        }
        return result;
    }

    /**
     * Loads and decrypts keys only when the cache is null or empty, so later calls return the same
     * list without touching the store or the network. Keys are decrypted in place, and a value
     * that fails to decrypt becomes null. When neither source yields keys the result is null or
     * empty, and the next call tries again.
     */
    public List<HereApiKey> getCredentials(){
        if (credentialCache == null || credentialCache.size() <= 0) {
            credentialCache = credentialStore.getHereKeys();
            if (credentialCache != null && credentialCache.size() > 0) {
                for (int i = 0; i < credentialCache.size(); i++) {
                    credentialCache.get(i).setAppId(DesCrypto.decrypt(credentialCache.get(i).getAppId()));
                    credentialCache.get(i).setAppCode(DesCrypto.decrypt(credentialCache.get(i).getAppCode()));
                }
            } else {
                // Falls back to HereApiKey.fetchKeys only when the store returned nothing; those
                // values are decrypted the same way.
                credentialCache = HereApiKey.fetchKeys();
                if (credentialCache != null && credentialCache.size() > 0) {
                    for (int i = 0; i < credentialCache.size(); i++) {
                        credentialCache.get(i).setAppId(DesCrypto.decrypt(credentialCache.get(i).getAppId()));
                        credentialCache.get(i).setAppCode(DesCrypto.decrypt(credentialCache.get(i).getAppCode()));
                    }
                }
            }
        }
        return credentialCache;
    }

    /**
     * Returns null on a non-200 status or any error; otherwise it returns parseLocation's object,
     * whose fields may be unset.
     */
    public CityData geocode(String locationId){
        HereApiKey credential = pickRandomCredential();
        StringBuilder response = new StringBuilder();
        CityData result = null;

        HttpURLConnection urlConnection = null;
        try {
            // locationId is inserted without URL encoding, so it must already be URL-safe, such as
            // a locationId taken from a suggestion.
            String stringUrl = "http://geocoder.api.here.com/6.2/geocode.json?locationid="+ locationId + "&jsonattributes=1&gen=9&app_id=" + credential.getAppId() + "&app_code=" + credential.getAppCode();
            URL url = new URL(ApiConfig.route(stringUrl));
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestProperty("Accept-Encoding", "gzip");
            // Ten-second timeouts, longer than those of fetchSuggestions.
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(10000);
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                String encoding = urlConnection.getHeaderField("Content-Encoding");
                InputStream inStream;
                if (encoding != null && !encoding.isEmpty() && encoding.toLowerCase().indexOf("gzip") > -1)
                    inStream = new GZIPInputStream(urlConnection.getInputStream());
                else
                    inStream = new BufferedInputStream(urlConnection.getInputStream());
                BufferedReader inReader = new BufferedReader(new InputStreamReader(inStream));
                String line;
                while ((line = inReader.readLine()) != null) {
                    response.append(line);
                }
                if (inStream != null)
                    inStream.close();
                if (inReader != null)
                    inReader.close();
                if (urlConnection != null)
                    urlConnection.disconnect();
                result = parseLocation(response.toString());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (urlConnection != null)
                urlConnection.disconnect();
        }

        return result;
    }

    /**
     * Maps each entry of the suggestions array to a Place in the same order, copying label,
     * locationId, matchLevel and address parts only where present. Returns null for null input or
     * when the root has no suggestions array, because getJSONArray throws before list is assigned.
     * An error part-way through leaves the entries parsed so far in the returned list.
     */
    protected ArrayList<Place> parseSuggestions(String incoming) {
        ArrayList<Place> list = null;
        if (incoming != null) {
            try {
                JSONObject rootObject = new JSONObject(incoming);
                JSONArray suggestions = rootObject.getJSONArray("suggestions");
                if (suggestions != null) {
                    list = new ArrayList<Place>();
                    for (int i = 0; i < suggestions.length(); i++) {
                        Place p = new Place();
                        if (suggestions.getJSONObject(i).has("label")) {
                            p.setDisplayName(suggestions.getJSONObject(i).getString("label"));
                        }
                        if (suggestions.getJSONObject(i).has("locationId")) {
                            p.setLocationId(suggestions.getJSONObject(i).getString("locationId"));
                        }
                        if (suggestions.getJSONObject(i).has("matchLevel")) {
                            // An unrecognised matchLevel, e.g. "postalCode", keeps the level at
                            // none; an entry without matchLevel leaves setLevel uncalled.
                            Place.LocationLevel level = Place.LocationLevel.none;
                            switch (suggestions.getJSONObject(i).getString("matchLevel")) {
                                case "country":
                                    level = Place.LocationLevel.country;
                                    break;
                                case "state":
                                    level = Place.LocationLevel.state;
                                    break;
                                case "county":
                                    level = Place.LocationLevel.county;
                                    break;
                                case "city":
                                    level = Place.LocationLevel.city;
                                    break;
                                case "district":
                                    level = Place.LocationLevel.district;
                                    break;
                                case "street":
                                    level = Place.LocationLevel.street;
                                    break;
                            }
                            p.setLevel(level);
                        }
                        if (suggestions.getJSONObject(i).has("address")) {
                            JSONObject address = suggestions.getJSONObject(i).getJSONObject("address");
                            if (address != null) {
                                if (address.has("country"))
                                    p.setCountry(address.getString("country"));
                                if (address.has("state"))
                                    p.setState(address.getString("state"));
                                if (address.has("county"))
                                    p.setCounty(address.getString("county"));
                                if (address.has("city"))
                                    p.setCity(address.getString("city"));
                                if (address.has("district"))
                                    p.setDistrict(address.getString("district"));
                                if (address.has("street"))
                                    p.setStreet(address.getString("street"));
                            }
                        }
                        // Every entry is added, even one that carried none of the known keys.
                        list.add(p);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }
}
