/*
 * Sends one usage record to the app's server as a GET request. The request path carries a place
 * name, coordinates, a source number, a flag and a query text. A RemoteLogger only holds those six
 * strings. LogSendTask runs on AsyncTask's background thread, passes the fields of its first
 * argument to sendLogRequest and discards the response.
 */
package com.jalrira.cihan.darkskyweather;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class RemoteLogger {
    private String query;
    private String placeName;
    private String latitude;
    private String longitude;
    private String source;
    private String flag;
    public RemoteLogger(){}
    /**
     * The parameters come in a different order from the fields, with query last. Null or empty
     * place and query values are replaced only when the request is built.
     */
    public RemoteLogger(String placeName,String latitude,String longitude,String source,String flag,String query){
        this.query=query;
        this.latitude=latitude;
        this.longitude=longitude;
        this.source=source;
        this.flag=flag;
        this.placeName=placeName;
    }
    public static class LogSendTask extends AsyncTask<RemoteLogger,Void,Void>{

        @Override
        protected Void doInBackground(RemoteLogger... params) {
            sendLogRequest(params[0].placeName,params[0].latitude,params[0].longitude,
                    params[0].source,params[0].flag,params[0].query);
            return null;
        }
    }
    /**
     * Builds a GET path log_kaydet/{yer}/{latitude}/{longitude}/{source}/{flag}/{sorgu}. source is
     * the caller's number ("1" the app, "2" the notification, "3" to "5" the widgets) and flag one
     * of the caller's settings as "1" or "0". Only the first and last segments are URL-encoded, so
     * the middle four must not contain "/", "?" or spaces.
     */
    private static String sendLogRequest(final String yer, final String latitude,
                                         final String longitude,final String source,
                                         final String flag,final String sorgu){
        String url= ApiConfig.getBaseUrl()+"log_kaydet/";
        StringBuilder sb=new StringBuilder();
        HttpURLConnection urlConnection=null;
        StringBuilder reqParams=new StringBuilder();
        // Placeholders keep the first and last path segments from being empty.
        String sorguValue = sorgu != null && !sorgu.isEmpty() ? sorgu : "sorgu_bos";
        String yerValue=yer!=null&&!yer.isEmpty()?yer:"yer_bos";
        try {
            // URLEncoder writes form encoding, in which a space becomes "+". Replacing "+" with
            // %20 gives path encoding. Example: "Kadıköy Merkez" becomes
            // "Kad%C4%B1k%C3%B6y%20Merkez". A literal "+" was already encoded as %2B, so it is not
            // affected.
            reqParams.append(URLEncoder.encode(yerValue,"UTF8").replace("+","%20"));
            // String concatenation turns a null middle value into the text "null" in the path.
            reqParams.append("/"+latitude+"/"+longitude+"/"+source+"/"+flag+"/").append(URLEncoder.encode(sorguValue,"UTF-8").replace("+","%20"));
            url=url+reqParams.toString();
        }
        catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }
        try {
            URL obj = new URL(url);
            urlConnection = (HttpURLConnection) obj.openConnection();
            urlConnection.setRequestProperty("charset", "utf-8");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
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
            // Logged only after the whole response body has been read.
            Log.i("basarili",url);
        }
        catch (Exception e) {
            e.printStackTrace();}
        finally { if(urlConnection!=null)
            urlConnection.disconnect();
        }
        return sb.toString();
    }
}
