/*
 * Backs an autocomplete field with a list of places that the caller replaces as a whole, while the
 * filter passes that list through unchanged. Rows show each place's display name, and choosing a
 * suggestion puts its formatted address into the text field.
 */
package com.jalrira.cihan.darkskyweather;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public  class PlaceAdapter extends ArrayAdapter<Place>{
    Context context;
    /**
     * Used in place of ArrayAdapter's own storage; getCount and getItem read this list, so items
     * added through the inherited add methods are not what gets shown.
     */
    private List<Place> places;

    public PlaceAdapter(Context context) {
        super(context, R.layout.search_auto_complete_row);
        this.context = context;
        places = new ArrayList<Place>();
    }

    public void clearPlaces() {
        places.clear();
        notifyDataSetChanged();
    }

    /**
     * Null is taken as an empty result.
     */
    public void replacePlaces(List<Place> newPlaces) {
        places.clear();
        if(newPlaces != null) {
            places.addAll(newPlaces);
        }
        notifyDataSetChanged();

    }

    public int getCount() {
        return places.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            public String convertResultToString(Object resultValue) {
                Place place = (Place)resultValue;
                String address = null;
                if(place != null) {
                    address = place.formatAddress();

                }

                return address;
            }
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                if(constraint != null) {
                    // Hands back the same list object rather than a copy, so later replacePlaces
                    // calls change it too; a null constraint leaves the count at 0.
                    filterResults.values = places;
                    filterResults.count = places.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence contraint, FilterResults results) {
                // An empty list or a null constraint gives a count of 0 and invalidates the
                // dropdown, while any other case refreshes it with the current list.
                if (results != null && results.count > 0) {

                    notifyDataSetChanged();
                }
                else {
                    notifyDataSetInvalidated();
                }
            }};
    }

    public Place getItem(int position) {
        return places.get(position);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given and inflates the row layout only otherwise.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.search_auto_complete_row, parent, false);
        }

        TextView listItem = convertView
                .findViewById(R.id.auto_complete_text_box);

        Place selectedPlace = getItem(position);
        if(selectedPlace != null) {
            listItem.setText(selectedPlace.getDisplayName());

        }
        return convertView;
    }

}
