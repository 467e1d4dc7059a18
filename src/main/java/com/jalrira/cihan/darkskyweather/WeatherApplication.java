/*
 * Static helpers used across the app: unit conversions, elapsed-time counters, number rounding,
 * HTML entity decoding, date formatting in a named time zone, and unit-label lookup. Unit labels
 * depend on getUnitSystem, which reads a stored choice from the Ayarlar preferences and otherwise
 * falls back to a default that usesMetric picks from the device country. The date helpers follow
 * one pattern: an unknown zone id falls back to Etc/UTC, the epoch becomes a Joda DateTime, and
 * text is printed in the device language. No helper changes shared state between calls.
 */
package com.jalrira.cihan.darkskyweather;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;

public class WeatherApplication extends Application {


    /**
     * Name of the SharedPreferences file where BillingManager stores its purchase counts.
     */
    private static String purchasesPrefKey = "yapilanOdemeler";

    /**
     * 10 m/s gives 36 km/h.
     */
    public static double metersPerSecToKmh(double metersPerSecond) {
        return metersPerSecond * 3.6d;
    }

    /**
     * Integer division truncates toward zero. A date 90 s ago gives 1, a future date gives a
     * negative count, and a null date leaves -1 ms, which divides to 0.
     */
    public static long minutesSince(Date date) {
        long elapsedMillis = -1;
        if (date != null) {
            try {
                Calendar calendar = Calendar.getInstance();
                Date currentTime = calendar.getTime(); // get the time
                elapsedMillis = (currentTime.getTime() - date.getTime());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return (elapsedMillis / (60 * 1000));
    }

    public static String getDeviceLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String formatMonth(long epoch, String timeZoneId) {
        // When DateTimeZone.getAvailableIDs() does not contain the id, including a null id, Etc/UTC is used instead.
        if (!DateTimeZone.getAvailableIDs().contains(timeZoneId))
            timeZoneId = "Etc/UTC";
        DateTimeZone zone = DateTimeZone.forID(timeZoneId);
        // The epoch is in seconds and is multiplied by 1000 here. The same holds in formatWeekday,
        // isToday and formatDateLong.
        DateTime dateTime = new DateTime(epoch * 1000, zone);

        return DateTimeFormat.forPattern("MMMM").withLocale(new Locale(getDeviceLanguage())).print(dateTime);
    }

    public static String getPrefsKey() {
        return purchasesPrefKey;
    }

    /**
     * A choice stored under Ayarlar.getUnitKey() wins. Without one, the default is "us" in the
     * countries that usesMetric excludes and "ca" everywhere else. A null context gives "ca"
     * without reading any preferences.
     */
    public static String getUnitSystem(Context context) {
        String unitSystem = "ca";
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(Ayarlar.getPrefsName(), Context.MODE_PRIVATE);
            if (preferences != null) {
                unitSystem = preferences.getString(Ayarlar.getUnitKey(), usesMetric() ? "ca" : "us");
            }
        }
        return unitSystem;
    }

    public static String formatWeekday(long epoch, String timeZoneId) {
        if (!DateTimeZone.getAvailableIDs().contains(timeZoneId))
            timeZoneId = "Etc/UTC";
        DateTimeZone zone = DateTimeZone.forID(timeZoneId);
        // Multiplied by 1000, so callers pass seconds: 86400 → 86,400,000 ms.
        DateTime dateTime = new DateTime(epoch * 1000, zone);

        return DateTimeFormat.forPattern("EEEE").withLocale(new Locale(getDeviceLanguage())).print(dateTime);
    }

    public static String getDeviceCountry() {
        return Locale.getDefault().getCountry();
    }

    /**
     * Picks a label first by unit system and then by MeasureKind. Each of the four known systems
     * covers every MeasureKind, and the temperature label is the degree sign followed by a Celsius
     * or Fahrenheit abbreviation. Any other stored system string returns null.
     */
    public static String formatUnit(MeasureKind measureKind, Context context) {
        switch (getUnitSystem(context)) {
            case "si":
                switch (measureKind) {
                    case sicaklik:
                        return ((char) 0x00B0) + context.getString(R.string.cantigrat_kisaltma);
                    case ruzgar_hiz:
                        return context.getString(R.string.mtn_m_saniye);
                    case mesafe:
                    case gorus:
                        return context.getString(R.string.mtn_km);
                    case basinc:
                        return context.getString(R.string.mtn_mb);
                }
                break;
            case "uk2":
                switch (measureKind) {
                    case sicaklik:
                        return ((char) 0x00B0) + context.getString(R.string.cantigrat_kisaltma);
                    case ruzgar_hiz:
                        return context.getString(R.string.miles_per_hour_kisaltma);
                    case mesafe:
                    case gorus:
                        return context.getString(R.string.mtn_mil);
                    case basinc:
                        return context.getString(R.string.mtn_mb);
                }
                break;
            case "us":
                switch (measureKind) {
                    case sicaklik:
                        return ((char) 0x00B0) + context.getString(R.string.fahrenayt_kisaltma);
                    case ruzgar_hiz:
                        return context.getString(R.string.miles_per_hour_kisaltma);
                    case mesafe:
                    case gorus:
                        return context.getString(R.string.mtn_mil);
                    case basinc:
                        return context.getString(R.string.mtn_mb);
                }
                break;
            case "ca":
                switch (measureKind) {
                    case sicaklik:
                        return ((char) 0x00B0) + context.getString(R.string.cantigrat_kisaltma);
                    case ruzgar_hiz:
                        return context.getString(R.string.kilometer_hour_kisaltma);
                    case mesafe:
                    case gorus:
                        return context.getString(R.string.mtn_km);
                    case basinc:
                        return context.getString(R.string.mtn_mb);
                }
                break;
        }
        return null;
    }

    /**
     * Replaces decimal "&#N;" entities with the char N. Null input gives null, and text without
     * "&#" comes back unchanged. "a&#65;b" → "aAb".
     */
    public static String decodeHtmlEntities(String text) {
        if (text != null && text.indexOf("&#") < 0)
            return text;

        String[] splitted = null;
        if (text != null)
            splitted = text.split("&#");

        // Trace of "x&#65;y&#;z": the split gives ["x", "65;y", ";z"]. "65;y" becomes "Ay". ";z"
        // has its ';' at index 0, fails the > 0 check and is appended as it stands, so the result
        // is "xAy;z".
        if (splitted != null && splitted.length > 0) {
            StringBuilder str = new StringBuilder();
            for (int i = 0; i < splitted.length; i++) {
                String line = splitted[i];
                if (line != null && line.indexOf(";") > 0) {
                    String num = line.substring(0, line.indexOf(";"));
                    int number = 0;
                    char decodedChar = 0x00;
                    try {
                        number = Integer.parseInt(num);
                        // The cast keeps only the low 16 bits, so an entity above 65535 turns into
                        // a different char.
                        decodedChar = (char) number;
                        num = String.valueOf(decodedChar);
                    } catch (Exception ex) {
                    }

                    // Non-numeric or hex entities such as "&#x41;" fail to parse, leave number at
                    // 0 and are appended without the "&#" marker.
                    if (number != 0)
                        splitted[i] = num + line.substring(line.indexOf(";") + 1);
                }
                str.append(splitted[i]);
            }
            return str.toString();
        } else
            return null;
    }

    /**
     * Multiplies the parsed value by oran and rounds half up: "1.25" with 2 gives 2.5 and then
     * "3". A null, empty or unparseable string comes back unchanged.
     */
    public static String scaleNumber(String sayi, double oran) {
        try {
            if (sayi != null && !sayi.isEmpty()) {
                double value = Double.parseDouble(sayi) * oran;
                value = Math.round(value);
                sayi = String.valueOf((int) value);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return sayi;
    }

    /**
     * Returns false only for the country codes US, LR and MM; an empty country code counts as
     * metric.
     */
    public static boolean usesMetric() {
        String country = getDeviceCountry();
        return !(
                country.equals("US") ||
                        country.equals("LR") ||
                        country.equals("MM")
        );
    }

    /**
     * Unlike the other date helpers, this one passes the epochs to DateTime without multiplying by
     * 1000, so they are read as milliseconds. It returns true when both instants fall on the same
     * calendar date in the zone.
     */
    public static boolean isSameDay(long epoch1, long epoch2, String timeZoneId) {

        if (!DateTimeZone.getAvailableIDs().contains(timeZoneId))
            timeZoneId = "Etc/UTC";
        DateTimeZone zone = DateTimeZone.forID(timeZoneId);
        DateTime dateTime1 = new DateTime(epoch1, zone);
        DateTime dateTime2 = new DateTime(epoch2, zone);
        if (dateTime1.toLocalDate().compareTo(dateTime2.toLocalDate()) == 0)
            return true;
        else
            return false;
    }

    /**
     * 10 miles gives 16.09344 km.
     */
    public static double milesToKm(double miles) {
        final double ratio = 1.609344;
        return miles * ratio;
    }

    /**
     * Same arithmetic as minutesSince with a 1000 ms divisor: 1500 ms ago gives 1, and a null date
     * gives 0.
     */
    public static long secondsSince(Date date) {
        long elapsedMillis = -1;
        if (date != null) {
            try {
                Calendar calendar = Calendar.getInstance();
                Date currentTime = calendar.getTime(); // get the time
                elapsedMillis = (currentTime.getTime() - date.getTime());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return (elapsedMillis / (1000));
    }

    /**
     * Math.round rounds half toward positive infinity: "12.5" gives "13" and "-2.5" gives "-2".
     * Input that does not parse comes back unchanged.
     */
    public static String roundNumber(String sayi) {
        try {
            if (sayi != null && !sayi.isEmpty()) {
                double value = Double.parseDouble(sayi);
                value = Math.round(value);
                sayi = String.valueOf((int) value);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return sayi;
    }

    /**
     * The epoch's date is taken in timeZoneId, but today's date comes from new LocalDate(), which
     * uses the JVM's default zone, so the result depends on both zones.
     */
    public static boolean isToday(long epoch, String timeZoneId) {

        if (!DateTimeZone.getAvailableIDs().contains(timeZoneId))
            timeZoneId = "Etc/UTC";
        DateTimeZone zone = DateTimeZone.forID(timeZoneId);
        DateTime dateTime = new DateTime(epoch * 1000, zone);
        if (dateTime.toLocalDate().equals(new LocalDate()))
            return true;
        else
            return false;
    }

    public static String formatDateLong(long epoch, String timeZoneId) {
        if (!DateTimeZone.getAvailableIDs().contains(timeZoneId))
            timeZoneId = "Etc/UTC";
        DateTimeZone zone = DateTimeZone.forID(timeZoneId);
        DateTime dateTime = new DateTime(epoch * 1000, zone);
        // Prints the day number without padding, the full month name and the full weekday name, in
        // that order, in the device language.
        return DateTimeFormat.forPattern("d MMMM EEEE").withLocale(new Locale(getDeviceLanguage())).print(dateTime);
    }

    /**
     * Selects the label kind in formatUnit; mesafe and gorus get the same label in every unit
     * system.
     */
    public enum MeasureKind {
        sicaklik, gorus, ruzgar_hiz, basinc, mesafe
    }

}
