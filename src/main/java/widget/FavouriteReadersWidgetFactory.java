package widget;

import android.content.Context;
import android.content.Intent;

import app.notification.DeviceNameCache;
import app.notification.FavouriteReader;
import app.notification.FavouriteReaderManager;

import java.util.List;

/**
 * Rows of the widget's favourite reader list: one row per favourite reader, under the name the
 * user gave it. A tap fills the list's MainActivity template with DeviceSerialno = the reader's
 * serial number, which MainActivity selects.
 */
public class FavouriteReadersWidgetFactory extends RowListFactory<FavouriteReader> {

    public FavouriteReadersWidgetFactory(Context context, Intent intent) {
        super(context);
    }

    @Override
    List<?> load() {
        return FavouriteReaderManager.getInstance().getFavouriteReaders();
    }

    @Override
    String nameOf(FavouriteReader reader) {
        String deviceName = reader.getDeviceName() != null ? reader.getDeviceName() : "";
        return DeviceNameCache.getInstance().getName(reader.getSerialNumber(), deviceName);
    }

    @Override
    void putExtra(Intent fillIn, FavouriteReader reader) {
        fillIn.putExtra("DeviceSerialno", reader.getSerialNumber());
    }
}
