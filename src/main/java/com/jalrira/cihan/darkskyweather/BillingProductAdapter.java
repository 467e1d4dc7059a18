/*
 * Feeds a list of billing SkuDetails into a ListView, where each row shows the product's price,
 * title and description in a recycled row layout. Item ids are simply the row positions.
 */
package com.jalrira.cihan.darkskyweather;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

public class BillingProductAdapter extends BaseAdapter {

    private Context context;

    List<SkuDetails> products = null;

    TextView priceView;
    TextView titleView;
    TextView descriptionView;


    public BillingProductAdapter(Context context, List<SkuDetails> products) {

        this.products = products;
        this.context = context;
    }




    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object getItem(int i) {
        return products.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {

        // Rows handed back by the list are reused, so the layout is inflated only when there is
        // none to recycle.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.odeme_list_row_layout, null);
        }

        priceView = convertView.findViewById(R.id.odeme_row_fiyat_textview);
        titleView = convertView.findViewById(R.id.odeme_row_baslik_textview);
        descriptionView = convertView.findViewById(R.id.odeme_row_aciklama_textview);

        // With no product at this position, the views keep whatever text the recycled row already
        // had.
        if(this.products != null && products.size() > i) {

            SkuDetails product = this.products.get(i);

            priceView.setText(product.getPrice());
            titleView.setText(product.getTitle());
            descriptionView.setText(product.getDescription());
        }

        return convertView;
    }
}
