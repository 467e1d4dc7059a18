/*
 * Turns a list of hourly WeatherRecord entries into ListView rows. getView inflates a row for the
 * position and fills in the date, a zero-padded hour, the temperature and its unit, humidity, wind
 * speed, unit and direction, and a summary line. It also sets two images: the weather icon, found
 * by name among the mipmap resources, and a wind arrow rotated by the bearing. Both bitmaps go
 * through MainActivity's shared bitmap cache, so each distinct icon code or bearing is decoded or
 * drawn once and then reused by later rows.
 */
package com.jalrira.cihan.darkskyweather;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class HourlyForecastAdapter extends BaseAdapter {

	List<WeatherRecord> forecasts;
	private LayoutInflater inflater;
	Context context;
	
	/**
	 * Any failure is printed and yields null, and the summary builder concatenates whatever comes
	 * back.
	 */
	private String getResourceString(int resource_id) {
	
		String result = null;
		try {
			result = this.context.getString(resource_id);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * The inflater comes from the activity, while string and resource lookups use the separate
	 * context argument.
	 */
	public HourlyForecastAdapter(Activity activity, List<WeatherRecord> forecasts, Context context) {
	
		this.inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.forecasts = forecasts; 
		this.context = context;
	}
	
	@Override
	public int getCount() {
	
		return this.forecasts.size();
	}

	@Override
	public Object getItem(int position) {
	
		return this.forecasts.get(position);
	}

	@Override
	public long getItemId(int position) {
	
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	
		WeatherRecord weatherRecord = this.forecasts.get(position);
		View rowLayout = this.inflater.inflate(R.layout.saatlik_tahmin_satir, parent, false);
		TextView tarihTextview = rowLayout.findViewById(R.id.st_tarih_text);
		TextView zamanTextview = rowLayout.findViewById(R.id.st_zaman_text);
		LinearLayout zamanLinearLayout = rowLayout.findViewById(R.id.st_zaman_linear);
		ImageView iconImageView = rowLayout.findViewById(R.id.st_icon_resim);
		TextView sicaklikTextview = rowLayout.findViewById(R.id.st_sicaklik_text);
		TextView sicaklikBirimTextview = rowLayout.findViewById(R.id.saatlik_satir_sicaklik_birim);
		TextView ruzgarBirimTextview = rowLayout.findViewById(R.id.saatlik_satir_ruzgar_birim);
		TextView nemTextview = rowLayout.findViewById(R.id.st_nem_text);
		TextView ruzgarHizTextview = rowLayout.findViewById(R.id.st_ruzgar_hiz_text);
		TextView ruzgarYonTextview = rowLayout.findViewById(R.id.st_ruzgar_yon_text);
		ImageView ruzgarYonImageView = rowLayout.findViewById(R.id.st_ruzgar_yon_resim);
		TextView durumTextview = rowLayout.findViewById(R.id.st_durum_aciklama_text);

		String icon = weatherRecord.getIcon();

		String humidity = "%" + weatherRecord.getHumidity();
		nemTextview.setText(humidity);

		// The cache key is the icon code, so all rows with the same icon share one bitmap. The
		// icon code is also used as a mipmap resource name and must match one.
		Bitmap iconBitmap = MainActivity.getCachedBitmap("tahmin_icon" + icon);
		if(iconBitmap != null) {

			iconImageView.setImageBitmap(iconBitmap);
		}
		else {

			Bitmap orjinalIconBitmap = BitmapFactory.decodeResource(context.getResources(), rowLayout.getResources().getIdentifier(icon, "mipmap", context.getPackageName()));
			iconImageView.setImageBitmap(orjinalIconBitmap);

			MainActivity.cacheBitmap("tahmin_icon" + icon, orjinalIconBitmap);
		}

		rowLayout.setBackgroundResource(R.drawable.acik_gri_seffaf_oval_background);
		String tarih = weatherRecord.getDayOfMonth() + " " + weatherRecord.getMonth() + " " + weatherRecord.getWeekday();
		tarihTextview.setText(tarih);

		// Hours below 10 get a leading zero, so 7 shows as 07:00 and 14 as 14:00.
		short saat = weatherRecord.getHour();
		if(saat < 10)
			zamanTextview.setText("0" + saat + ":00");
		else
			zamanTextview.setText(saat + ":00");

		sicaklikTextview.setText(String.valueOf(weatherRecord.getTemperature()));

		String sicaklikBirim = WeatherApplication.formatUnit(WeatherApplication.MeasureKind.sicaklik, context);
		sicaklikBirimTextview.setText(sicaklikBirim);

		nemTextview.setText(humidity);

		// rüzgar yön icon
		ruzgarYonImageView.setBackgroundResource(R.mipmap.ruzgar_yon_arkaplan);

		// The cache key is the wind bearing, so all rows with the same bearing share one arrow.
		Bitmap ruzgarYon = MainActivity.getCachedBitmap("ruzgar_yon" + weatherRecord.getWindBearing());
		if(ruzgarYon != null) {

			ruzgarYonImageView.setImageBitmap(ruzgarYon);
		}
		else {

			Bitmap bmpOriginal = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ruzgar_yon);
			// The arrow is drawn onto a blank ARGB_8888 bitmap of the same size, rotated by the
			// bearing in degrees around its centre; a bearing of 90, for example, turns it a
			// quarter turn clockwise. Corners that rotate outside the original bounds are clipped.
			Bitmap bmpRotated = Bitmap.createBitmap(bmpOriginal.getWidth(), bmpOriginal.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bmpRotated);
			canvas.rotate(weatherRecord.getWindBearing(), bmpOriginal.getWidth() / 2, bmpOriginal.getHeight() / 2);
			canvas.drawBitmap(bmpOriginal, 0, 0, null);
			ruzgarYonImageView.setImageBitmap(bmpRotated);

			MainActivity.cacheBitmap("ruzgar_yon" + weatherRecord.getWindBearing(), bmpRotated);
		}


		ruzgarHizTextview.setText(String.valueOf(weatherRecord.getWindSpeed()));

		String ruzgarBirim = WeatherApplication.formatUnit(WeatherApplication.MeasureKind.ruzgar_hiz, context);
		ruzgarBirimTextview.setText(ruzgarBirim);

		ruzgarYonTextview.setText(weatherRecord.getWindDirection());


		String durum = weatherRecord.getSummary();
		// Precipitation probability is appended only from 30 upward, so 29 adds nothing and 30
		// adds a second line ending in %30.
		if(weatherRecord.getPrecipProbability() >= 30)
			durum += "\n" + context.getString(R.string.mtn_main_yagis_ihtimali) + " %" + weatherRecord.getPrecipProbability();

		// The feels-like text is added only when the apparent temperature differs from the
		// temperature. It is joined after the summary, or after the precipitation line, with a
		// dash and a degree sign.
		if(weatherRecord.getApparentTemperature() != weatherRecord.getTemperature())
			durum += " - " + getResourceString(R.string.mtn_adapter_saatlik_tahmin_hissedilen) + " " + weatherRecord.getApparentTemperature() + "\u00B0";


		durumTextview.setText(durum);

		return rowLayout;
	}





}
