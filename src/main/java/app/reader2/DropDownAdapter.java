/*
 * Spinner adapter over a list of strings. The closed spinner shows a plain label row, and the open
 * dropdown marks the entry equal to selectedItem with a tick and a tinted background.
 * setSelectedItem must be called before the dropdown is drawn, since getDropDownView calls equals
 * on selectedItem.
 */
package app.reader2;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivono.lenel.omc.R;

import java.util.ArrayList;

public class DropDownAdapter extends ArrayAdapter {

    //region constructor
    public DropDownAdapter(Context context, int textViewResourceId, ArrayList objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        items = objects;
    }
    //endregion

    //region ArrayAdapter
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        View v = convertView;

        if (v == null) {
            LayoutInflater vi = LayoutInflater.from(getContext());
            v = vi.inflate(R.layout.layout_dd, parent, false);
        }

        RelativeLayout bg = (RelativeLayout) v.findViewById(R.id.dd_bg);
        ImageView tick = (ImageView) v.findViewById(R.id.dd_tick);
        TextView label = (TextView) v.findViewById(R.id.dd_label);

        // Entries are cast to CharSequence, so items must hold strings or other char sequences.
        label.setText((CharSequence)items.get(position));

        // Both branches set the tick and the background because a recycled row may still carry the
        // state of another entry.
        if(selectedItem.equals(items.get(position))){
            tick.setVisibility(View.VISIBLE);
            bg.setBackgroundColor(Color.parseColor("#F2F5F9"));
        } else {
            tick.setVisibility(View.GONE);
            bg.setBackgroundColor(Color.WHITE);
        }

        return v;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
         return buildView(position, convertView, parent);
    }

    //endregion

    //region data

    private ArrayList items;
    private String selectedItem;
    private Context context;

    private View buildView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            LayoutInflater vi = LayoutInflater.from(getContext());
            // The closed spinner uses a different layout from the dropdown rows and shows only the
            // label.
            v = vi.inflate(R.layout.layout_cell_time, parent, false);
        }

        RelativeLayout bg = (RelativeLayout) v.findViewById(R.id.ddc_bg);
        TextView label = (TextView) v.findViewById(R.id.ddc_label);
        label.setText((CharSequence)items.get(position));

        return v;
    }

    /**
     * Takes effect on the next dropdown draw; nothing is refreshed here.
     */
    public void setSelectedItem(String selectedItem) {
        this.selectedItem = selectedItem;
    }
    //endregion
}
