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

/**
 * Holds the fields of one log entry. Send it with new LogSendTask().execute(logger).
 */
public class RemoteLogger {
    private String query;
    private String placeName;
    private String segmentOne;
    private String segmentTwo;
    private String segmentThree;
    private String segmentFour;
    public RemoteLogger(){}
    public RemoteLogger(String placeName,String segmentOne,String segmentTwo,String segmentThree,String segmentFour,String query){
        this.query=query;
        this.segmentOne=segmentOne;
        this.segmentTwo=segmentTwo;
        this.segmentThree=segmentThree;
        this.segmentFour=segmentFour;
        this.placeName=placeName;
    }
    /**
     * Runs the request on a background thread. Only the first argument is sent, and the response
     * is discarded.
     */
    public static class LogSendTask extends AsyncTask<RemoteLogger,Void,Void>{

        @Override
        protected Void doInBackground(RemoteLogger... params) {
            sendLogRequest(params[0].placeName,params[0].segmentOne,params[0].segmentTwo,
                    params[0].segmentThree,params[0].segmentFour,params[0].query);
            return null;
        }
    }
    /**
     * Builds a GET path log_kaydet/{yer}/{il}/{tarih}/{info}/{cinsiyet}/{sorgu}. Only the first
     * and last segments are URL-encoded, so the middle four must not contain "/", "?" or spaces.
     */
    private static String sendLogRequest(final String yer, final String il,
                                         final String tarih,final String info,
                                         final String cinsiyet,final String sorgu){
        String url= ApiConfig.getBaseUrl()+"log_kaydet/";
        StringBuilder sb=new StringBuilder();
        HttpURLConnection urlConnection=null;
        URL obj;
        StringBuilder reqParams=new StringBuilder();
        // A null or empty query or place becomes a placeholder, so no path segment is empty.
        String s = sorgu != null && !sorgu.isEmpty() ? sorgu : "sorgu_bos";
        String yerValue=yer!=null&&!yer.isEmpty()?yer:"yer_bos";
        try {
            // URLEncoder form-encodes a space as "+", which inside a path means a literal plus, so
            // it is rewritten as "%20".
            reqParams.append(URLEncoder.encode(yerValue,"UTF8").replace("+","%20"));
            reqParams.append("/"+il+"/"+tarih+"/"+info+"/"+cinsiyet+"/").append(URLEncoder.encode(s,"UTF-8").replace("+","%20"));
            url=url+reqParams.toString();
        }
        catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }
        try {
            obj = new URL(url);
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
            Log.i("basarili",url);
        }
        catch (Exception e) {
            e.printStackTrace();}
        finally { if(urlConnection!=null)
            urlConnection.disconnect();
        }
        // Returns the body without line breaks, or "" on failure.
        return sb.toString();
    }
}
