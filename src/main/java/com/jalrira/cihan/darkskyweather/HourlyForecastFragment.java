/*
 * Shows the hourly forecast list and loads it off the UI thread. onCreateView finds the list, and
 * onActivityCreated captures the activity and context, then starts a LoadTask. The task's
 * background step fetches the forecasts from DarkSkyClient and builds the adapter; its UI step
 * attaches that adapter only while the fragment is still added. scrollToDay later uses the stored
 * forecasts to jump to the first hour of a given day.
 */
package com.jalrira.cihan.darkskyweather;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.List;

public class HourlyForecastFragment extends Fragment {

	Activity activity = null;
	Context context = null;
	View rootView = null;
	ListView listView = null;
	List<WeatherRecord> forecasts = null;

	public static HourlyForecastFragment newInstance() {

		return new HourlyForecastFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	
		this.rootView = inflater.inflate(R.layout.saatlik_tahmin_fragment, container, false);
		this.listView = this.rootView.findViewById(R.id.st_tahmin_liste);
		
		return this.rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	
		super.onActivityCreated(savedInstanceState);
		this.activity = this.requireActivity();
		this.context = this.requireContext();
		
		this.loadForecasts();
	}

	// Saatlik tahmin listesinde istenen güne (24 saat) çabucak ulaşmak için...
	public void scrollToDay(int gunIndex) {

		try {

			int saatPozisyon = 0;

			if(forecasts != null && forecasts.size() > 0) {

				short baslangicSaat = forecasts.get(0).getHour();

				if(gunIndex != 0 && gunIndex > 0) {

					// The first row is hour baslangicSaat, so day n starts (n*24 - start) rows
					// down. For example, a list starting at 15:00 with gunIndex 1 gives 9, the
					// 00:00 row. Day 0 or a negative index stays at row 0.
					saatPozisyon = (gunIndex * 24) - baslangicSaat;
				}
			}

			// A position beyond the list is ignored, and the page is not switched.
			if(this.listView.getCount() > saatPozisyon) {

				if (activity != null)
					((MainActivity) activity).setCurrentPage(UvIndex.HOURLY_PAGE);

				this.listView.setSelection(saatPozisyon);
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}




	public void loadForecasts() {

		new LoadTask().execute();
	}
	
	private class LoadTask extends AsyncTask<Void, Void, Void> {
	
		HourlyForecastAdapter adapter = null;
	
		@Override
		protected Void doInBackground(Void... args) {
		
			// Assigned on the background thread, while scrollToDay reads the field on the UI
			// thread.
			forecasts = DarkSkyClient.getHourlyForecasts();
			if(forecasts != null && forecasts.size() > 0) {
				
				if(activity != null && context != null)
					adapter = new HourlyForecastAdapter(activity, forecasts, context);
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
		
			// The task may finish after the fragment is detached, and this check keeps it from
			// touching the list then.
			if(!isRemoving() && isAdded()) {
				
				if(adapter != null)
					adapter.notifyDataSetChanged();
					
				if(listView != null) {
				
					listView.setAdapter(null);
					if(adapter != null)
						listView.setAdapter(adapter);
				}
			}
		}
	}
}
