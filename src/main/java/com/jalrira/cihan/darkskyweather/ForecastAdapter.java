/*
 * Supplies one inflated row per ForecastItem in the given list to an AdapterView. Each row shows
 * the item's time text, its high and low temperatures with the unit from
 * WeatherApplication.formatUnit, and an icon looked up by resource name. The adapter holds the
 * list by reference, so the list's size at each getCount call decides the row count.
 */
package com.jalrira.cihan.darkskyweather;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class ForecastAdapter extends BaseAdapter {
    List<ForecastItem> items;
    private Context context;

    public ForecastAdapter(Context context, List<ForecastItem> list) {
        this.items = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when there is no recycled view to reuse; on a recycled row all three views
        // are overwritten below.
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.tahmin_3_gunluk_layout, null);
        ForecastItem item = items.get(position);
        //region Reference
        TextView gunText = convertView.findViewById(R.id.t3_gunluk_zaman_text);
        ImageView hava_icon_image = convertView.findViewById(R.id.t3_gunluk_hava_icon);
        TextView sicaklik_text = convertView.findViewById(R.id.t3_gunluk_sicaklik_text);
        //endregion
        //region set values on reference
        gunText.setText(item.getTime());
        // Both temperatures are cast to int, which truncates toward zero: 21.7 and -3.5 show as
        // "21 / -3", followed by a space and the unit label.
        sicaklik_text.setText((int) item.getHighTemperature() + " / " + (int) item.getLowTemperature() + " " + WeatherApplication.formatUnit(WeatherApplication.MeasureKind.sicaklik, context));

        // icon image' setting
        String iconimagename = item.getIcon();
        // With a null or empty icon name the image is cleared, so a reused view does not keep the
        // previous row's icon.
        if (iconimagename != null && !iconimagename.isEmpty()) {
            // The icon name is resolved at runtime to a mipmap resource id in this app's package.
            int resimIcon = context.getResources().getIdentifier(iconimagename, "mipmap", context.getPackageName());
            hava_icon_image.setImageResource(resimIcon);
        } else {
            hava_icon_image.setImageDrawable(null);
        }
        //endregion
        return convertView;
    }
}
