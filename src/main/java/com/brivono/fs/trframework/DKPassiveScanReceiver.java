/*
 * Supplies the BluetoothScanner held by TRFramework as this receiver's callback. When none exists,
 * it broadcasts a local request for a framework instance and still returns null for that call.
 */
package com.brivono.fs.trframework;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class DKPassiveScanReceiver extends BleScanReceiver {

    @Override
    protected BluetoothScanner getCallback(Context context)
    {
        BluetoothScanner framework = TRFramework.getBluetoothScanner();
        if(framework == null) {
            // The request is sent, but this call still returns null, so the caller gets no scanner
            // this time.
            sendFrameworkInstanceRequest(context);
        }
        return framework;
    }

    private void sendFrameworkInstanceRequest(Context context)
    {
        try {
            Intent frameworkNull =
                new Intent("com.onity.directkey.framework.notification.NEED_FRAMEWORK_INSTANCE");
            LocalBroadcastManager.getInstance(context).sendBroadcast(frameworkNull);
        }
        catch (Exception e) {
            // Send failures are logged and swallowed so the receiver does not throw.
            Logger.logException(
                    DKPassiveScanReceiver.class, "notifyFrameworkNull", e);
        }
    }
}
