/*
 * Fetches a list of key records from an endpoint under ApiConfig's base URL and turns it into
 * HereApiKey objects, each holding an id, an app id and an app code. fetchKeys chains a blocking
 * HTTP GET in fetchKeyJson to the JSON parsing in parseKeys. CityStore stores and reads the same
 * three fields in its here_keys table.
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

public class HereApiKey {
    private long id;
    private String appId;
    private String appCode;
    /**
     * Expects an object whose here_key_list_verResult array holds objects with id, app_id and
     * app_code. Null or empty input returns null. A JSON error keeps the keys parsed before it, so
     * a broken third element yields a two-element list.
     */
    private static List<HereApiKey> parseKeys(final String keyJson)
    {
        List<HereApiKey> hereKeys=null;
        String appId;
        String appCode;
        if(keyJson!=null&&!keyJson.isEmpty()){
            hereKeys=new ArrayList<>();
            try {
                JSONObject jsonObject=new JSONObject(keyJson);
                JSONArray appKeys=jsonObject.getJSONArray("here_key_list_verResult");
                HereApiKey temp;
                for(int i=0;i<appKeys.length();i++){
                    temp=new HereApiKey();
                    JSONObject key=appKeys.getJSONObject(i);
                    appId= key.getString("app_id");
                    appCode=key.getString("app_code");
                    // getInt reads the JSON id as an int, which then widens into the long field.
                    temp.setId(key.getInt("id"));
                    temp.setAppCode(appCode);
                    temp.setAppId(appId);
                    hereKeys.add(temp);
                }

            }
            catch (Exception e){e.printStackTrace();}
        }
        return hereKeys;
    }
    /**
     * Joins the response lines without newlines, which JSON parsing tolerates. Any failure is
     * printed, and the text read so far is returned; empty text becomes null in parseKeys.
     */
    private static String fetchKeyJson(){
        String url=ApiConfig.getBaseUrl()+"here_key_list_ver";
        StringBuilder sb=new StringBuilder();
        HttpURLConnection urlConnection=null;
        try {
            URL obj = new URL(url);
            urlConnection = (HttpURLConnection) obj.openConnection();
            urlConnection.setRequestProperty("charset", "utf-8");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Allows up to 20 s to connect and 25 s per read, and the calling thread is blocked
            // meanwhile.
            urlConnection.setConnectTimeout(20000);
            urlConnection.setReadTimeout(25000);
            String line;
            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            in.close();
            reader.close();
            urlConnection.disconnect();
        }
        catch (Exception e) {
            e.printStackTrace();}
        finally { if(urlConnection!=null)
            urlConnection.disconnect();
        }
        return sb.toString();
    }

    public static List<HereApiKey> fetchKeys(){
       return parseKeys(fetchKeyJson());
    }

    public String getAppCode() {
        return appCode;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public long getId() {
        return id;
    }
}
