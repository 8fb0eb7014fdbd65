/*
 * Draws one cell of a reader list, either from a DeviceTracker via bind or from a FavouriteReader
 * via setupWithFavoriteReader. Both paths set the title from DeviceNameCache and show an extra
 * image only when PhaabReaderManager contains the reader. bind picks the in-range or out-of-range
 * style from the tracker state. setupWithFavoriteReader always asks for the out-of-range style.
 * The static longPressedSerialNumber is shared by every cell, and a cell whose id equals it gets
 * applyDefaultStyle instead. setSelectedCellType resets the color fields and should run before
 * binding, because the styles read cellType and those colors.
 */
package app.reader;

import app.database.ResourceIds;
import app.device.DeviceTracker;
import app.notification.DeviceNameCache;
import app.notification.FavouriteReader;
import app.notification.FavouriteReaderManager;
import com.brivono.lenel.omc.manager.DoorScanManager;
import com.brivono.lenel.omc.manager.PhaabReaderManager;
import com.brivono.lenel.omc.ui.MainActivity;
import device.DeviceSecurity;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;

public class ReaderCellView
        extends RelativeLayout {

    private Context context;
    TextView titleView;
    ImageView iconView;
    DeviceTracker cellData;
    View rootView;
    LayoutInflater inflater;
    /**
     * These initializers run after super(context), so getResources is available. -1 is opaque
     * white and 0 is fully transparent as Android color ints.
     */
    int inRangeFavoriteColor = getResources().getColor(ResourceIds.resourceIdTwo);
    int favoriteTextColor = -1;
    int inRangeColor = -1;
    int outOfRangeTextColor = getResources().getColor(ResourceIds.resourceIdOne);
    int strokeColor = 0;
    int readerTextColor = getResources().getColor(ResourceIds.resourceIdTwo);
    int readerStrokeColor = getResources().getColor(ResourceIds.resourceIdTwo);

    /**
     * One value shared across all cells. It is read only when a style is applied, so changing it
     * does not redraw cells that are already bound.
     */
    static long longPressedSerialNumber;
    private MainActivity.CellType cellType = MainActivity.CellType.ReaderCell;

    public ReaderCellView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    /**
     * Returns the in-range background color, depending on whether this cell shows the selected device.
     */
    private int getInRangeBackgroundColor() {
        // The selected device gets inRangeFavoriteColor; every other in-range cell gets
        // inRangeColor, which is -1 (white) after setSelectedCellType.
        if (isFavorite()) {
            return inRangeFavoriteColor;
        }

        return inRangeColor;
    }

    /**
     * Get Text Color
     */
    private int getTextColor() {
        // Text is favoriteTextColor (white) for the selected device and outOfRangeTextColor
        // otherwise.
        if (isFavorite()) {
            return favoriteTextColor;
        } else {
            return outOfRangeTextColor;
        }
    }

    /**
     * Enable Cell
     */
    private void enableCell() {
        setEnabled(true);
    }

    /**
     * Init view
     */
    private void initView() {
        inflater = LayoutInflater.from(getContext());
        rootView = inflater.inflate(2131558506, this, true);
        if (cellType == MainActivity.CellType.FavoriteCell) {
            // -1, -1 is MATCH_PARENT for width and height.
            findViewById(2131362470).setLayoutParams(new LayoutParams(-1, -1));
        }
    }

    /**
     * Checks whether this cell shows the currently selected device.
     */
    private boolean isFavorite() {
        DeviceTracker selectedDevice = DoorScanManager.selectedDevice;
        // This reads cellData, so it needs a prior bind. bind assigns cellData before its state
        // switch calls setInRangeColor. No selected device means false.
        return (selectedDevice != null) && (selectedDevice.getDeviceId() == this.cellData.getDeviceId());
    }

    /**
     * Sets the elevation and clears the background
     */
    private void applyBackgroundStyle() {
        // setElevation exists only from API 21, hence the version check.
        if (DeviceSecurity.getSdkVersion() >= Build.VERSION_CODES.LOLLIPOP) {
            setElevation(2.0F);
        }
        setBackground(null);
    }

    /**
     * Remembers the serial number of the long-pressed door
     *
     * @param serialNumber
     */
    public static void setDoorLongPressedSerialNumber(long serialNumber) {
        longPressedSerialNumber = serialNumber;
    }

    /**
     * Set in-range reader color
     *
     * @param serialNumber
     */
    private void setInRangeColor(long serialNumber) {
        // A long-pressed cell keeps the default style regardless of its range state.
        if (serialNumber == longPressedSerialNumber) {
            applyDefaultStyle();
            return;
        }
        // Fill and zero-width stroke use the same color. The casts need the layout background to
        // be a GradientDrawable, which bind sets just before this runs.
        int color = getInRangeBackgroundColor();
        ((GradientDrawable) ((RelativeLayout) this.rootView.findViewById(2131362470)).getBackground()).setColor(color);
        ((GradientDrawable) ((RelativeLayout) this.rootView.findViewById(2131362470)).getBackground()).setStroke(0, color);
        this.titleView.setTextColor(getTextColor());
        // The icon is chosen by two flags, favourite in FavouriteReaderManager and selected
        // device, giving four drawables. The content description follows only the favourite flag.
        if (FavouriteReaderManager.getInstance().isFavourite(serialNumber)) {
            if (isFavorite()) {
                this.iconView.setImageDrawable(this.context.getResources().getDrawable(2131623972));
            } else {
                this.iconView.setImageDrawable(this.context.getResources().getDrawable(2131623973));
            }
            this.titleView.setContentDescription("Favorite");
        } else {
            if (isFavorite()) {
                this.iconView.setImageDrawable(this.context.getResources().getDrawable(2131230919));
            } else {
                this.iconView.setImageDrawable(this.context.getResources().getDrawable(2131230917));
            }
            titleView.setContentDescription("Normal");
        }
    }

    /**
     * Bind values
     *
     * @param deviceTracker
     * @param isDeveloperModel
     */
    public void bind(DeviceTracker deviceTracker, boolean isDeveloperModel) {
        this.titleView = ((TextView) this.rootView.findViewById(2131362460));
        this.iconView = ((ImageView) this.rootView.findViewById(2131362069));
        ImageView view = ((ImageView) this.rootView.findViewById(2131362422));

        // The extra image is shown only for ids PhaabReaderManager contains and hidden otherwise,
        // so a recycled cell never keeps it by mistake.
        if (PhaabReaderManager.getInstance().containsReader(deviceTracker.getDeviceId())) {
            view.setVisibility(VISIBLE);
        } else {
            view.setVisibility(GONE);
        }

        RelativeLayout layout = (RelativeLayout) this.rootView.findViewById(2131362470);
        String deviceName = DeviceNameCache.getInstance().getName(deviceTracker.getDeviceId(), deviceTracker.getName());

        if (FavouriteReaderManager.getInstance().isFavourite(deviceTracker.getDeviceId())) {
            titleView.setContentDescription("Favorite");
        } else {
            titleView.setContentDescription("Normal");
        }


        // In developer mode the title also shows RSSI, timestamp and battery capacity.
        if (isDeveloperModel) {
            // Locale.US keeps the number format fixed, for example "Door, -60, 1234, 4%". The
            // battery capacity is printed with a percent sign.
            String detail = String.format(Locale.US, "%s, %d, %d, %d%%", deviceName,
                    deviceTracker.getRssi(), deviceTracker.getTimestamp(), deviceTracker.getBatteryCapacity());

            this.titleView.setText(detail);
        } else {
            this.titleView.setText(deviceName);
        }

        this.cellData = deviceTracker;
        applyBackgroundStyle();
        // The layout background is replaced on every bind, before the state switch recolors it.
        layout.setBackground(getResources().getDrawable(2131231035));
        // FirstAppearance, InRange and TransitionToInRange take the in-range style. OutOfRange and
        // TransitionToOutOfRange take the out-of-range style. Any other state leaves the
        // background just set.
        switch (deviceTracker.getState()) {

            case FirstAppearance:
                setInRangeColor(deviceTracker.getDeviceId());
                break;

            case InRange:

                setInRangeColor(deviceTracker.getDeviceId());
                break;

            case OutOfRange:

                applyOutOfRangeStyle(deviceTracker.getDeviceId());
                break;

            case TransitionToInRange:
                setInRangeColor(deviceTracker.getDeviceId());
                break;

            case TransitionToOutOfRange:
                applyOutOfRangeStyle(deviceTracker.getDeviceId());
                break;

            default:
        }

        this.cellData.getRepresentativeRecord();
    }

    /**
     * Applies the default style
     */
    public void applyDefaultStyle() {
        // Background fill and stroke both take resourceIdOne's color, and the cell is re-enabled.
        enableCell();
        GradientDrawable background = (GradientDrawable) ((RelativeLayout) rootView.findViewById(2131362470)).getBackground();
        background.setColor(getResources().getColor(ResourceIds.resourceIdOne));
        background.setStroke(0, getResources().getColor(ResourceIds.resourceIdOne));
        // iconView is set only by bind or setupWithFavoriteReader, so before either one runs only
        // the background changes.
        if (iconView != null) {
            // The icon depends on whether the long-pressed serial is a favourite, not on this
            // cell's own id; the two match whenever this method is reached from a style method.
            if (FavouriteReaderManager.getInstance().isFavourite(longPressedSerialNumber)) {
                iconView.setImageDrawable(context.getResources().getDrawable(2131623972));
            } else {
                iconView.setImageDrawable(this.context.getResources().getDrawable(2131230917));
            }
            // -1 sets the title to white.
            titleView.setTextColor(-1);
        }

    }

    /**
     * Set out of range color
     */
    private void applyOutOfRangeStyle(long serialNumber) {

        if (serialNumber == longPressedSerialNumber) {
            applyDefaultStyle();
            return;
        }

        // Out of range means a fill of strokeColor (0, transparent) and a 2-pixel outline in
        // readerStrokeColor.
        this.titleView.setTextColor(readerTextColor);
        GradientDrawable background = (GradientDrawable) ((RelativeLayout) this.rootView.findViewById(2131362470)).getBackground();
        background.setColor(strokeColor);
        background.setStroke(2, readerStrokeColor);
        // Favourite cells and reader cells use different out-of-range icons.
        int drawableResId = cellType == MainActivity.CellType.FavoriteCell ? 2131230916 : 2131230918;
        this.iconView.setImageDrawable(getResources().getDrawable(drawableResId));
    }

    /**
     * Set cell type Favorite/Reader
     */
    public void setSelectedCellType(MainActivity.CellType cellType) {
        // Only readerTextColor and readerStrokeColor depend on the type. ReaderCell gives
        // resourceIdTwo's color for both, while FavoriteCell gives -1, so its out-of-range text
        // and outline are white.
        this.cellType = cellType;
        inRangeFavoriteColor = getResources().getColor(ResourceIds.resourceIdTwo);
        favoriteTextColor = -1;
        inRangeColor = -1;
        outOfRangeTextColor = getResources().getColor(ResourceIds.resourceIdOne);
        strokeColor = 0;
        readerTextColor = cellType == MainActivity.CellType.ReaderCell ? getResources().getColor(ResourceIds.resourceIdTwo) : -1;
        readerStrokeColor = cellType == MainActivity.CellType.ReaderCell ? getResources().getColor(ResourceIds.resourceIdTwo) : -1;
    }

    /**
     * Binds this cell to a favourite reader
     *
     * @param reader
     */
    public void setupWithFavoriteReader(FavouriteReader reader) {
        titleView = rootView.findViewById(2131362460);
        iconView = rootView.findViewById(2131362069);
        ImageView view = rootView.findViewById(2131362422);
        String title = DeviceNameCache.getInstance().getName(reader.getSerialNumber(), reader.getDeviceName());
        titleView.setText(title);

        if (PhaabReaderManager.getInstance().containsReader(reader.getSerialNumber())) {
            view.setVisibility(VISIBLE);
        } else {
            view.setVisibility(GONE);
        }

        // Favourite cells never set cellData and always get the out-of-range style, or the default
        // style when long-pressed.
        applyOutOfRangeStyle(reader.getSerialNumber());
    }
}
