/*
 * Supplies the cells of a home-screen widget grid that shows daily forecasts. The service hands
 * the widget host a factory. The factory loads the forecast list once in onCreate and cuts it to
 * the first three items, then builds one RemoteViews cell per item on request. Each cell shows the
 * time, a "high / low unit" line and the forecast icon, and carries a fill-in intent that opens
 * the main activity.
 */
package com.jalrira.cihan.darkskyweather;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.List;

public class WidgetTahminGridAdapter extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // The application context is passed, not the service, so the factory does not keep the
        // service itself.
        return new ForecastGridFactory(getApplicationContext(), intent);
    }

    class ForecastGridFactory implements RemoteViewsFactory {
        private Context context;
        private List<ForecastItem> forecasts;

        public ForecastGridFactory(Context context, Intent intent) {
            this.context = context;

            intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        }

        @Override
        public int getCount() {
            // Before onCreate has run, or when loading returned null, the grid has no cells.
            if (forecasts != null) {
                return forecasts.size();
            }
            return 0;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public RemoteViews getLoadingView() {
            return null;
        }

        @Override
        public RemoteViews getViewAt(int i) {
            // An index past the trimmed list, or a null item, returns null instead of a view.
            if (forecasts != null && forecasts.size() > i) {
                ForecastItem forecastItem = forecasts.get(i);

                if (forecastItem != null) {
                    RemoteViews rv = new RemoteViews(this.context.getPackageName(), R.layout.widget_ht_tahmin_grid_layout);

                    // Tapping a cell opens the app's main screen
                    Intent launchIntent = new Intent(Intent.ACTION_MAIN, null);
                    launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    launchIntent.setComponent(new ComponentName("com.jalrira.cihan.darkskyweather", "com.jalrira.cihan.darkskyweather.MainActivity"));
                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // A fill-in intent takes effect only together with a pending intent template
                    // set on the collection view. It is merged into that template when the cell is
                    // tapped.
                    rv.setOnClickFillInIntent(R.id.widget_ht_gosterim_layout, launchIntent);

                    rv.setTextViewText(R.id.widget_ht_tahmin_zaman_text, forecastItem.getTime());
                    // The int casts truncate toward zero. For example, high 23.7 and low -2.6 show
                    // as "23 / -2" followed by the temperature unit text.
                    rv.setTextViewText(R.id.widget_ht_tahmin_sicaklik_text, (int) forecastItem.getHighTemperature() + " / " + (int) forecastItem.getLowTemperature() + " " + WeatherApplication.formatUnit(WeatherApplication.MeasureKind.sicaklik, context));

                    String iconName = forecastItem.getIcon();
                    // A null or empty icon name leaves the image view as the layout defines it.
                    if (iconName != null && !iconName.isEmpty()) {
                        int resourceId = this.context.getResources().getIdentifier(iconName, "mipmap", this.context.getPackageName());

                        rv.setImageViewResource(R.id.widget_ht_tahmin_hava_icon, resourceId);
                    }
                    return rv;
                }
            }

            return null;
        }

        @Override
        public int getViewTypeCount() {
            // Every cell uses the same layout, so one view type is enough.
            return 1;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are positions, and a position names a different item whenever the list changes,
            // so the ids are not declared stable.
            return false;
        }

        @Override
        public void onCreate() {
            // Loaded only here. onDataSetChanged below does nothing, so this factory never reloads
            // the list.
            this.forecasts = DarkSkyClient.getDailyForecasts();

            // The widget grid shows only the first three forecasts
            if (forecasts != null && forecasts.size() > 3) {
                // Removes from the end down to index 3 so earlier indices never shift. A list of 7
                // loses indices 6, 5, 4 and 3 and keeps 0 to 2. A failed remove is printed and the
                // loop moves on to the next index.
                for (int i = forecasts.size() - 1; 3 <= i; i--) {
                    try {
                        forecasts.remove(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }

        @Override
        public void onDataSetChanged() {
        }

        @Override
        public void onDestroy() {
        }
    }
}
