/*
 * Handles broadcasts sent when a notification is dismissed. For a door notification, the serial
 * number is passed to DoorScanManager.markOpened. For a pathway notification, each comma-separated
 * name is passed to markPathwayName. Both branches need non-null extras, and the pathway branch
 * returns early when the name string is absent.
 */
package com.brivono.lenel.omc.ui.broadcastRecievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.brivono.lenel.omc.manager.DoorScanManager;

public class NotificationClearedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.e("action name", action);
        if (action.equals("notification_cancelled") && intent.getExtras() != null) {
            long deviceSerialNo = intent.getExtras().getLong("DeviceSerialno");
            // Bundle.getLong returns 0 for a missing key, so an absent serial is skipped here, as
            // is any zero or negative one.
            if (deviceSerialNo > 0) {
                DoorScanManager.getInstance().markOpened(deviceSerialNo);
            }
        }

        if (action.equals("pathway_notification_cancelled") && intent.getExtras() != null) {
            String pathwayNames = intent.getExtras().getString("StartPathwayID");
            if (pathwayNames == null) {
                return;
            }
            String[] tokens = TextUtils.split(pathwayNames, ",");
            for (String pathwayName : tokens) {
                DoorScanManager.getInstance().markPathwayName(pathwayName);
            }
        }
    }
}
