/*
 * List adapter for hidden readers that draws each entry with a HideReaderCellView and tracks one
 * selected row. A tap stores the row's position in selectedPosition and asks the activity's
 * adapter to redraw, and that redraw passes the new selectedPosition to every cell's bindReader.
 */
package app.reader2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.brivono.lenel.omc.R;
import com.brivono.lenel.omc.ui.settings.SettingHideReaderActivity;

import app.notification.HiddenReaderManager;
import app.reader.HideReaderCellView;

import java.util.ArrayList;

public class HideReaderAdapter extends ArrayAdapter {

    //region constructor
    public HideReaderAdapter(Context context, ArrayList hideReaders, SettingHideReaderActivity act) {
        super(context, R.layout.layout_cell_reader_compact, hideReaders);
        activity = act;
    }
    //endregion

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HiddenReaderManager.HiddenReader hiddenReader = (HiddenReaderManager.HiddenReader) getItem(position);
        HideReaderCellView hrc = (HideReaderCellView)convertView;
        if (hrc == null) {
            hrc = new HideReaderCellView(activity, activity);
        }
        hrc.bindReader(hiddenReader, position, selectedPosition, this);
        hrc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured per getView call, so a recycled cell gets a new
                // listener with its current position.
                HideReaderAdapter.this.selectedPosition = position;
                activity.adapter.notifyDataSetChanged();
            }
        });
        return hrc;
    }

    //region data
    public SettingHideReaderActivity activity;

    /**
     * -1 means no row is selected.
     */
    public int selectedPosition = -1;
    //endregion
}
