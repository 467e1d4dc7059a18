/*
 * Feeds a list of warning entries to an Android list view, one row per entry showing the warning
 * text and its period. The list given to the constructor is held as is, not copied.
 */
package com.jalrira.cihan.darkskyweather;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class WarningListAdapter extends BaseAdapter {
    List<WarningEntry> items;
    private Context context;

    public WarningListAdapter(Context c, List<WarningEntry> items) {
        this.items = items;
        this.context = c;
    }

    @Override
    public int getCount() {
        // The list must not be null. The row count is its size, and each position doubles as the
        // row id.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A row is inflated only when no recycled view comes in. Both text views are set below on
        // every call, so a recycled row never keeps text from its earlier position.
        if (view == null) {
            view = LayoutInflater.from(this.context).inflate(R.layout.uyari_satir_layout, null);
        }

        WarningEntry warning = items.get(i);

        TextView uyari = view.findViewById(R.id.uyari_text);
        TextView periyot = view.findViewById(R.id.uyari_periyod_text);

        uyari.setText(warning.getText());
        periyot.setText(warning.getPeriod());

        return view;
    }
}
