/*
 * Answers one in-process broadcast action by starting ForegroundService as a foreground service.
 * register adds a single receiver to LocalBroadcastManager, guarded by a static flag so that
 * repeated calls in the same process add nothing more.
 */
package com.brivono.lenel.omc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivono.lenel.omc.service.ForegroundService;

public class FrameworkInstanceReceiver extends BroadcastReceiver {
    private static boolean registered = false;
    static void register(Context context) {
        if (!registered) {
            IntentFilter intentFilter = new IntentFilter("com.onity.directkey.framework.notification.NEED_FRAMEWORK_INSTANCE");
            FrameworkInstanceReceiver receiver = new FrameworkInstanceReceiver();
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter);
            registered = true;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Intent foregroundServiceIntent = new Intent(context, ForegroundService.class);
            // Any exception from the start request is printed and swallowed, so the broadcast
            // simply goes unanswered.
            context.startForegroundService(foregroundServiceIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
