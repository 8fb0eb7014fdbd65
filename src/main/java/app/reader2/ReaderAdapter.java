package app.reader2;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.brivono.lenel.omc.R;
import com.brivono.lenel.omc.ui.MainActivity;

import app.reader.ReaderCellView;
import app.device.DeviceTracker;

import java.util.ArrayList;

/**
 * Shows DeviceTracker items as ReaderCellView rows. The list passed in is shared with the
 * superclass and kept in items.
 */
public class ReaderAdapter extends ArrayAdapter {

    //region constructor
    public ReaderAdapter(Context context, ArrayList deviceTracker, MainActivity act) {
        super(context, R.layout.layout_cell_reader_compact, deviceTracker);
        activity = act;
        items = deviceTracker;

    }
    //endregion

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DeviceTracker device = (DeviceTracker) getItem(position);

        // Any recycled view is a ReaderCellView, because this adapter creates no other row type.
        ReaderCellView srp = (ReaderCellView) convertView;
        if (srp == null) {
            srp = new ReaderCellView(activity);
        }

        // The tracking flag is read at bind time, so a change to debugModeEnabled shows only after the
        // list redraws.
        srp.bind(device, activity.debugModeEnabled);

        return srp;
    }
    //region data
    private MainActivity activity;
    public Point offset = new Point(0,0);
    public Point getOffset(){
        return offset;
    }
    public ArrayList items;
    //endregion

}
