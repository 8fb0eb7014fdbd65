/*
 * Completes the remote clock update started by OpenDeviceListener. On success it reopens the same
 * request through openSession. On failure it reports the update error through openInternal, using
 * the key record and device details kept from the first open attempt.
 */
package com.brivono.fs.trframework;

import java.util.ArrayList;

class RetryOpenListener implements BrokerSession.DeviceActionCallback
{
    final OpenDeviceListener owner;
    final KeyRecord keyRecord;
    final ArrayList devices;

    RetryOpenListener( OpenDeviceListener listener, KeyRecord keyRecs, ArrayList dv )
    {
        owner = listener;
        keyRecord = keyRecs;
        devices = dv;
    }

    @Override
    public void onComplete( AccessDevice device, FrameworkError error )
    {
        if( error == null )
        {
            Logger.logDebug( getClass(), "requestOpen", "\n\n\n Attempting Open after RTC Update \n\n\n" );

            // Clearing updateRtc before reopening means that if the second open also fails,
            // OpenDeviceListener goes straight to openInternal instead of starting another clock
            // update.
            owner.request.updateRtc = false;

            owner.framework.openSession( owner.request, owner.callback );
        }
        else
            TRFramework.openInternal( owner.framework, owner.request, owner.config, owner.callback, error, device, keyRecord, devices, owner.runPostOpen );
    }
}
