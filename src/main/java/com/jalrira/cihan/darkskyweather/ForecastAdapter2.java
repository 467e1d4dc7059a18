/*
 * Feeds the daily list view from the WeatherData days and the important days. getCount adds one
 * row past the days, getItem answers null for it, and getView builds that row as the credit line
 * and every other row from its day. A day row shows the date, icon, high and low, the summary with
 * rain chance, and the names of important days that start on that day.
 */
package com.jalrira.cihan.darkskyweather;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * The daily forecast list: one row per day with the important days that start on it, and one last
 * row with no day, which carries only the data source's credit.
 */
public class ForecastAdapter2 extends BaseAdapter {

    List<WeatherData> forecasts;
    List<DayForecast> importantDays;
    private LayoutInflater inflater;
    Context context;

    public ForecastAdapter2(Activity activity, List<WeatherData> forecasts, List<DayForecast> importantDays, Context context) {
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.forecasts = forecasts;
        this.importantDays = importantDays;
        this.context = context;
    }

    @Override
    public int getCount() {
        // The extra row is the credit line, so an empty forecast list still shows one row.
        return forecasts.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return position < forecasts.size() ? forecasts.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is never reused, so the visibility
        // changes made for the credit row can never carry over into a day row.
        View rowLayout = inflater.inflate(R.layout.gunluk_tahmin_satir, parent, false);
        // son satir: gun yok, yalnizca kaynak yazisi
        if (position >= forecasts.size()) {
            rowLayout.findViewById(R.id.gts_gun_linear).setVisibility(View.GONE);
            rowLayout.findViewById(R.id.gts_kaynak_text).setVisibility(View.VISIBLE);
            return rowLayout;
        }
        WeatherData day = forecasts.get(position);
        rowLayout.setBackgroundResource(R.drawable.acik_gri_seffaf_oval_background);

        TextView tarihText = rowLayout.findViewById(R.id.gts_tarih_text);
        ImageView iconImage = rowLayout.findViewById(R.id.gts_icon_resim);
        TextView sicaklikText = rowLayout.findViewById(R.id.gts_sicaklik_text);
        TextView durumText = rowLayout.findViewById(R.id.gts_durum_text);
        TextView onemliGunText = rowLayout.findViewById(R.id.gts_onemli_gun_text);

        tarihText.setText(WeatherApplication.formatDateLong(day.getTime(), day.getTimezone()));
        // The icon code is looked up as a mipmap resource name; getIdentifier returns 0 when no
        // such resource exists.
        iconImage.setImageResource(context.getResources().getIdentifier(day.getIcon(), "mipmap", context.getPackageName()));
        // A high of 21.6 and a low of 12.4 show as "22 / 12 " followed by the temperature unit.
        sicaklikText.setText(Math.round(day.getTemperatureMax()) + " / " + Math.round(day.getTemperatureMin()) + " "
                + WeatherApplication.formatUnit(WeatherApplication.MeasureKind.sicaklik, context));

        String durum = day.getSummary();
        // Yagis ihtimali saatlik listedeki gibi %30 ve uzerinde eklenir
        if (day.getPrecipProbability() >= 30)
            durum += "\n" + context.getString(R.string.mtn_main_yagis_ihtimali) + " %" + day.getPrecipProbability();
        durumText.setText(durum);

        // The day's date at the forecast place, against each important day's start date in the
        // device's time zone, where CityStore read it.
        SimpleDateFormat dayFormat = new SimpleDateFormat("dd.MM.yyyy");
        dayFormat.setTimeZone(TimeZone.getTimeZone(day.getTimezone()));
        // The day start is in epoch seconds, times 1000 for Date; formatted in the place's zone it
        // gives that place's calendar date.
        String date = dayFormat.format(new Date(day.getTime() * 1000));
        // No time zone is set, so this formatter uses the device's default.
        SimpleDateFormat localFormat = new SimpleDateFormat("dd.MM.yyyy");
        String gunler = "";
        if (importantDays != null) {
            for (int i = 0; i < importantDays.size(); i++) {
                DayForecast importantDay = importantDays.get(i);
                if (importantDay.getStartDate() != null && date.equals(localFormat.format(importantDay.getStartDate()))) {
                    // Several matches on one day are joined with ", " in list order.
                    gunler = gunler.isEmpty() ? importantDay.getName() : gunler + ", " + importantDay.getName();
                }
            }
        }
        // The text view is made visible only when a name matched; otherwise it keeps the
        // visibility the layout gives it.
        if (!gunler.isEmpty()) {
            onemliGunText.setText(gunler);
            onemliGunText.setVisibility(View.VISIBLE);
        }
        return rowLayout;
    }
}
