/*
 * Counts the device authorization cookies stored in TRDatabase on a background thread. The count
 * goes to the LongCallback with no error, through the SyncTask base of TRFramework.
 */
package com.brivono.fs.trframework;

import androidx.core.util.Pair;

class CountDeviceCookiesTask extends TRFramework.SyncTask
{
    final TRFramework framework;

    CountDeviceCookiesTask( TRFramework trf )
    {
        // trf.super() binds this inner SyncTask to the given framework instance, so its
        // onPostExecute reports through that instance's notifyLong.
        trf.super();

        framework = trf;
    }

    @Override
    protected Pair<Long, FrameworkError> loadSyncResult()
    {
        final int count = TRDatabase.sharedInstance().countDeviceAuthorizationCookies();

        return new Pair<>( (long) count, null );
    }
}
