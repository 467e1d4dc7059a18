/*
 * Shows the saved places in a grid, one cell per place with its name and a delete button. The
 * places are read from MainActivity.database each time populateGrid runs. Deleting asks for
 * confirmation, removes the place by its id, shows a toast if that fails, and then calls
 * populateGrid again. That rebuilds the adapter from a fresh query.
 */
package com.jalrira.cihan.darkskyweather;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

public class Yerlerim extends AppCompatActivity {
    private GridView gridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yerlerim);

        // findViewById can find the grid only after setContentView has inflated the layout, so
        // this order is required.
        this.gridView = findViewById(R.id.kayitli_yer_gridview);

        populateGrid();
    }

    /**
     * A new adapter is built on each call instead of updating the old one, so the grid always
     * shows what the database returns now.
     */
    private void populateGrid() {
        List<ConfigEntry> all = MainActivity.database.getPlaces();
        SavedPlacesAdapter customGridAdapter = new SavedPlacesAdapter(this, getApplicationContext(), all);
        gridView.setAdapter(customGridAdapter);
    }

    class SavedPlacesAdapter extends BaseAdapter {
        private ImageButton deleteButton;
        Activity activity;
        private TextView nameText;
        private List<ConfigEntry> places;
        private ImageButton selectButton;
        private LayoutInflater inflater;

        SavedPlacesAdapter(Activity activity, Context context, List<ConfigEntry> list) {
            this.inflater = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE));

            this.places = list;
            this.activity = activity;
        }

        @Override
        public int getCount() {
            // A null list is treated as empty, so the grid shows no cells instead of failing.
            if (this.places != null) {
                return this.places.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int i) {
            if (this.places != null) {
                // Positions come from the grid and stay below getCount, so they fall inside the
                // list.
                return this.places.get(i);
            }
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new row is inflated on every call and the recycled view is ignored, so no row
            // keeps text or listeners from an earlier position.
            view = this.inflater.inflate(R.layout.yerlerim_listview_satir_layout, null);
            if (this.places != null) {
                // These fields always hold the views of the row bound most recently. The listeners
                // below capture the final place variable, not these fields, so each row's button
                // acts on its own place.
                this.deleteButton = view.findViewById(R.id.kayitli_yer_sil_img_buton);
                this.nameText = view.findViewById(R.id.kayitli_yer_text);
                this.selectButton = view.findViewById(R.id.kayitli_yer_sec_img_buton);
                final ConfigEntry place = this.places.get(i);

                nameText.setText(place.getPlaceName());

                // Ask for confirmation before deleting the saved place
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With setCancelable(false), back and outside taps do not close the
                        // dialog. Only the positive button or the neutral button closes it, and
                        // the neutral button has no listener, so it just closes without deleting.
                        new AlertDialog.Builder(activity).setMessage(place.getPlaceName() + " Silinecek. Eminmisiniz?").setCancelable(false).setPositiveButton("Evet", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // The place is deleted by its id, not by its position in the
                                // grid.
                                if (!MainActivity.database.deletePlace(place.getId())) {
                                    // Uses the activity's application context, since this code
                                    // runs inside anonymous listeners nested in the adapter.
                                    Toast.makeText(getApplicationContext(), "Yer Silinemedi!", Toast.LENGTH_SHORT).show();
                                }
                                // Runs whether or not the delete succeeded, so the grid is rebuilt
                                // from the database either way.
                                populateGrid();
                            }
                        }).setTitle("Silme Onay").setNeutralButton("İptal", null).show();
                    }
                });
            }
            return view;
        }
    }
}
