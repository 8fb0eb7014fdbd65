package app.reader2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brivono.lenel.omc.manager.PhaabReaderManager;

import app.notification.DeviceNameCache;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The debug screen's list of phone-as-a-badge readers: each reader's name with its serial number
 * and the signal level registered for it.
 */
public class ScanListAdapter extends ArrayAdapter {

    public ScanListAdapter(Context context, ArrayList readers) {
        super(context, android.R.layout.simple_list_item_1, readers);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) super.getView(position, convertView, parent);
        PhaabReaderManager.ReaderDevice reader = (PhaabReaderManager.ReaderDevice) getItem(position);
        String name = DeviceNameCache.getInstance().getName(reader.getSerialNumber(), reader.getName());
        row.setText(String.format(Locale.US, "%s (%d)  %.0f dBm", name, reader.getSerialNumber(), reader.getRssi()));
        return row;
    }
}
