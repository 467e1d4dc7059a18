/*
 * Supplies the rows of a home-screen widget's forecast grid from a factory that the collection
 * host creates through onGetViewFactory. onCreate takes the daily forecast list from DarkSkyClient
 * and cuts it down to its first three entries. getCount and getViewAt then read that list: each
 * cell shows a time, a high/low temperature pair with its unit, an icon looked up by name among
 * the mipmap resources, and a fill-in intent that opens MainActivity. onDataSetChanged does
 * nothing, so the list is only read when a factory is created.
 */
package com.jalrira.cihan.darkskyweather;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.List;

public class Widget4x3TahminGridAdapter extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new GridViewFactory(getApplicationContext(),intent);
    }

    class GridViewFactory implements RemoteViewsService.RemoteViewsFactory {
        private List<ForecastItem> items;
        private Context context;
        public GridViewFactory(Context context,Intent intent){
            this.context = context;
            intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        }
        @Override
        public int getCount() {
            // A null list, as before onCreate or when the client returned null, gives a grid with
            // no cells.
            return items != null ? items.size() : 0;
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public RemoteViews getLoadingView() {
            return null;
        }
        @Override
        public RemoteViews getViewAt(int position) {
            // Positions at or past the end get no view; with the list cut to three items, position
            // 3 returns null here.
            if(items == null || items.size() <= position){
                return null;
            }
            ForecastItem item = items.get(position);
            if(item != null) {
                RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.widget4x3_tahmin_grid_layout);

                Intent resultIntent = new Intent(Intent.ACTION_MAIN, null);
                resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                ComponentName cn = new ComponentName("com.jalrira.cihan.darkskyweather", "com.jalrira.cihan.darkskyweather.MainActivity");
                resultIntent.setComponent(cn);
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // This fill-in intent is merged into the pending intent template set on the grid,
                // so one template serves every cell.
                view.setOnClickFillInIntent(R.id.widget4x3_gosterim_layout, resultIntent);

                view.setTextViewText(R.id.widget4x3_tahmin_zaman_text, item.getTime());
                // The casts cut toward zero rather than rounding: a high of 21.7 and a low of -3.9
                // give "21 / -3 " followed by the unit text.
                String sicaklik_text = ((int) item.getHighTemperature()) + " / " + ((int) item.getLowTemperature()) + " " + WeatherApplication.formatUnit(WeatherApplication.MeasureKind.sicaklik,context);
                view.setTextViewText(R.id.widget4x3_tahmin_sicaklik_text, sicaklik_text);
                String icon = item.getIcon();
                if(icon != null && !icon.isEmpty()) {
                    // getIdentifier returns 0 when no mipmap has this name, so an unknown icon
                    // name still reaches setImageViewResource, with id 0.
                    int iconResId = context.getResources().getIdentifier(icon, "mipmap", context.getPackageName());
                    view.setImageViewResource(R.id.widget4x3_tahmin_hava_icon, iconResId);
                }
                return view;
            }
            return null;
        }
        @Override
        public int getViewTypeCount() {
            return 1;
        }
        @Override
        public boolean hasStableIds() {
            // Ids are only positions, and the trimmed list is rebuilt on each onCreate, so the
            // host is told they are not stable.
            return false;
        }
        @Override
        public void onCreate() {
            items = DarkSkyClient.getDailyForecasts();
            // only the first three forecasts are shown
            if(items != null && items.size() > 3) {
                // The loop removes from the end down to index 3 so that earlier removals never
                // shift the indexes still to be removed; seven items lose indexes 6, 5, 4 and 3
                // and keep 0 to 2. A failed remove is printed and the loop goes on.
                for (int i = items.size() - 1; 3 <= i; i--) {
                    try {
                        items.remove(i);
                    }
                    catch(Exception e){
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
