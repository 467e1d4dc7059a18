/*
 * Fetches weather alerts for a coordinate pair from the HERE weather report endpoint and turns the
 * JSON reply into AlertGroup objects, each holding a title and a list of time segments.
 * fetchAlerts builds the request with a key chosen at random by pickRandomKey. That key comes from
 * a static cache, which loadKeys fills first from the local key store and then from
 * HereApiKey.fetchKeys. The reply body, gunzipped when the server says so, goes to parseAlerts,
 * which builds fresh groups with the no-argument constructor. Only instances built with a Context
 * get a key store, and loadKeys needs one whenever the cache is empty.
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
import org.joda.time.DateTime;

public class AlertGroup {

    /**
     * Shared by every instance for the life of the process; loadKeys reloads it only while it is
     * null or empty.
     */
    private static List<HereApiKey> cachedKeys;
    /**
     * Filled from the alert's description field by parseAlerts.
     */
    private String title;
    private List<AlertSegment> segments;
    /**
     * Set only by the Context constructor, so it stays null on instances made with the no-argument
     * constructor.
     */
    CityStore keyStore;

    public AlertGroup() {
    }

    /**
     * Inner (non-static) class, so each segment is created through an enclosing AlertGroup; in
     * parseAlerts that is the parsing instance, not the group the segment is added to.
     */
    public class AlertSegment {
        private String dayOfWeek;
        private String segment;
        /**
         * Weekday name that parseAlerts derives from dayOfWeek; it stays null when that value is
         * not a number.
         */
        private String dayName;

        public String getDayName() {
            return dayName;
        }

        public void setDayName(String dayName) {
            this.dayName = dayName;
        }

        public void setValue(String value) {
        }

        public String getDayOfWeek() {
            return dayOfWeek;
        }

        public void setDayOfWeek(String dayOfWeek) {
            this.dayOfWeek = dayOfWeek;
        }

        public String getSegment() {
            return segment;
        }

        public void setSegment(String segment) {
            this.segment = segment;
        }

        public void setOtherAttributes(String otherAttributes) {
        }
    }

    /**
     * Reuses MainActivity.database when it exists and opens a new CityStore only when it does not
     * and a Context is given; with both null, keyStore stays null.
     */
    public AlertGroup(Context ctx) {
        keyStore = MainActivity.database;
        if (keyStore == null && ctx != null) {
            keyStore = new CityStore(ctx);
        }
    }

    /**
     * Picks a uniformly random index, e.g. with three keys nextInt(3) yields 0, 1 or 2; returns
     * null when loadKeys gives null or an empty list.
     */
    private HereApiKey pickRandomKey() {
        HereApiKey foundApiKey = null;
        List<HereApiKey> keys = loadKeys();
        if (keys != null && keys.size() > 0) {
            int pickIndex = new Random().nextInt(keys.size());
            foundApiKey = keys.get(pickIndex);
        }

        return foundApiKey;
    }

    public String getTitle() {
        return title;
    }

    public void setType(String typeVal) {

    }

    /**
     * Expects an object whose alerts member is itself an object holding an alerts array. Each
     * array entry with a non-empty timeSegment array becomes one AlertGroup, and other entries are
     * skipped. Returns null for null input, for a reply without alerts, or for an empty array. Any
     * JSON error is logged, and the groups built before it are returned.
     */
    protected ArrayList<AlertGroup> parseAlerts(String respText) {
        ArrayList<AlertGroup> alerts = null;
        try {
            if (respText == null) {
                return null;
            }

            JSONObject jsonObject = new JSONObject(respText);
            if (jsonObject.has("alerts")) {
                JSONObject jsonAlerts = jsonObject.getJSONObject("alerts");
                if (jsonAlerts != null) {
                    JSONArray jsonArrAlerts = jsonAlerts.getJSONArray("alerts");
                    if (jsonArrAlerts != null && jsonArrAlerts.length() > 0) {
                        alerts = new ArrayList<>();
                        for (int i = 0; i < jsonArrAlerts.length(); i++) {
                            AlertGroup agrp = new AlertGroup();
                            JSONObject jsonObjAlert = jsonArrAlerts.getJSONObject(i);
                            if (jsonObjAlert != null && jsonObjAlert.has("timeSegment")) {
                                if (jsonObjAlert != null && jsonObjAlert.has("timeSegment")) {
                                    JSONArray jsonArrTimeSegment = jsonObjAlert.getJSONArray("timeSegment");
                                    if (jsonArrTimeSegment != null && jsonArrTimeSegment.length() > 0) {
                                        ArrayList<AlertSegment> segments = new ArrayList<>();
                                        for (int t = 0; t < jsonArrTimeSegment.length(); t++) {
                                            // Created for every index, but only added to the list
                                            // when the entry object is non-null.
                                            AlertSegment asg = new AlertSegment();
                                            JSONObject jsonObjTs = jsonArrTimeSegment.getJSONObject(t);
                                            if (jsonObjTs != null) {
                                                if (jsonObjTs.has("value")) {
                                                    asg.setValue(jsonObjTs.getString("value"));
                                                }
                                                if (jsonObjTs.has("segment")) {
                                                    asg.setSegment(jsonObjTs.getString("segment"));
                                                }
                                                if (jsonObjTs.has("otherAttributes")) {
                                                    asg.setOtherAttributes(jsonObjTs.getString("otherAttributes"));
                                                }
                                                if (jsonObjTs.has("day_of_week")) {
                                                    String dayOfWStr = jsonObjTs.getString("day_of_week");
                                                    if (dayOfWStr != null) {
                                                        asg.setDayOfWeek(dayOfWStr);

                                                        try {
                                                            // Convert a Sunday-first day number to a Monday-first one
                                                            int dayOfWeekInt = Integer.parseInt(dayOfWStr);
                                                            // Worked values: 1 gives 7 (Sunday), 2 gives 1
                                                            // (Monday) and 6 gives 5 (Friday); 7 and anything
                                                            // larger give 6 (Saturday), and 0 or negatives give
                                                            // 7, so Joda always receives a value from 1 to 7.
                                                            if (dayOfWeekInt < 7) {
                                                                if (dayOfWeekInt > 1) {
                                                                    dayOfWeekInt = dayOfWeekInt - 1;
                                                                } else {
                                                                    dayOfWeekInt = 7;
                                                                }
                                                            } else {
                                                                dayOfWeekInt = 6;
                                                            }
                                                            // withDayOfWeek moves the current date within its
                                                            // own week, so only the weekday matters here;
                                                            // getAsText returns the name in the default locale.
                                                            asg.setDayName(new DateTime().withDayOfWeek(dayOfWeekInt).dayOfWeek().getAsText());

                                                        } catch (NumberFormatException Nex) {
                                                        }
                                                    }
                                                }
                                                segments.add(asg);
                                            }
                                        }
                                        // This is the only place a group is added, so alerts whose
                                        // segment array is empty never appear in the result.
                                        agrp.setSegments(segments);
                                        if (jsonObjAlert != null && jsonObjAlert.has("type")) {
                                            agrp.setType(jsonObjAlert.getString("type"));
                                        }
                                        if (jsonObjAlert != null && jsonObjAlert.has("description")) {
                                            agrp.setTitle(jsonObjAlert.getString("description"));
                                        }
                                        alerts.add(agrp);

                                    }
                                }
                            }

                        }
                    }


                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return alerts;
    }

    public void setTitle(String descVal) {
        title = descVal;
    }

    /**
     * Returns an empty list when a coordinate is null or empty, when the server answers anything
     * but 200, or when the request throws. On a 200 reply it returns whatever parseAlerts gives,
     * which can be null.
     */
    public ArrayList<AlertGroup> fetchAlerts(String latitudeStr, String longitudeStr) {
        ArrayList<AlertGroup> agList = new ArrayList<>();

        String locale = WeatherApplication.getDeviceLanguage();
        HereApiKey apiKey = pickRandomKey();
        InputStream is = null;
        StringBuilder sb = new StringBuilder();
        HttpURLConnection httpsURLConnection = null;

        if (latitudeStr != null) {

            try {
                if (!latitudeStr.isEmpty() && longitudeStr != null && !longitudeStr.isEmpty()) {
                    // Coordinates are URL-encoded; the language and the decrypted key parts go in
                    // as they are. Both key parts come from the same randomly picked key. With no
                    // key available apiKey is null and the request ends in the catch.
                    String url = "https://weather.cit.api.here.com/weather/1.0/report.json?" + "product=alerts" + "&" +
                            "latitude=" + URLEncoder.encode(latitudeStr, "UTF-8") + "&" +
                            "longitude=" + URLEncoder.encode(longitudeStr, "UTF-8") + "&" + "language=" + locale + "&app_id=" + DesCrypto.decrypt(apiKey.getAppId()) + "&app_code=" + DesCrypto.decrypt(apiKey.getAppCode());


                    httpsURLConnection = (HttpURLConnection) new URL(ApiConfig.route(url)).openConnection();
                    // Asking for gzip means the body may come back compressed, which the
                    // Content-Encoding check below handles.
                    httpsURLConnection.setRequestProperty("Accept-Encoding", "gzip");
                    // Allows 5 seconds each for connecting and reading; a timeout throws and ends
                    // in the catch, leaving the empty list.
                    httpsURLConnection.setConnectTimeout(5000);
                    httpsURLConnection.setReadTimeout(5000);
                    if (httpsURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {

                        String encoding = httpsURLConnection.getHeaderField("Content-Encoding");
                        // Matches gzip anywhere in the header regardless of case, e.g. GZIP or
                        // x-gzip.
                        if (encoding != null && !encoding.isEmpty() && encoding.toLowerCase().indexOf("gzip") > -1) {
                            is = new GZIPInputStream(httpsURLConnection.getInputStream());
                        } else {
                            is = new BufferedInputStream(httpsURLConnection.getInputStream());

                        }
                        // The reader decodes with the platform default charset.
                        BufferedReader br = new BufferedReader(new InputStreamReader(is));
                        String line;
                        while ((line = br.readLine()) != null) {
                            // readLine strips the line breaks, and JSON needs none outside its
                            // strings.
                            sb.append(line);
                        }
                        is.close();
                        br.close();
                        httpsURLConnection.disconnect();
                        agList = parseAlerts(sb.toString());
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // Runs on every path, so the connection is released even when reading or parsing
                // throws.
                if (httpsURLConnection != null) {
                    httpsURLConnection.disconnect();
                }
            }
        }
        return agList;
    }

    public void setSegments(List<AlertSegment> segmentList) {
        segments = segmentList;
    }

    /**
     * Tries the local store first and calls HereApiKey.fetchKeys only when the store has no keys.
     * The result is cached statically even when it is empty, so a later call tries again only
     * while the cache is null or empty.
     */
    public List<HereApiKey> loadKeys() {
        if (cachedKeys == null || cachedKeys.size() <= 0) {
            cachedKeys = keyStore.getHereKeys();
            if (cachedKeys == null || cachedKeys.size() <= 0) {
                cachedKeys = HereApiKey.fetchKeys();
            }
        }

        return cachedKeys;
    }

    public List<AlertSegment> getSegments() {
        return segments;
    }
}
