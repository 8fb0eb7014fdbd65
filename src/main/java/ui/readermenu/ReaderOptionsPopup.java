/*
 * Builds and shows a popup of actions for one long-pressed reader row on the main activity, then
 * carries out the chosen action through singleton managers. The constructor highlights the pressed
 * list's background. show() inflates the layout and sets each button's icon, enabled state and
 * content description from settings and reader state. It then wires click handlers that favourite,
 * rename, register, hide, remove or start a pathway for the row, and most of them end by
 * dismissing the popup, whose dismiss listener undoes the highlighting. Since popupWindow is
 * created only inside show(), that method must run before dismissPopup().
 */
package ui.readermenu;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import app.database.RequestEntry;
import app.device.DeviceTracker;
import app.geofence.GeofenceManager;
import app.notification.FavouriteReader;
import app.notification.FavouriteReaderManager;
import app.notification.HiddenReaderManager;
import app.notification.MostUsedReaderManager;
import app.notification.NotificationHelper;
import app.reader.ReaderCellView;
import device.DeviceSecurity;
import dialogs.DialogHelper;
import logging2.OmcLog;
import utils.AppUtils;

import com.brivono.lenel.omc.CredentialSyncManager;
import com.brivono.lenel.omc.OmcSettings;
import com.brivono.lenel.omc.R;
import com.brivono.lenel.omc.manager.DoorScanManager;
import com.brivono.lenel.omc.manager.PathwayManager;
import com.brivono.lenel.omc.manager.PhaabReaderManager;
import com.brivono.lenel.omc.ui.MainActivity;
import com.brivono.lenel.omc.ui.PhAABRegisterActivity;
import com.brivono.lenel.omc.ui.RenameReaderActivity;

import java.util.ArrayList;

/**
 * Long-press menu for one reader row. In ReaderCell mode, position indexes getItems(), the list
 * the user pressed; in any other mode it indexes the favourite readers list. Every click handler
 * reuses the position captured in show(), so it must still point at the same row when the handler
 * runs.
 */
public class ReaderOptionsPopup {
    /**
     * Replaced on each show() call and null until the first one, which is why isPopupShowing()
     * tests for null and dismissPopup() relies on show() having run.
     */
    PopupWindow popupWindow;

    /**
     * Besides choosing the list that position indexes, this decides which background
     * setupBackground() highlights and which favourite icon the unlock button starts with.
     */
    MainActivity.CellType viewMode;
    MainActivity            activity;
    DoorScanManager         dataManager;
    /**
     * Holds the FavouriteReaderManager singleton; every favourite lookup, add and remove in the
     * handlers goes through it.
     */
    FavouriteReaderManager  phaabManager;
    /**
     * Holds the HiddenReaderManager singleton; the hide handler adds entries to it.
     */
    HiddenReaderManager     recentManager;

    /**
     * These four strings are only used as content descriptions on the popup's image buttons.
     */
    private String removeLabel = "Remove Phaab";
    private String addLabel = "Add Phaab";
    private String favoriteLabel = "Favorite";
    private String unfavoriteLabel = "UnFavorite";

    /**
     * Construction alone changes the activity's visuals, because setupBackground() runs here
     * before show(); only the dismiss listener's resetBackgrounds() clears that highlight again.
     */
    public ReaderOptionsPopup(MainActivity a, MainActivity.CellType type) {
        activity    = a;
        viewMode    = type;

        phaabManager = FavouriteReaderManager.getInstance();
        recentManager = HiddenReaderManager.getInstance();
        dataManager = DoorScanManager.getInstance();

        setupBackground();
    }

    /**
     * Shared by both branches of show() to finish the popup for one serial. The PhAAB button gets
     * the remove icon when PhaabReaderManager already stores the serial and the add icon
     * otherwise. The pathway marker shows only when a pathway is keyed by that serial. The door
     * area is dimmed unless the scanned device exists and its name is not a wrapped key. Example:
     * a stored serial whose device is scanned with an ordinary name gives the remove icon at alpha
     * 1.0.
     */
    private void updateItemView(View itemView, long serialNumber) {
    View pathway_attached = itemView.findViewById(R.id.pathway_attached);
    View door_layout = itemView.findViewById(R.id.item_door);
    ImageButton add_phaab_button = (ImageButton) itemView.findViewById(R.id.button_phaab_properties);

        boolean switchState = hasReader(serialNumber);
        if(switchState) {
            add_phaab_button.setContentDescription(removeLabel);
        } else {
            add_phaab_button.setContentDescription(addLabel);
        }
        add_phaab_button.setImageResource(switchState ? R.drawable.ic_phaab_remove : R.drawable.ic_phaab_add);

        // A null lookup means no pathway uses this serial, so the marker is removed from layout
        // rather than just hidden.
        if(PathwayManager.getInstance().findPathwayByIdentifier(serialNumber) == null) {
            pathway_attached.setVisibility(View.GONE);
        } else {
            pathway_attached.setVisibility(View.VISIBLE);
        }

        // A reader missing from the scan results (null) is dimmed the same way as a wrapped-key
        // name.
        DeviceTracker entry = DoorScanManager.getInstance().getDeviceBySerial(serialNumber);
        if (entry != null && !AppUtils.isWrappedKey(entry.getName())) {
            door_layout.setAlpha(1.0f);
        } else {
            door_layout.setAlpha(0.5f);
        }
    }

    /**
     * The main screen's list as shown (Nearby or Most used): the reader adapter's items.
     */
    private ArrayList getItems() {
        // Returned as a raw list; every caller casts the element at position to DeviceTracker.
        return activity.readerAdapter.items;
    }

    /**
     * True exactly when PhaabReaderManager.findReader returns an entry for the serial; the icon
     * choice and the PhAAB toggle both depend on this.
     */
    private boolean hasReader(long serial_number) {
    PhaabReaderManager.ReaderDevice reader = PhaabReaderManager.getInstance().findReader(serial_number);

        if(reader != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only the most-used record for this serial is removed, then the list is rebuilt without it.
     */
    private void removeItem(int position, View v) {
        // Always reads getItems(), whatever viewMode is, so position must index the adapter's
        // items here. The remove button is only visible while the most-used list is shown.
        ArrayList items = getItems();
        DeviceTracker phaab = (DeviceTracker)items.get(position);
        long serialNumber = phaab.getDeviceId();

        MostUsedReaderManager.getInstance().remove(serialNumber);
        // Rebuilding the list after the removal is what makes the row disappear; the adapter is
        // not edited directly.
        activity.refreshReaderList();
        popupWindow.dismiss();
    }

    private void resetBackgrounds() {
        // Both backgrounds are cleared regardless of viewMode, so this undoes setupBackground()
        // for either mode.
        activity.phaabCellBackground.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
        activity.readerCellBackground.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
    }

    private void setupBackground() {
        if(viewMode == MainActivity.CellType.ReaderCell) {
            // The long-press drawable marks which list the menu belongs to until the popup is
            // dismissed.
            activity.readerCellBackground.setBackground(activity.getResources().getDrawable(R.drawable.long_press_reader_item_background));
        } else {
            activity.phaabCellBackground.setBackground(activity.getResources().getDrawable(R.drawable.long_press_reader_item_background));
        }
    }

    public void dismissPopup() {
        popupWindow.dismiss();
    }

    public boolean isPopupShowing() {
        // Before the first show() popupWindow is null, so this returns false rather than calling
        // into it.
        if(popupWindow != null && popupWindow.isShowing()) {
            return true;
        }

        return false;
    }

    /**
     * The float offsets are truncated to int when the popup is placed. position is final so every
     * handler below captures the same index.
     */
    public void show(View view, float x_offset, float y_offset, final int position) {
    LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View popupView = inflater.inflate(R.layout.popup_reader_menu, null);

    ImageButton     end_edietes_button  = (ImageButton)popupView.findViewById(R.id.button_phaab_properties);
    ImageButton     start_pathways_button = (ImageButton)popupView.findViewById(R.id.button_pathway_start);
    RelativeLayout  option_layout       = (RelativeLayout)popupView.findViewById(R.id.extra_options_layout);
    ImageButton     remove_btn          = (ImageButton)popupView.findViewById(R.id.remove_list_item);

        // The extra options row, holding the remove button, appears only while the activity's
        // most-used list is visible.
        option_layout.setVisibility(activity.mostUsedVisible?View.VISIBLE:View.GONE);
        remove_btn.setOnClickListener((v -> removeItem(position,v)));

        // The popup is focusable. A background drawable, even a transparent one, is what lets
        // PopupWindow dismiss on outside touches on older platform versions.
        popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(activity.getResources().getDrawable(android.R.color.transparent));
        // When unlocking is disabled, the button_unlock view (used below as the favourite toggle)
        // is greyed and disabled, so its click listener never fires.
        if(OmcSettings.isUnlockDoorDisabled()) {
        ImageButton manualUnlock = (ImageButton) popupView.findViewById(R.id.button_unlock);
            manualUnlock.setEnabled(false);
            manualUnlock.setAlpha(0.5f);
            manualUnlock.setContentDescription(favoriteLabel);
        }

        // The condition reduces to: shake-to-open on, or PhAAB off. Traced: shake on gives
        // disabled; shake off with PhAAB off gives disabled; shake off with PhAAB on leaves it
        // enabled. updateItemView later replaces this content description on the same view, but
        // the enabled state and alpha stay.
        if(OmcSettings.isShakeToOpenDoorFunctionality() || (!OmcSettings.isPhaabEnabled() && !OmcSettings.isShakeToOpenDoorFunctionality())) {
            end_edietes_button.setEnabled(false);
            end_edietes_button.setAlpha(0.5f);
            end_edietes_button.setContentDescription(removeLabel);
        } else {
            end_edietes_button.setContentDescription(addLabel);
        }

        // The adapter list starts with the add-favourite icon and switches to the remove icon when
        // the row's serial is already a favourite. Every entry in the favourites list is a
        // favourite, so the other branch always shows the remove icon.
        if(viewMode == MainActivity.CellType.ReaderCell) {
        ImageButton manualUnlock = (ImageButton) popupView.findViewById(R.id.button_unlock);

            manualUnlock.setImageResource(R.drawable.ic_add_favourite);
            manualUnlock.setContentDescription(unfavoriteLabel);

            ArrayList items          = getItems();
            DeviceTracker device = (DeviceTracker) items.get(position);

            if(phaabManager.isFavourite(device.getDeviceId())) {
                manualUnlock.setImageResource(R.drawable.ic_remove_favourite);
                manualUnlock.setContentDescription(favoriteLabel);
            }

            updateItemView(popupView, device.getDeviceId());
        } else  {
        ImageButton manualUnlock = (ImageButton) popupView.findViewById(R.id.button_unlock);

            manualUnlock.setImageResource(R.drawable.ic_remove_favourite);
            manualUnlock.setContentDescription(favoriteLabel);

        // A cloned snapshot is read here. If position is out of range, show() returns before the
        // dismiss listener, the display call and every click handler. The window then exists but
        // is never shown.
        ArrayList phaabs         = (ArrayList)phaabManager.getFavouriteReaders().clone();

            if(phaabs.size() <= position) {
                return;
            }
            FavouriteReader reader   = null;

            // A failing lookup, such as an element that is not a FavouriteReader, is logged and
            // ends show() the same way as an out-of-range position.
            try {
                reader = (FavouriteReader) phaabs.get(position);
            } catch(Exception e) {
                OmcLog.debug("Exception: " + e.toString());
                return;
            }

            updateItemView(popupView,reader.getSerialNumber());
        }

        // Runs however the popup closes, whether from a handler's dismiss or an outside touch, and
        // restores the state changed while the menu was open.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                resetBackgrounds();

                // Only the rows currently attached to readerListView are reset to full opacity;
                // recycled rows are not reached here.
                for(int i=0; i < activity.readerListView.getChildCount(); i++) {
                    View viewToSetAlphaTo = activity.readerListView.getChildAt(i);

                    viewToSetAlphaTo.setAlpha(1.0f);
                }

                // Zero clears the long-pressed serial kept by ReaderCellView.
                ReaderCellView.setDoorLongPressedSerialNumber(0);
                popupWindow.dismiss();
            }
        });

        // Display the popup
        if(DeviceSecurity.getSdkVersion() >= Build.VERSION_CODES.KITKAT) {
            // showAsDropDown with a gravity argument needs API 19. Below that the popup is never
            // displayed, although the handlers below are still attached.
            popupWindow.showAsDropDown(view, (int)x_offset, (int)y_offset, Gravity.CENTER);
        }

    ImageButton manualUnlock       = (ImageButton)popupView.findViewById(R.id.button_unlock);
    ImageButton badge_button       = (ImageButton)popupView.findViewById(R.id.button_phaab_badge);
    ImageButton hideDoor_button    = (ImageButton)popupView.findViewById(R.id.button_hide_list_item);


        // Opens RenameReaderActivity with the row's serial and current name under the extra keys
        // that activity reads.
        badge_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            long serialNumber = 0;
            String deviceName = null;
            Intent intent = null;

                if(viewMode == MainActivity.CellType.ReaderCell) {
                ArrayList items     = getItems();
                DeviceTracker device = (DeviceTracker) items.get(position);
                serialNumber       = device.getDeviceId();
                deviceName                  = device.getName();
                } else {
                    // The favourites list is read live here, not from the snapshot taken in
                    // show(). An out-of-range position returns without starting the activity and
                    // without dismissing the popup.
                    if (phaabManager.getFavouriteReaders().size() <= position) { return; }

                FavouriteReader entry    = (FavouriteReader) phaabManager.getFavouriteReaders().get(position);
                                deviceName               = entry.getDeviceName();
                                serialNumber            = entry.getSerialNumber();

                }

                intent = new Intent(activity, RenameReaderActivity.class);
                intent.putExtra("deviceSerialnumber", serialNumber);
                intent.putExtra("deviceReaderName", deviceName);
                activity.startActivity(intent);

                popupWindow.dismiss();
            }
        });

        // Acts only in ReaderCell mode and toggles the favourite for the row. In the favourites
        // view this click only dismisses the popup.
        manualUnlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(viewMode == MainActivity.CellType.ReaderCell) {
                    if(phaabManager.getFavouriteReaders().size() >= Integer.MAX_VALUE) {
                        String messsage = activity.getResources().getString(R.string.msg_max_favorites_reached,Integer.MAX_VALUE);
                        DeviceSecurity.showAlert(messsage, activity, null);
                        return;
                    }

                    ArrayList items         = getItems();
                    DeviceTracker wr        = (DeviceTracker)items.get(position);
                    long serialNumber                   = wr.getDeviceId();
                    String readerName                   = wr.getName();
                    // A fresh FavouriteReader built from the row's name and serial, not the stored
                    // entry, is what the pathway lookup, notification cleanup and removal below
                    // receive.
                    final FavouriteReader reader        = new FavouriteReader(readerName, serialNumber);

                    if(FavouriteReaderManager.getInstance().isFavourite(serialNumber)) {
                        // Remove the favourite.
                        ArrayList pathways = PathwayManager.getInstance().getPathwaysContaining(reader);
                        // With no pathway using the reader, its delivered notifications and the
                        // favourite are removed at once.
                        if(pathways == null || pathways.isEmpty()) {
                            NotificationHelper.getInstance(activity).removeDeliveredNotifications(reader.serialNumber);
                            phaabManager.remove(reader);
                        }
                        else {

                            Context ctx = CredentialSyncManager.getApplicationContext();
                            Resources res = ctx.getResources();
                            // Builds a comma-separated list of pathway names for the dialog. The
                            // separator goes in only once the builder holds text, e.g. "Lobby"
                            // then "Lobby, Garage".
                            StringBuilder temp = new StringBuilder();
                            for(RequestEntry i : (ArrayList<RequestEntry>)pathways) {
                                temp.append(temp.toString().isEmpty() ? "" : ", ");
                                temp.append(i.name);
                            }
                            // If the running pathway uses this reader, an error dialog is shown
                            // and the handler returns early. That skips the refresh and leaves the
                            // popup open.
                            if (PathwayManager.getInstance().hasRunningPathway()) {
                                RequestEntry p = PathwayManager.getInstance().getRunningPathway();
                                if (pathways.contains(p)) {
                                    DialogHelper.showMessageDialog(activity, activity.getResources().getString(R.string.txt_error), res.getString(R.string.err_running_pathway), null);
                                    return;
                                }
                            }

                            String message = activity.getResources().getString(R.string.txt_pathway_remove_reader_dialog_message, temp);
                            String positive = res.getString(R.string.txt_delete);
                            String negative = res.getString(R.string.txt_cancel);
                            // showConfirmDialog returns before the user answers, so the refresh
                            // steps after this branch run while the favourite still exists. The
                            // pathways and favourite are removed later, only on the positive
                            // button.
                            DialogHelper.ButtonCallback callback = new DialogHelper.ButtonCallback() {
                                @Override
                                public void onButtonClicked(DialogHelper.ButtonType button) {
                                    // Confirmed: drop the pathways using this reader, then the favourite.
                                    if(button == DialogHelper.ButtonType.Positive) {
                                        for(RequestEntry i : (ArrayList<RequestEntry>)pathways) {
                                            NotificationHelper.getInstance(activity).dismissPathway(i);
                                            PathwayManager.getInstance().removePathway(i);
                                        }
                                        NotificationHelper.getInstance(activity).removeDeliveredNotifications(reader.serialNumber);
                                        phaabManager.remove(reader);
                                    }

                                }
                            };

                            DialogHelper.showConfirmDialog(activity, "", message, positive, negative, callback);
                        }
                    } else {
                        // Add the favourite.
                        phaabManager.add(reader);
                    }

                    // After the toggle the adapter redraws, the status bar colour is updated, and
                    // the geofence manager rechecks the last location and restarts tracking.
                    activity.readerAdapter.notifyDataSetChanged();
                    activity.updateStatusBarColor();
                    GeofenceManager.checkLastLocation(activity);
                    GeofenceManager.startTracking(activity);
                }

                popupWindow.dismiss();
            }
        });

        end_edietes_button.setOnClickListener(new View.OnClickListener() {
            // Toggles PhAAB registration for one reader. A wrapped-key name, or a serial missing
            // from the scan results, makes it do nothing. A stored reader is removed. Otherwise
            // PhAABRegisterActivity opens with the name and serial. Example: a scanned, unstored
            // reader named normally opens registration.
            private void handlePhaab(long serialNumber, String readerName)
            {
                Intent intent = null;

                if (AppUtils.isWrappedKey(readerName))
                {
                    return;
                }

                //--------------------------------------------------------------
                // Make sure the reader is in the last list of available
                // readers.
                //--------------------------------------------------------------
                DeviceTracker phaabDevice;

                phaabDevice = DoorScanManager.getInstance().getDeviceBySerial(serialNumber);

                if (phaabDevice == null)
                {
                    return;
                }

                //--------------------------------------------------------------
                // If this reader is already stored then remove it.
                //--------------------------------------------------------------

                if (hasReader(serialNumber))
                {
                                // The reader is looked up again so the exact stored entry is
                                // passed to removeReader.
                                PhaabReaderManager.ReaderDevice phaab = PhaabReaderManager.getInstance().findReader(serialNumber);
                                if(phaab != null) {
                                    PhaabReaderManager.getInstance().removeReader(phaab);
                                }
                    return;
                }

                //--------------------------------------------------------------
                // Proceed to show the reader properties activity.
                //--------------------------------------------------------------

                intent = new Intent(activity, PhAABRegisterActivity.class);
                intent.putExtra("readerOriginalName", readerName);

                intent.putExtra("readerSerialNumber", serialNumber);

                activity.startActivity(intent);
            }

            @Override
            public void onClick(View v)
            {
                if(viewMode == MainActivity.CellType.ReaderCell) {
                    ArrayList items = getItems();
                    DeviceTracker device = (DeviceTracker) items.get(position);

                    long serialNumber = device.getDeviceId();
                    String readerName = device.getName();

                    handlePhaab(serialNumber, readerName);
                } else {
                    // Reads the live favourites list. An out-of-range position returns before the
                    // refresh and without dismissing the popup.
                    if(phaabManager.getFavouriteReaders().size() <= position) { return; }

                FavouriteReader reader   = (FavouriteReader) phaabManager.getFavouriteReaders().get(position);
                    handlePhaab(reader.getSerialNumber(),reader.getDeviceName());
                }

                // Redrawing the adapter after the toggle updates the rows' PhAAB state; it runs
                // even when handlePhaab returned early.
                activity.readerAdapter.notifyDataSetChanged();

                popupWindow.dismiss();
            }
        });

        hideDoor_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding acts only in ReaderCell mode. In the favourites view only the list
                // refresh and dismiss below run.
                if(viewMode == MainActivity.CellType.ReaderCell) {
                ArrayList items         = getItems();
                DeviceTracker device    = (DeviceTracker) items.get(position);
                long serialNumber       = device.getDeviceId();
                String deviceName       = device.getName();

                    if(FavouriteReaderManager.getInstance().isFavourite(serialNumber)) {
                        FavouriteReader reader  = phaabManager.getReaderBySerial(serialNumber);
                        ArrayList pathways;

                        /**
                         * Without a favourite entry there are no pathways to check.
                         */
                        if (reader == null) {
                            pathways = new ArrayList<RequestEntry>();
                        } else {
                            pathways = PathwayManager.getInstance().getPathwaysContaining(reader);
                        }
                        // Pathways that use the favourite must be removed with it, so a confirm
                        // dialog lists them. A running pathway among them blocks the hide with an
                        // error and an early return that leaves the popup open.
                        if (pathways != null && !pathways.isEmpty()) {
                            if (PathwayManager.getInstance().hasRunningPathway()) {
                                RequestEntry running = PathwayManager.getInstance().getRunningPathway();
                                if (pathways.contains(running)) {
                                    DialogHelper.showMessageDialog(activity, activity.getResources().getString(R.string.msg_hide_favorite_deny_running_pathway), activity.getResources().getString(R.string.err_running_pathway), null);
                                    return;
                                }
                            }
                            Context ctx = CredentialSyncManager.getApplicationContext();
                            Resources res = ctx.getResources();
                            StringBuilder temp = new StringBuilder();
                            for (RequestEntry i : (ArrayList<RequestEntry>) pathways) {
                                temp.append(temp.toString().isEmpty() ? "" : ", ");
                                temp.append(i.name);
                            }
                            String message = activity.getResources().getString(R.string.msg_hide_favorite_confirm_remove_pathway, temp);
                            String positive = res.getString(R.string.txt_delete);
                            String negative = res.getString(R.string.txt_cancel);
                            // The positive button removes the pathways, the notifications and the
                            // favourite, then hides the reader under the stored favourite's name
                            // and sets the activity's background flag.
                            DialogHelper.ButtonCallback callback = new DialogHelper.ButtonCallback() {
                                @Override
                                public void onButtonClicked(DialogHelper.ButtonType button) {
                                    // Confirmed: drop the pathways, the favourite, then hide the reader.
                                    if (button == DialogHelper.ButtonType.Positive) {
                                        for (RequestEntry i : (ArrayList<RequestEntry>) pathways) {
                                            NotificationHelper.getInstance(activity).dismissPathway(i);
                                            PathwayManager.getInstance().removePathway(i);
                                        }
                                        NotificationHelper.getInstance(activity).removeDeliveredNotifications(reader.serialNumber);
                                        phaabManager.remove(reader);
                                        // The hidden entry takes its name and serial from the
                                        // stored favourite, not from the list row.
                                        HiddenReaderManager.HiddenReader hideReader = new HiddenReaderManager.HiddenReader(reader.getDeviceName(), reader.getSerialNumber());
                                        recentManager.hide(hideReader);
                                        activity.setBackgroundFlag();
                                    }

                                }
                            };

                            DialogHelper.showConfirmDialog(activity, "", message, positive, negative, callback);
                        } else {
                            // When the serial counts as a favourite but no stored entry is found,
                            // nothing is removed or hidden.
                            if (reader != null) {
                                NotificationHelper.getInstance(activity).removeDeliveredNotifications(reader.serialNumber);
                                phaabManager.remove(reader);
                                HiddenReaderManager.HiddenReader hideReader = new HiddenReaderManager.HiddenReader(reader.getDeviceName(), reader.getSerialNumber());
                                recentManager.hide(hideReader);
                                activity.setBackgroundFlag();
                            }
                        }
                        /**
                         * After removing favorites, check to see if there are no favorites
                         * If this is the case, we need to remove the background shading
                         */
                        if(phaabManager.getFavouriteReaders().size() == 0) {
                            activity.emptyContainer.setBackgroundColor(activity.getResources().getColor(R.color.main_background));
                        }
                    } else {
                    // A non-favourite row loses any PhAAB registration first, then is hidden under
                    // the row's own name and serial.
                    PhaabReaderManager.ReaderDevice reader = PhaabReaderManager.getInstance().findReader(serialNumber);

                        if(reader != null) {
                            PhaabReaderManager.getInstance().removeReader(reader);
                        }

                    HiddenReaderManager.HiddenReader hideReader = new HiddenReaderManager.HiddenReader(deviceName, serialNumber);
                        recentManager.hide(hideReader);
                        activity.setBackgroundFlag();
                    }

                }

                // Runs in both modes and after the confirm dialog is opened, rebuilding the list
                // before any confirmed removal has happened.
                activity.refreshReaderList();
                popupWindow.dismiss();
            }
        });

        // Starts the pathway keyed by the row's serial. An out-of-range position only dismisses
        // the popup.
        start_pathways_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            RequestEntry pathway = null;

                if(viewMode == MainActivity.CellType.ReaderCell) {
                    if(getItems().size() <= position) { dismissPopup(); return; }

                ArrayList items         = getItems();
                DeviceTracker device    = (DeviceTracker) items.get(position);
                long serialNumber       = device.getDeviceId();

                    // The lookup can return null; the result is passed to startPathway unchanged.
                    pathway = PathwayManager.getInstance().findPathwayByIdentifier(serialNumber);
                } else {
                    if(phaabManager.getFavouriteReaders().size() <= position) { dismissPopup(); return; }

                FavouriteReader reader   = (FavouriteReader) phaabManager.getFavouriteReaders().get(position);

                    pathway = PathwayManager.getInstance().findPathwayByIdentifier(reader.serialNumber);

                }

                activity.startPathway(pathway, false);

                dismissPopup();
            }
        });
    }

}
