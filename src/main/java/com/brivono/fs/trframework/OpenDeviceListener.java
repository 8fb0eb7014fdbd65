/*
 * Receives the result of BrokerSession.requestOpen for one open request. It either starts a remote
 * clock update and retries, or finishes the open through TRFramework.openInternal. It keeps the
 * request, connection config, caller callback and runPostOpen flag so that both paths, including
 * the later RetryOpenListener, complete the same open with the same settings.
 */
package com.brivono.fs.trframework;

import java.util.ArrayList;

class OpenDeviceListener implements BrokerSession.DeviceOpenCallback
{
    final TRFramework framework;
    final PrimaryOpenRequest request;
    final ConnectionConfig config;
    final TRFramework.SessionCallback callback;
    final boolean runPostOpen;

    OpenDeviceListener( TRFramework trf, PrimaryOpenRequest rq, ConnectionConfig cnfg, TRFramework.SessionCallback cbk, boolean isForeground )
    {
        framework = trf;
        request = rq;
        config = cnfg;
        callback = cbk;
        runPostOpen = isForeground;
    }

    @Override
    public void invoke( AccessDevice device, FrameworkError error, KeyRecord keyRecord, ArrayList deviceDetails )
    {
        // The device is reset in the device manager before either path runs, whatever the error.
        TRFramework.getDeviceManager( framework ).resetDevice( device );

        // The clock-update retry runs only while request.updateRtc is set and the error carries
        // one of the two underlying codes that isRetryableError accepts. Every other outcome,
        // success included, is delivered at once.
        if( request.updateRtc && TRFramework.isRetryableStatic( framework, error ) )
            BrokerSession.remoteUpdateRtc( config, new RetryOpenListener( this, keyRecord, deviceDetails ) );
        else
            TRFramework.openInternal( framework, request, config, callback, error, config.device, keyRecord, deviceDetails, runPostOpen );
    }
}
