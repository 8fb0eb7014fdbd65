/*
 * Renders one row of a hidden-reader list in a settings screen. The constructor inflates the row
 * layout into this view and keeps the shared HiddenReaderManager and the owning settings activity.
 * bindReader shows the reader's cached name and wires the button. A tap clears the adapter's
 * selected position, passes the reader to the manager's unhide, and then refreshes the activity's
 * adapter.
 */
package app.reader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.notification.DeviceNameCache;
import app.notification.HiddenReaderManager;
import app.notification.HiddenReaderManager.HiddenReader;
import app.reader2.HideReaderAdapter;
import com.brivono.lenel.omc.ui.settings.SettingHideReaderActivity;

public class HideReaderCellView
        extends RelativeLayout {

    View rootView;
    LayoutInflater inflater;
    TextView titleView;
    ImageButton hideButton;
    HiddenReaderManager readerManager;
    SettingHideReaderActivity settingsActivity;

    public HideReaderCellView(Context context, SettingHideReaderActivity settingHideReaderActivity) {
        super(context);
        this.inflater = LayoutInflater.from(context);
        // With attachToRoot true the layout is added as a child of this view, and inflate returns
        // this view, so rootView is the cell itself.
        this.rootView = this.inflater.inflate(2131558518, this, true);
        this.readerManager = HiddenReaderManager.getInstance();
        this.settingsActivity = settingHideReaderActivity;
    }

    private void hideReader(final HideReaderAdapter hideReaderAdapter, HiddenReader hiddenReader) {
        // Setting -1 clears the adapter's selected position before the list is redrawn.
        hideReaderAdapter.selectedPosition = -1;
        this.readerManager.unhide(hiddenReader);
        // The refresh goes through the activity's adapter field, not the adapter passed in.
        this.settingsActivity.adapter.notifyDataSetChanged();
    }

    public void bindReader(final HiddenReaderManager.HiddenReader hiddenReader, int position, int itemCount, final HideReaderAdapter hideReaderAdapter) {
        this.titleView = ((TextView) this.rootView.findViewById(2131362739));
        String deviceName = DeviceNameCache.getInstance().getName(hiddenReader.getSerialNumber(), hiddenReader.getName());
        this.titleView.setText(deviceName);
        this.hideButton = ((ImageButton) this.rootView.findViewById(2131362570));
        // Each bind replaces the listener, so a recycled row acts on the reader and adapter from
        // its latest bind.
        this.hideButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                HideReaderCellView.this.hideReader(hideReaderAdapter, hiddenReader);
            }
        });
    }
}
