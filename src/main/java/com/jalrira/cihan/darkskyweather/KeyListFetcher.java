/*
 * Downloads the list of weather API keys from the app's own backend and pulls out the key strings;
 * loadKeyList runs the fetch and then the parse.
 */
package com.jalrira.cihan.darkskyweather;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class KeyListFetcher {
    /**
     * Allows 20 seconds to connect and 25 seconds per read. It returns the body read so far, which
     * is an empty string when the connection fails; error statuses make getInputStream throw, so
     * they end up there too.
     */
    private static String fetchKeyListJson() {
        String url = ApiConfig.getBaseUrl() + "darksky_key_list_ver";
        StringBuilder sb = new StringBuilder();
        HttpURLConnection urlConnection = null;
        BufferedReader br = null;
        InputStream inputStream = null;

        try {
            URL url1 = new URL(url);
            urlConnection = (HttpURLConnection) url1.openConnection();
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
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return sb.toString();
    }



    /**
     * Returns null for null or empty text and otherwise a list of each entry's key value, e.g.
     * {"darksky_key_list_verResult":[{"key":"a"},{"key":"b"}]} gives [a, b]. A malformed reply, or
     * an entry without a key, is logged, and the keys added before it are kept.
     */
    private static List<String> parseKeyList(String respText) {
        List<String> keyList;

        if (respText == null || respText.isEmpty()) {
            return null;
        } else {
            keyList = new ArrayList<>();

            try {
                JSONObject jsonObject = new JSONObject(respText);
                JSONArray jsonArr = jsonObject.getJSONArray("darksky_key_list_verResult");

                for (int i = 0; i < jsonArr.length(); i++) {
                    JSONObject jsonObj = jsonArr.getJSONObject(i);
                    keyList.add(jsonObj.getString("key"));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return keyList;
    }

    public static List<String> loadKeyList() {
        String keyListJson = fetchKeyListJson();
        return parseKeyList(keyListJson);
    }


}
