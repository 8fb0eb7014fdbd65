package app.reader2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.notification.DeviceNameCache;
import app.notification.FavouriteReader;

import java.util.ArrayList;

/**
 * Lists the favourite readers (settings' favourite reader screen), one row per reader with the
 * name the user sees for it elsewhere (DeviceNameCache: renamed, or the reader's own name).
 */
public class FavoriteReaderAdapter extends ArrayAdapter {

    public FavoriteReaderAdapter(Context context, ArrayList favouriteReaders) {
        super(context, android.R.layout.simple_list_item_1, favouriteReaders);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) super.getView(position, convertView, parent);
        FavouriteReader reader = (FavouriteReader) getItem(position);
        row.setText(DeviceNameCache.getInstance().getName(reader.getSerialNumber(), reader.getDeviceName()));
        return row;
    }
}
