/*
 * Loads the daily forecast in the background and binds it to the list once the host activity is
 * ready. onCreateView inflates the layout and attaches the click listener. onActivityCreated then
 * sets context, activity and the CityStore before starting ForecastLoadTask. The task fetches the
 * daily data from DarkSkyClient and the active important days from CityStore and builds a
 * ForecastAdapter2 off the main thread, and onPostExecute publishes the list and the adapter
 * together.
 */
package com.jalrira.cihan.darkskyweather;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.List;

/**
 * Shows the daily forecast list. Tapping a row switches MainActivity to the hourly page, scrolled
 * to the first hour of that day.
 */
public class DailyForecastFragment extends Fragment {

    public DailyForecastFragment() {
        // Required empty public constructor
    }

    View rootView;
    ListView listView;
    CityStore weatherDatabase;
    List<WeatherData> forecasts;

    Context context;

    Activity activity;

    public static DailyForecastFragment newInstance() {
        return new DailyForecastFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.gunluk_tahmin_fragment, container, false);
        listView = rootView.findViewById(R.id.tahmin_liste);
        listView.setOnItemClickListener(itemClickListener);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = requireContext();
        activity = requireActivity();
        if(activity!=null){
            // The CityStore has to exist before loadForecasts runs, because the task builds no
            // adapter without it.
            weatherDatabase = new CityStore(activity);
        }
        loadForecasts();
    }

    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Until a load has finished, forecasts is null and taps do nothing; otherwise the
            // position is passed on as the day index.
            if (forecasts == null)return;
            if (position == forecasts.size())return;//son öğe, son tıklanılmayacak
            if (activity != null) {
                ((MainActivity) activity).showHourlyForDay(position);
            }
        }
    };

    /**
     * Each call starts a new task, and whichever task finishes last sets the list.
     */
    public void loadForecasts(){
        new ForecastLoadTask().execute();
    }

    private class ForecastLoadTask extends AsyncTask<Void, Void, Void> {
        ForecastAdapter2 adapter = null;
        List<WeatherData> loaded = null;
        @Override
        protected Void doInBackground(Void... arg0) {
            // The list is handed to forecasts in onPostExecute, together with the adapter, so the
            // click listener reads the rows that are shown.
            loaded = DarkSkyClient.getDailyDataList();
            // The adapter is built only for a non-empty list when the database, context and
            // activity are all present. Otherwise it stays null and the list ends up empty.
            if (loaded != null && loaded.size() > 0) {
                if (weatherDatabase != null) {
                    List<DayForecast> importantDays = weatherDatabase.getActiveImportantDays();
                    if (context != null && activity != null) {
                        adapter = new ForecastAdapter2(activity, loaded, importantDays, context);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void ret) {
            // Results are dropped when the fragment is being removed or is no longer attached, so
            // the views of a detached fragment are never touched.
            if(isRemoving()) return;
            if(!isAdded()) return;
            forecasts = loaded;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            if (listView != null){
                // Because the adapter is cleared first, a failed load empties the list instead of
                // leaving an older adapter in place.
                listView.setAdapter(null);
                if (adapter != null)
                    listView.setAdapter(adapter);
            }
        }
    }


}
