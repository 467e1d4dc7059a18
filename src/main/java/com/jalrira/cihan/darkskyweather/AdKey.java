/*
 * Fetches a list of id and key pairs from the server at ApiConfig.getBaseUrl() and turns it into
 * AdKey objects. loadAdKeys chains the two private steps. downloadKeyList returns the raw response
 * body, and parseKeyList reads its reklam_key_list_verResult array. Both steps run on the calling
 * thread and report failures only by printing a stack trace, so a caller sees trouble only as a
 * null or short list.
 */
package com.jalrira.cihan.darkskyweather;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdKey {

    private String reklamId;
    private String reklamKey;
    public String getReklamId() {
        return reklamId;
    }

    public void setReklamId(String reklamId) {
        this.reklamId = reklamId;
    }

    public String getReklamKey() {
        return reklamKey;
    }

    public void setReklamKey(String reklamKey) {
        this.reklamKey = reklamKey;
    }


    /**
     * Returns the response body with its line breaks removed, since each line is appended with no
     * separator. On any exception it returns whatever was read so far, often an empty string.
     */
    private static String downloadKeyList() {
        String requestUrl = ApiConfig.getBaseUrl()+"reklam_key_list_ver";
        StringBuilder result = new StringBuilder();
        HttpURLConnection conn = null;
        BufferedInputStream bufferedInputStream = null;
        BufferedReader reader = null;
        try {
            URL url = new URL(requestUrl);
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
     * Returns null for null or empty input, otherwise a list. If an entry lacks reklam_id or
     * reklam_key, getString throws and the entries parsed before it are kept. A bad third entry,
     * for example, leaves a two-element list.
     */
    private static List<AdKey> parseKeyList(String jsonResult){
        List<AdKey> adKeyList = null;
        if(jsonResult != null && !jsonResult.isEmpty()){
            adKeyList = new ArrayList<>();
        }else{
            return null;
        }
        try {
            JSONObject head = new JSONObject(jsonResult);
            JSONArray resultlist = head.getJSONArray("reklam_key_list_verResult");

            for (int i = 0; i < resultlist.length(); i++) {
                AdKey adKey = new AdKey();
                JSONObject object = resultlist.getJSONObject(i);
                String id = object.getString("reklam_id");
                String key = object.getString("reklam_key");
                adKey.setReklamId(id);
                adKey.setReklamKey(key);
                adKeyList.add(adKey);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return adKeyList;
    }

    /**
     * A failed download gives an empty string, so this then returns null.
     */
    public static List<AdKey> loadAdKeys() {
        return parseKeyList(downloadKeyList());
    }


}
