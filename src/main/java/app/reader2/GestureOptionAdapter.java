package app.reader2;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivono.lenel.omc.OmcSettings;
import com.brivono.lenel.omc.R;

import app.notification.CounterStore;

import java.util.ArrayList;

/**
 * Shake-to-open calibrations in the phone-as-a-badge settings: one row per calibrated distance
 * (the long/far and short/close option names). The delete icon drops that calibration, so the
 * next shake at such a reader calibrates it again, and removes the row.
 */
public class GestureOptionAdapter extends ArrayAdapter {

    private final ArrayList options;

    public GestureOptionAdapter(Activity context, ArrayList options) {
        super(context, R.layout.readerrow_editing, options);
        this.options = options;
    }

    /** The calibration scenario a row's option name stands for. */
    private String scenarioFor(String option) {
        if (getContext().getString(R.string.short_close_option_name).equals(option)) {
            return CounterStore.SHORT_CLOSE;
        }
        return CounterStore.LONG_FAR;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            rowView = LayoutInflater.from(getContext()).inflate(R.layout.readerrow_editing, parent, false);
        }
        final String option = (String) options.get(position);

        TextView name = (TextView) rowView.findViewById(R.id.readerName);
        name.setText(option);

        // Calibrations have no register screen.
        ImageView badge = (ImageView) rowView.findViewById(R.id.img_badge);
        badge.setVisibility(View.GONE);

        ImageView delete = (ImageView) rowView.findViewById(R.id.img_delete_reader);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OmcSettings.resetShakeOpenReaderRssi(scenarioFor(option));
                options.remove(option);
                notifyDataSetChanged();
            }
        });
        return rowView;
    }
}
