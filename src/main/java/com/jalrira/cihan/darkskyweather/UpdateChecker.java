/*
 * Asks the app's backend for the latest version record and maps it onto a NotificationSettings
 * object. getUpdateInfo downloads the JSON with fetchVersionJson and hands the text to
 * parseUpdateInfo. That method returns null whenever the download yields nothing or the record has
 * no positive version code.
 */
package com.jalrira.cihan.darkskyweather;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONObject;

public class UpdateChecker {

    /**
     * Does the network read on the calling thread, so it blocks for up to the fetch timeouts.
     */
    public static NotificationSettings getUpdateInfo() {
        return parseUpdateInfo(fetchVersionJson());
    }

    /**
     * Field mapping: VerCode is the version code, Ver1/Ver2/Ver3 the version number parts,
     * AktifMi "1" marks it active, KayitTarih is the record date, VerAdi the version name and
     * Aciklama the description. Any JSON error is logged, and whatever was set before it is
     * returned.
     */
    private static NotificationSettings parseUpdateInfo(String jsonText) {
        // Stays null unless a positive VerCode is parsed.
        NotificationSettings versionInfo = null;

        // An empty string, which fetchVersionJson returns when it reads nothing, skips parsing and
        // gives null.
        if (jsonText != null && !jsonText.isEmpty()) {
            try {
                JSONObject root = new JSONObject(jsonText);
                JSONObject resultObj = root.getJSONObject("son_versiyon_verResult");
                String versionCodeStr = resultObj.getString("VerCode");

                if (versionCodeStr != null && !versionCodeStr.isEmpty()) {
                    try {
                        int versionCode = Integer.parseInt(versionCodeStr);
                        // A zero or negative version code leaves versionInfo null.
                        if (versionCode > 0) {
                            versionInfo = new NotificationSettings();
                            try {
                                versionInfo.setVersionCode(versionCode);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }

                // versionInfo is still null when VerCode is missing or not positive; the outer catch logs that case
                if (versionInfo.getVersionCode() > 0) {
                    // The description is applied before the other keys are read, so it survives
                    // when a later key is missing.
                    versionInfo.setDescription(resultObj.getString("Aciklama"));

                    // AktifMi, KayitTarih, Ver1, Ver2, Ver3 and VerAdi are all read before
                    // anything below is set. One missing key therefore jumps to the outer catch
                    // with only the version code and description filled in.
                    String active = resultObj.getString("AktifMi");
                    String recordDate = resultObj.getString("KayitTarih");
                    String ver1 = resultObj.getString("Ver1");
                    String ver2 = resultObj.getString("Ver2");
                    String ver3 = resultObj.getString("Ver3");
                    versionInfo.setVersionName(resultObj.getString("VerAdi"));

                    // Each part is parsed on its own; a non-numeric part is logged and left unset
                    // while the other parts still apply.
                    if (ver1 != null && !ver1.isEmpty()) {
                        try {
                            versionInfo.setVersionPart1(Integer.parseInt(ver1));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }

                    if (ver2 != null && !ver2.isEmpty()) {
                        try {
                            versionInfo.setVersionPart2(Integer.parseInt(ver2));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }

                    if (ver3 != null && !ver3.isEmpty()) {
                        try {
                            versionInfo.setVersionPart3(Integer.parseInt(ver3));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }

                    // Only the exact value 1 turns active on; any other number or unparsable
                    // text turns it off, and an empty value leaves it untouched.
                    if (active != null && !active.isEmpty()) {
                        try {
                            if (Integer.parseInt(active) == 1) {
                                versionInfo.setActive(true);
                            } else {
                                versionInfo.setActive(false);
                            }
                        } catch (NumberFormatException e) {
                            versionInfo.setActive(false);
                            e.printStackTrace();
                        }
                    }

                    // Expects day.month.year followed by hour:minute:second in 24-hour time, read
                    // in the device's default time zone; text that does not parse is logged and
                    // the date stays unset.
                    if (recordDate != null && !recordDate.isEmpty()) {
                        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
                        try {
                            versionInfo.setRecordDate(sdf.parse(recordDate));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return versionInfo;
    }

    /**
     * Allows 20 seconds to connect and 25 seconds per read, and reads the body as UTF-8 with line
     * breaks dropped. It returns whatever was read before a failure, which is an empty string when
     * the request fails outright.
     */
    private static String fetchVersionJson() {
        String url = ApiConfig.getBaseUrl() + "son_versiyon_ver";
        StringBuilder sb = new StringBuilder();
        HttpURLConnection urlConnection = null;
        BufferedReader br = null;
        InputStream inputStream = null;

        try {
            urlConnection = (HttpURLConnection) new URL(url).openConnection();
            urlConnection.setRequestProperty("charset", "utf-8");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setConnectTimeout(20000);
            urlConnection.setReadTimeout(25000);

            inputStream = new BufferedInputStream(urlConnection
                    .getInputStream());
            br = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            inputStream.close();
            br.close();
            urlConnection.disconnect();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, so the connection is released even after an exception.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return sb.toString();
    }
}
