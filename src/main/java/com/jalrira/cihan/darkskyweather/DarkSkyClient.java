/*
 * Holds one forecast answer in static fields shared by every instance: refresh replaces it, and
 * the static builders turn it into the item, forecast and summary lists the screens use. refresh
 * turns the query into coordinates, tries the stored keys in turn until one download parses, and
 * stores that result or null. Log requests handed to refresh wait in a queue until startRequests
 * sends them. Each builder reads the answer field once into a local, so a refresh that finishes
 * midway cannot mix two answers in one list. Every builder returns null while no answer is held.
 */
package com.jalrira.cihan.darkskyweather;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asks Dark Sky's forecast service for a place and keeps the answer in static state, which the
 * pages, widgets and the notification read through the static getters. refresh is blocking and
 * must run off the main thread.
 */
public class DarkSkyClient {

    /**
     * Set by setKeys and read once at the start of each refresh; null or empty means refresh
     * stores no answer.
     */
    private static List<String> keys;
    /**
     * The last answer, or null after a failed refresh.
     */
    private static JSONObject answer;
    /**
     * Set only when a refresh succeeds, so after a failed one it still holds the time of the last
     * good answer while answer is null.
     */
    private static Date fetchTime;
    /**
     * Log requests given to refresh, sent by startRequests.
     */
    private static List<RemoteLogger> requestQueue = new ArrayList<>();

    /**
     * All four arrays run clockwise from north in 45-degree steps in the same order, so the index
     * direction computes picks matching entries in any of them.
     */
    private static final String[] directionsTr = {"K", "KD", "D", "GD", "G", "GB", "B", "KB"};
    private static final String[] directionsEn = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};
    private static final String[] directionNamesTr = {"Kuzey", "Kuzeydoğu", "Doğu", "Güneydoğu", "Güney", "Güneybatı", "Batı", "Kuzeybatı"};
    private static final String[] directionNamesEn = {"North", "Northeast", "East", "Southeast", "South", "Southwest", "West", "Northwest"};

    public static List<String> getKeys() {
        return keys;
    }

    public static void setKeys(List<String> keyList) {
        keys = keyList;
    }

    public static Date getFetchTime() {
        return fetchTime;
    }

    /**
     * The query is "lat,lon" or a place name, which is first looked up through the HERE search.
     * Keys are tried from a random one on, and a key the service refuses (403) passes to the next.
     */
    public void refresh(String query, RemoteLogger log, Context context) {
        // The log is queued before the download, so startRequests sends it whether or not this
        // refresh succeeds.
        if (log != null) {
            requestQueue.add(log);
        }
        JSONObject result = null;
        // Taken into a local so that a setKeys during the loop cannot change the list the index
        // arithmetic runs over.
        List<String> keyList = keys;
        try {
            String coordinates = query;
            // Only an optional minus, digits and dots on each side of one comma count as
            // coordinates: "41.01,-28.97" is sent as is, while "41.01, -28.97" (with a space) or
            // "Ankara" goes through findPlace. A null query skips both and leaves coordinates
            // null.
            if (query != null && !query.matches("-?[0-9.]+,-?[0-9.]+")) {
                coordinates = findPlace(query, context);
            }
            // With no place found or no keys the loop never runs, result stays null and the held
            // answer is cleared below.
            if (coordinates != null && keyList != null && keyList.size() > 0) {
                // Random start with wrap-around: with three keys and start 2 the order is key 2,
                // key 0, key 1, so each key is tried at most once.
                int start = new Random().nextInt(keyList.size());
                for (int i = 0; i < keyList.size() && result == null; i++) {
                    String url = "https://api.darksky.net/forecast/" + keyList.get((start + i) % keyList.size()) + "/" + coordinates
                            + "?units=" + WeatherApplication.getUnitSystem(context) + "&lang=" + WeatherApplication.getDeviceLanguage();
                    // download yields null for every non-200 status and every connection error, so
                    // each of these moves on to the next key, not only a refusal.
                    String json = download(ApiConfig.route(url));
                    if (json != null) {
                        // A body that is not valid JSON throws here and ends the whole loop in the
                        // catch below, so the remaining keys are not tried.
                        result = new JSONObject(json);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Written even when result is null, so every getter returns null after a failed refresh
        // until the next good one.
        answer = result;
        if (result != null) {
            fetchTime = new Date();
        }
    }

    /**
     * Sends the queued log requests. The arguments are those the callers hold; the queue is sent
     * whatever they are.
     */
    public void startRequests(String coordinates, boolean fromWidget) {
        while (requestQueue.size() > 0) {
            // remove(0) takes each request off the front, so each is started once, in queue order,
            // on its own LogSendTask.
            new RemoteLogger.LogSendTask().execute(requestQueue.remove(0));
        }
    }

    /**
     * First suggestion's location id, geocoded: "lat,lon", or null when not found.
     */
    private static String findPlace(String name, Context context) {
        LocationSearchService search = new LocationSearchService(context);
        // Only the first suggestion is used; its location id is geocoded, and the city's latitude
        // and longitude become the "lat,lon" text.
        List<Place> places = search.fetchSuggestions(name);
        if (places != null && places.size() > 0) {
            CityData city = search.geocode(places.get(0).getLocationId());
            if (city != null && city.getLatitude() != null && city.getLongitude() != null) {
                return city.getLatitude() + "," + city.getLongitude();
            }
        }
        return null;
    }

    /**
     * The body of a 200 answer, or null for any other answer or failure.
     */
    private static String download(String address) {
        StringBuilder sb = new StringBuilder();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(address).openConnection();
            // With these limits a stalled server makes the connect or a read throw instead of
            // blocking refresh indefinitely.
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(25000);
            // getResponseCode sends the request; a non-200 status returns before any body is read,
            // and the finally block still disconnects.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return sb.toString();
    }

    /**
     * One item per field the pages, widgets and notification read. Labels are display texts
     * (rounded, units appended where shown), values the numbers they parse.
     */
    public static List<WeatherItem> buildCurrentItems(Context context) {
        JSONObject json = answer;
        if (json == null) {
            return null;
        }
        List<WeatherItem> items = new ArrayList<>();
        // A missing "currently" block throws in getJSONObject and gives an empty list rather than
        // null; a single missing field only gives null label and value, since those lookups
        // default to null.
        try {
            JSONObject c = json.getJSONObject("currently");
            String temperature = c.optString("temperature", null);
            String feelsLike = c.optString("apparentTemperature", null);
            String humidity = WeatherApplication.scaleNumber(c.optString("humidity", null), 100);
            String windSpeed = c.optString("windSpeed", null);
            String bearing = WeatherApplication.roundNumber(c.optString("windBearing", null));
            String uvIndex = WeatherApplication.roundNumber(c.optString("uvIndex", null));

            addItem(items, WeatherItem.WeatherField.son_durum, c.optString("summary", null), null);
            addItem(items, WeatherItem.WeatherField.icon, iconCode(c.optString("icon"), isDay(json, c.optLong("time"))), null);
            // The label carries the rounded number with its unit, while the value keeps the
            // unrounded text, so temperature "21.63" keeps value "21.63".
            addItem(items, WeatherItem.WeatherField.sicaklik, withUnit(temperature, "", WeatherApplication.MeasureKind.sicaklik, context), temperature);
            addItem(items, WeatherItem.WeatherField.hissedilen_sicaklik, withUnit(feelsLike, "", WeatherApplication.MeasureKind.sicaklik, context), feelsLike);
            addItem(items, WeatherItem.WeatherField.nem, humidity, humidity);
            addItem(items, WeatherItem.WeatherField.ruzgar_hizi, withUnit(windSpeed, " ", WeatherApplication.MeasureKind.ruzgar_hiz, context), windSpeed);
            // The bearing is rounded before both direction lookups, so the long and short names
            // agree with the degree item.
            addItem(items, WeatherItem.WeatherField.ruzgar_yonu, direction(bearing, directionNamesTr, directionNamesEn), bearing);
            addItem(items, WeatherItem.WeatherField.ruzgar_yonu_kisa, direction(bearing, directionsTr, directionsEn), bearing);
            addItem(items, WeatherItem.WeatherField.ruzgar_derecesi, bearing, bearing);
            addItem(items, WeatherItem.WeatherField.uv_index, uvIndex, uvIndex);
            // Pressure and visibility are looked up twice because the value keeps the raw text
            // while the label is built from a rounded copy.
            addItem(items, WeatherItem.WeatherField.basinc, withUnit(c.optString("pressure", null), " ", WeatherApplication.MeasureKind.basinc, context), c.optString("pressure", null));
            addItem(items, WeatherItem.WeatherField.gorus, withUnit(c.optString("visibility", null), " ", WeatherApplication.MeasureKind.gorus, context), c.optString("visibility", null));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return items;
    }

    private static void addItem(List<WeatherItem> items, WeatherItem.WeatherField field, String label, String value) {
        WeatherItem item = new WeatherItem();
        item.setField(field);
        item.setLabel(label);
        item.setValue(value);
        items.add(item);
    }

    /**
     * The number rounded, then the unit; null when the answer has no such number.
     */
    private static String withUnit(String number, String separator, WeatherApplication.MeasureKind kind, Context context) {
        if (number == null) {
            return null;
        }
        // Temperature calls pass no separator, so their unit follows the number directly; the
        // other measures pass a single space.
        return WeatherApplication.roundNumber(number) + separator + WeatherApplication.formatUnit(kind, context);
    }

    /**
     * Eight-point compass text for a bearing in degrees, in Turkish on a Turkish device.
     */
    private static String direction(String bearing, String[] tr, String[] en) {
        if (bearing == null) {
            return null;
        }
        // Each sector spans 45 degrees centred on its point: bearing 100 gives 2.22, rounds to 2,
        // East; bearing 350 gives 7.78, rounds to 8, and % 8 wraps it to 0, North. A bearing that
        // is not a number throws NumberFormatException to the caller.
        int index = (int) Math.round(Double.parseDouble(bearing) / 45d) % 8;
        // Any device language other than "tr" gets the English names.
        return WeatherApplication.getDeviceLanguage().equals("tr") ? tr[index] : en[index];
    }

    /**
     * Dark Sky's icon as a weather code of WeatherIconCatalog. Icons without day or night in their
     * name take it from the day flag; wind has a day code only.
     */
    private static String iconCode(String icon, boolean day) {
        // Icons that already name the time of day map directly, and wind maps to the day code
        // whatever the flag says.
        switch (icon) {
            case "clear-day":
                return "d_113";
            case "clear-night":
                return "n_113";
            case "partly-cloudy-day":
                return "d_116";
            case "partly-cloudy-night":
                return "n_116";
            case "wind":
                return "d_264";
        }
        String prefix = day ? "d_" : "n_";
        switch (icon) {
            case "rain":
                return prefix + "296";
            case "snow":
                return prefix + "326";
            case "sleet":
                return prefix + "317";
            case "fog":
                return prefix + "248";
        }
        // cloudy, and icons Dark Sky may add later
        return prefix + "119";
    }

    /**
     * True between sunrise and sunset of the day holding the time, and when no day holds it.
     */
    private static boolean isDay(JSONObject json, long time) {
        JSONObject daily = json.optJSONObject("daily");
        JSONArray days = daily != null ? daily.optJSONArray("data") : null;
        // A day starting at T holds times T to T+86399; within it, only the span from sunrise up
        // to but not including sunset counts as day.
        for (int i = 0; days != null && i < days.length(); i++) {
            JSONObject d = days.optJSONObject(i);
            if (time >= d.optLong("time") && time < d.optLong("time") + 86400) {
                return time >= d.optLong("sunriseTime") && time < d.optLong("sunsetTime");
            }
        }
        // No daily block, or no day holding the time, falls back to day.
        return true;
    }

    /**
     * A new list on each call, since callers cut it to three: weekday name, day icon, high and low.
     */
    public static List<ForecastItem> getDailyForecasts() {
        JSONObject json = answer;
        if (json == null) {
            return null;
        }
        List<ForecastItem> list = new ArrayList<>();
        try {
            String timezone = json.getString("timezone");
            JSONArray days = json.getJSONObject("daily").getJSONArray("data");
            for (int i = 0; i < days.length(); i++) {
                JSONObject d = days.getJSONObject(i);
                ForecastItem item = new ForecastItem();
                item.setTime(WeatherApplication.formatWeekday(d.getLong("time"), timezone));
                // Daily icons always use the day variant, since a whole day has no single time to
                // test.
                item.setIcon(iconCode(d.optString("icon"), true));
                // optDouble gives NaN for a missing temperature, and the float cast keeps it NaN.
                item.setHighTemperature((float) d.optDouble("temperatureMax"));
                item.setLowTemperature((float) d.optDouble("temperatureMin"));
                list.add(item);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return list;
    }

    public static List<WeatherData> getDailyDataList() {
        JSONObject json = answer;
        if (json == null) {
            return null;
        }
        List<WeatherData> list = new ArrayList<>();
        try {
            String timezone = json.getString("timezone");
            JSONArray days = json.getJSONObject("daily").getJSONArray("data");
            for (int i = 0; i < days.length(); i++) {
                JSONObject d = days.getJSONObject(i);
                WeatherData data = new WeatherData();
                data.setTime(d.getLong("time"));
                data.setTimezone(timezone);
                data.setSummary(d.optString("summary"));
                data.setIcon(iconCode(d.optString("icon"), true));
                data.setTemperatureMax(d.optDouble("temperatureMax"));
                data.setTemperatureMin(d.optDouble("temperatureMin"));
                // The fraction becomes a whole percent: 0.374 gives 37.4, rounded to 37.
                data.setPrecipProbability((int) Math.round(d.optDouble("precipProbability") * 100));
                list.add(data);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return list;
    }

    /**
     * One record per hour from the current one. Humidity and precipitation chance are in percent,
     * the wind direction is the short text.
     */
    public static List<WeatherRecord> getHourlyForecasts() {
        JSONObject json = answer;
        if (json == null) {
            return null;
        }
        List<WeatherRecord> list = new ArrayList<>();
        try {
            String timezone = json.getString("timezone");
            // The calendar uses the place's own zone, so day of month and hour are local to the
            // forecast place, not to the device.
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(timezone));
            // Epoch seconds, the same unit as the answer's "time" values.
            long now = System.currentTimeMillis() / 1000;
            JSONArray hours = json.getJSONObject("hourly").getJSONArray("data");
            for (int i = 0; i < hours.length(); i++) {
                JSONObject h = hours.getJSONObject(i);
                // An hour starting at 12:00 is kept until 13:00, so the hour in progress stays
                // first in the list.
                long time = h.getLong("time");
                // hours already over are skipped when the answer is older than an hour
                if (time + 3600 <= now) {
                    continue;
                }
                cal.setTimeInMillis(time * 1000);
                WeatherRecord record = new WeatherRecord();
                record.setIcon(iconCode(h.optString("icon"), isDay(json, time)));
                record.setSummary(h.optString("summary"));
                record.setDayOfMonth((short) cal.get(Calendar.DAY_OF_MONTH));
                record.setMonth(WeatherApplication.formatMonth(time, timezone));
                record.setWeekday(WeatherApplication.formatWeekday(time, timezone));
                record.setHour((short) cal.get(Calendar.HOUR_OF_DAY));
                // Each number is rounded to a whole value and narrowed to short; fractions are
                // scaled first, so humidity 0.68 becomes 68.
                record.setTemperature((short) Math.round(h.optDouble("temperature")));
                record.setApparentTemperature((short) Math.round(h.optDouble("apparentTemperature")));
                record.setHumidity((short) Math.round(h.optDouble("humidity") * 100));
                record.setPrecipProbability((short) Math.round(h.optDouble("precipProbability") * 100));
                record.setWindSpeed((short) Math.round(h.optDouble("windSpeed")));
                String bearing = WeatherApplication.roundNumber(h.optString("windBearing", null));
                // With no bearing the record keeps its default bearing, and the direction below is
                // null.
                if (bearing != null) {
                    record.setWindBearing(Short.parseShort(bearing));
                }
                record.setWindDirection(direction(bearing, directionsTr, directionsEn));
                list.add(record);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return list;
    }

    /**
     * Today's and tomorrow's summaries after their weekday names, and the week's summary.
     */
    public static WeatherInfo getSummaries() {
        JSONObject json = answer;
        if (json == null) {
            return null;
        }
        WeatherInfo info = new WeatherInfo();
        try {
            String timezone = json.getString("timezone");
            JSONObject daily = json.getJSONObject("daily");
            JSONArray days = daily.getJSONArray("data");
            // These guards leave today or tomorrow unset for a daily list with fewer days, instead
            // of throwing.
            if (days.length() > 0) {
                info.setToday(WeatherApplication.formatWeekday(days.getJSONObject(0).getLong("time"), timezone) + ": " + days.getJSONObject(0).optString("summary"));
            }
            if (days.length() > 1) {
                info.setTomorrow(WeatherApplication.formatWeekday(days.getJSONObject(1).getLong("time"), timezone) + ": " + days.getJSONObject(1).optString("summary"));
            }
            // The week's text is the daily block's own summary and stays null when absent.
            info.setLater(daily.optString("summary", null));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return info;
    }

    /**
     * The kept answer as JSON text, or null when there is none. Without hourly the "hourly" block is
     * left out, which keeps the text small enough for the widgets' intent extras.
     */
    public static String getTrimmedJson(boolean hourly) {
        JSONObject json = answer;
        if (json == null) {
            return null;
        }
        try {
            // The answer is copied by serialising and reparsing, so removing "hourly" below leaves
            // the held answer untouched.
            JSONObject trimmed = new JSONObject(json.toString());
            if (!hourly) {
                trimmed.remove("hourly");
            }
            return trimmed.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
}
