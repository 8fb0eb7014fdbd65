package widget;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.brivono.lenel.omc.R;

import app.notification.DeviceNameCache;
import app.notification.FavouriteReader;
import app.notification.FavouriteReaderManager;

import java.util.ArrayList;

/**
 * Rows of the widget's favourite reader list: one row per favourite reader, under the name the
 * user gave it. A tap fills the list's MainActivity template with DeviceSerialno = the reader's
 * serial number, which MainActivity selects.
 */
public class FavouriteReadersWidgetFactory implements RemoteViewsService.RemoteViewsFactory {
    private final Context context;
    private final ArrayList<FavouriteReader> readers = new ArrayList<>();

    public FavouriteReadersWidgetFactory(Context context, Intent intent) {
        this.context = context;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDataSetChanged() {
        readers.clear();
        ArrayList saved = FavouriteReaderManager.getInstance().getFavouriteReaders();
        if (saved != null) {
            for (Object each : saved) {
                readers.add((FavouriteReader) each);
            }
        }
    }

    @Override
    public void onDestroy() {
        readers.clear();
    }

    @Override
    public int getCount() {
        return readers.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.widget_reader_row);
        if (position < 0 || position >= readers.size()) {
            return row;
        }
        FavouriteReader reader = readers.get(position);
        String deviceName = reader.getDeviceName() != null ? reader.getDeviceName() : "";
        String name = DeviceNameCache.getInstance().getName(reader.getSerialNumber(), deviceName);
        row.setTextViewText(R.id.widgetReaderName, name);
        Intent fillIn = new Intent();
        fillIn.putExtra("DeviceSerialno", reader.getSerialNumber());
        row.setOnClickFillInIntent(R.id.widgetReaderName, fillIn);
        return row;
    }

    @Override
    public RemoteViews getLoadingView() {
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }
}
