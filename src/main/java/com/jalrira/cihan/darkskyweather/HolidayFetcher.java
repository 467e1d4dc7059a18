/*
 * Downloads a list of dated entries from the endpoint "onemli_gunler_ver" under
 * ApiConfig.getBaseUrl() and turns each element of its JSON result array into a DayForecast.
 * fetchHolidays chains the two steps: fetchResponse makes a blocking HTTP request and returns the
 * body, and parseHolidays copies the fields onto DayForecast setters. Neither step throws.
 * Failures are printed and show up as an empty body, a null list or a shortened list. Because the
 * request blocks until it ends or times out, Android callers must run it off the main thread.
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
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HolidayFetcher {

    /**
     * Reads the whole body line by line and joins the lines with no separator, so line breaks in
     * the response are dropped. Any failure, including an error status that makes getInputStream
     * throw, is printed, and the method returns whatever was read so far, often the empty string.
     */
    private static String fetchResponse()
    {
        String url =ApiConfig.getBaseUrl()+ "onemli_gunler_ver";
        StringBuilder serverString = new StringBuilder();
        HttpURLConnection urlConnection=null;
        try {
            urlConnection = (HttpURLConnection) new URL(url).openConnection();
            try {
                urlConnection.setRequestProperty("charset", "utf-8");
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // Connecting may take up to 20 s, and each read may wait up to 25 s.
                urlConnection.setConnectTimeout(20000);
                urlConnection.setReadTimeout(25000);
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    serverString.append(line);
                }
                in.close();
                reader.close();
                urlConnection.disconnect();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return serverString.toString();
    }
    /**
     * Returns null for a null or empty body and a list otherwise. Malformed JSON, a missing result
     * array, or an element with a missing or wrongly typed field throws an exception that ends the
     * loop. The list then keeps only the elements built before that point.
     */
    private static List<DayForecast> parseHolidays(String responseString)
    {
        List<DayForecast> importantDays = null;
        if(responseString!=null && !responseString.isEmpty()) {
            importantDays = new ArrayList<>();
            try {
                JSONObject response=new JSONObject(responseString);
                JSONArray array = response.getJSONArray("onemli_gunler_verResult");
                for (int i = 0; i < array.length(); i++)
                {
                    DayForecast importantDay=new DayForecast();
                    JSONObject obj=array.getJSONObject(i);
                    //bir gunun asagidaki tum bilgilerini olusturuyoruz
                    String aciklama = obj.getString("aciklama");
                    String gun_adi = obj.getString("gun_adi");
                    int id = obj.getInt("id");
                    String mesaj = obj.getString("mesaj");
                    String metin = obj.getString("metin");
                    String bas_tarih_str = obj.getString("bas_tarih");
                    String bit_tarih_str = obj.getString("bit_tarih");
                    String mini_mesaj = obj.getString("mini_mesaj");
                    String resim_id = obj.getString("resim_id");
                    // The int values are narrowed: shorts keep the low 16 bits and
                    // tarih_kisitlamali keeps the low 8. The restriction flag is set only when the
                    // narrowed byte is 1, so 257 also sets it.
                    short max_gosterim_sayi =(short)obj.getInt("max_gosterim_sayi");
                    short surum_kodu = (short)obj.getInt("surum_kodu");
                    byte tarih_kisitlamali = (byte) obj.getInt("tarih_kisitlamali");
                    short tip = (short) obj.getInt("tip");

                    // The pattern expects day.month.year with 24-hour time and seconds. A value
                    // that does not parse leaves that date null, and the entry is still added.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
                    Date bas_tarih = null;
                    try {
                        bas_tarih = simpleDateFormat.parse(bas_tarih_str);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    Date bit_tarih = null;
                    try {
                        bit_tarih = simpleDateFormat.parse(bit_tarih_str);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    //gelen bilgileri gune atama
                    importantDay.setStartDate(bas_tarih);
                    importantDay.setEndDate(bit_tarih);
                    importantDay.setId(id);
                    importantDay.setMessage(mesaj);
                    importantDay.setDescription(aciklama);
                    importantDay.setName(gun_adi);
                    importantDay.setText(metin);
                    importantDay.setShortMessage(mini_mesaj);
                    importantDay.setImageId(resim_id);
                    importantDay.setMaxShowCount(max_gosterim_sayi);
                    importantDay.setVersionCode(surum_kodu);
                    importantDay.setDateRestricted(tarih_kisitlamali==1);
                    importantDay.setType(tip);

                    //gune alinan bilgiler yukleniyor
                    importantDays.add(importantDay);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return importantDays;
    }

    public static List<DayForecast> fetchHolidays()
    {
        return parseHolidays(fetchResponse());
    }

}
