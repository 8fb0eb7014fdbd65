/*
 * Singleton entry point that ties the encrypted local database, server sync and Bluetooth device
 * access together. initFramework opens the database with a password-derived key, creates the
 * single instance and applies autosync settings. setAuthorizationCode stores derived keys and asks
 * the server client to authorize; triggerAutosync and executeSync then run server syncs guarded by
 * the activeSync field. openSession either goes through BrokerSession.requestOpen, or, when a
 * tethered PendingTracking exists for the device, through a timeout timer and a received key frame
 * that end in completeOpen. Callback helpers catch callback exceptions, and several post to the
 * main thread.
 */
package com.brivono.fs.trframework;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import androidx.core.util.Pair;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public final class TRFramework
{
    public static final String VERSION = Defaults.orEmpty( "4.3.4.572" );
    public static final String BRANCH = Defaults.orEmpty( "master" );
    public static final String COMMIT_HASH = Defaults.orEmpty( "d10b6a349b8da43a68dfbdbc017ff93616674bc4" );
    public static final String BUILD_TIME = Defaults.orEmpty( "2024-09-04 08:12:11 -0700" );

    /**
     * Set only by initFramework and cleared by resetSharedFramework; getInstance returns null
     * before initialization and after a reset.
     */
    private static TRFramework instance;

    final Context appContext;

    /**
     * needsToSync skips autosync while this list holds any entry.
     */
    private final ArrayList activeFlashes = new ArrayList();

    /**
     * Maps a flash id to its FirmwareUpdateRequest. Every access shown synchronizes on this map,
     * and removing the last entry stops device discovery.
     */
    private final HashMap pendingOperations = new HashMap();

    /**
     * Built in a field initializer, so the scan listener that finishes flash operations exists
     * before the constructor body runs.
     */
    private final ScanConfig deviceMonitor = createFlashWatcher();

    private NativeTimers timers;
    private BluetoothStateReceiver.BluetoothStateListener bluetoothListener = null;
    private final BluetoothStateReceiver bluetoothStateMonitor;
    private final BluetoothPowerWatcher scanner;
    private final DeviceScanner deviceManager;
    private final BinaryDataStore pushManager;
    /**
     * True from the start of key derivation in setAuthorizationCode until onAuthenticated clears
     * it; read and written only through the synchronized accessors below.
     */
    private boolean authorizing;
    /**
     * The sync in flight. executeSync rejects a new sync while this is non-null, the server
     * callback clears it, and resetSharedFramework refuses to reset while it is set.
     */
    private SyncRequest activeSync;
    private AutosyncState state;

    /**
     * pendingDevice and pendingOpenCallback describe the single tethered open in progress.
     * openSession sets them, notifyStatus delivers to the callback, and completeOpen clears both;
     * a second tethered open overwrites them.
     */
    private PendingTracking pendingDevice;
    private BrokerSession.IntCallback pendingOpenCallback;

    private interface ByteArrayCallback
    {
        void onBytes(byte[] bytes);
    }

    /**
     * Only the device is passed on to the caller's callback; the delivery goes through
     * dispatchDeviceDelegate.
     */
    private void notifyDevice( DeviceCallback callback, AccessDevice device, BrokerSession session )
    {
        dispatchDeviceDelegate( callback, device );
    }

    /**
     * The listener ends firmware flash operations in two ways. When the scan reports a final
     * result, every pending operation is finished with that scan's error. When a device in a
     * result batch matches a pending operation by serial number, the listener arms a delay timer,
     * and that timer later finishes the operation with no error.
     */
    private ScanConfig createFlashWatcher()
    {
        final ScanConfig config = ScanConfig.create();

        config.setScanListener( new ScanConfig.ScanListener()
        {
            @Override
            public void onScanStarted()
            {
            }

            @Override
            public void onResult( boolean closing, FrameworkError error )
            {
                // The values are copied into a new list before iterating, because cancelOperation
                // reaches removeOperation, which removes entries from this same map. That call
                // re-enters this monitor on the same thread, which Java allows.
                synchronized( getOperations( TRFramework.this ) )
                {
                    final Collection<FirmwareUpdateRequest> items = new ArrayList<>( (Collection<FirmwareUpdateRequest>) getOperations( TRFramework.this ).values() );

                    for( final FirmwareUpdateRequest request : items )
                        cancelOperation( TRFramework.this, request, error );
                }
            }

            @Override
            public void onResults( ArrayList devices )
            {
                for( final AccessDevice device : (ArrayList<AccessDevice>) devices )
                {
                    // findOperationStatic removes a matching operation from the map before
                    // returning it. A device that appears again in a later batch therefore finds
                    // nothing, and removing the last entry stops discovery.
                    final FirmwareUpdateRequest request = findOperationStatic( TRFramework.this, device );

                    if( request != null )
                    {
                        // Cancelling both of this flash's timers first means the watchdog cannot
                        // fire while the post-discovery delay is running.
                        cancelFlashTimersStatic( TRFramework.this, request );

                        // The key comes from flashId, so a reschedule for the same flash replaces
                        // rather than duplicates. The delay is request.postFlashDiscoveryDelay.
                        ScanTimer.schedule( delayTimerKey( TRFramework.this, request ), request.postFlashDiscoveryDelay, null, (ScanTimer.TimerCallback) ( timer, data ) -> {
                            onPostFlashTimer( request, timer, data );
                        } );
                    }
                }
            }

            // Finishing with a null error reports the flash as successful to its delegate.
            private void onPostFlashTimer( FirmwareUpdateRequest request, ScanTimer timer, Object data )
            {
                cancelOperation( TRFramework.this, request, null );
            }

            @Override
            public void onScanStopped()
            {
            }
        } );

        return config;
    }

    private TRFramework( Context appContext )
    {
        super();

        // Only the application context is kept in the field, so the long-lived singleton does not
        // hold the Context object that was passed in.
        this.appContext = appContext.getApplicationContext();

        AppStateTracker.init( appContext );

        bluetoothStateMonitor = new BluetoothStateReceiver( appContext );
        scanner = new BluetoothPowerWatcher( appContext, bluetoothStateMonitor );
        deviceManager = new DeviceScanner( appContext, bluetoothStateMonitor );
        pushManager = new BinaryDataStore( appContext );

        // Every app state change runs the autosync check; shouldAutosync decides whether a sync
        // actually starts.
        AppStateTracker.addStateListener( new AppStateTracker.AppStateListener()
        {
            @Override
            public void onAppStateChanged( AppState appState )
            {
                triggerAutosyncStatic( TRFramework.this, "TRSyncTriggerAppDidBecomeActive" );
            }

            @Override
            public void onIdleModeChanged( boolean appIsActive )
            {
            }
        } );

        // The cookie cache is loaded once at construction, and again by executeSync after a
        // credential sync.
        CookieCache.getInstance().reload();
    }

    /**
     * Derives key bytes from the user password and hands them to TRDatabase.init as a Base64
     * string. A null key stops here with an undefined error; otherwise the result of
     * TRDatabase.init is returned, where null means success.
     */
    private static FrameworkError initDatabase( Context appContext, String userPassword )
    {
        byte[] bytes;

        if( ( bytes = CipherHelper.deriveKey( appContext, userPassword ) ) == null )
            return FrameworkError.undefinedError( "Unable to create database encryption key" );

        return TRDatabase.init( appContext, Base64.encodeToString( bytes, Base64.DEFAULT ) );
    }

    /**
     * The three authorizing accessors synchronize on the framework instance, so the flag written
     * on the caller's thread is seen by the server callback's thread.
     */
    private synchronized void beginAuthorization()
    {
        authorizing = true;
    }

    private synchronized void clearAuthorizing()
    {
        authorizing = false;
    }

    private synchronized boolean isAuthorizing()
    {
        return authorizing;
    }

    /**
     * Validates the inputs, then saves the server address, an encryption key and an authorization
     * id, and asks the server client to authorize. The completion is reported here only while
     * notify is still true, which covers validation failures and exceptions. Once ensureAuthorized
     * has been called, the result comes from onAuthenticated.
     */
    public void setAuthorizationCode
    (
        String authorizationCode,
        String authorizationServer,
        String authorizationPassword,
        ErrorDelegate completion
    )
    {
        FrameworkError error = null;

        boolean notify = true;

        try
        {
            if( StringCodec.isNullOrEmpty( authorizationCode ) )
                error = FrameworkError.invalidParam( "authorizationCode", "authorizationCode is nil" );
            else if( StringCodec.isNullOrEmpty( authorizationServer ) )
                error = FrameworkError.invalidParam( "syncUrl", "syncUrl is nil" );
            else if( StringCodec.isNullOrEmpty( authorizationPassword ) )
                error = FrameworkError.invalidParam( "pinCode", "pinCode is nil" );
            else if( isAuthorizing() )
                error = FrameworkError.invalidApiCall( "setAuthorizationCode", "Authorization in progress" );
            else if( isAuthorized() )
                error = new FrameworkError( TrErrorCode.TRFrameworkErrorAlreadyAuthorized );

            byte[] clientIdHash;

            // The code must decode from Base64; a decode failure replaces any earlier error with
            // its own invalid-param error.
            if( ( clientIdHash = CipherHelper.decodeBase64( authorizationCode ) ) == null )
                error = FrameworkError.invalidParam( "authorizationCode", "Failed to decode authorization code" );

            if( error == null )
            {
                final byte[] oldHash;
                beginAuthorization();

                // A SHA-256 of a fixed string, used as the middle part of the hashed buffer.
                oldHash = CipherHelper.sha256OfString( "ElectronicKeyWebApplicationInterface" );

                final TRDatabase db = TRDatabase.sharedInstance();

                // The server address is stored only after every check has passed, just before key
                // derivation.
                db.saveDns( authorizationServer );

                final byte[] passwordHash = CipherHelper.sha256OfString( authorizationPassword );

                // The buffer is clientIdHash, then the fixed hash, then the password hash. For
                // example, a 16-byte decoded code plus two 32-byte SHA-256 values gives an 80-byte
                // buffer, with parts written at offsets 0, 16 and 48.
                final byte[] allBytes = new byte[ clientIdHash.length + oldHash.length + passwordHash.length ];

                int offset = 0;

                ByteUtils.copyBytes( clientIdHash, 0, allBytes, offset, clientIdHash.length );

                offset += clientIdHash.length;

                ByteUtils.copyBytes( oldHash, 0, allBytes, offset, oldHash.length );

                offset += oldHash.length;

                ByteUtils.copyBytes( passwordHash, 0, allBytes, offset, passwordHash.length );

                // The encryption key is the first 16 bytes of SHA-256(buffer); the authorization
                // id is the first 16 bytes of SHA-256 of that hash. Both therefore follow from the
                // same three inputs but differ from each other.
                final byte[] allHash = CipherHelper.sha256( allBytes );

                final byte[] doubleHash = CipherHelper.sha256( allHash );

                final byte[] encKey = new byte[16];

                ByteUtils.copyBytes( allHash, 0, encKey, 0, encKey.length );

                final byte[] authId = new byte[16];

                ByteUtils.copyBytes( doubleHash, 0, authId, 0, authId.length );

                db.saveEncryptionKey( encKey );
                db.saveAuthorizationId( authId );

                // from here on the result is delivered by the server callback
                notify = false;

                TrServerClient.getInstance().ensureAuthorized( result -> onAuthenticated( completion, result ) );
            }
        }
        catch( Exception ex )
        {
            // Any exception in validation or key derivation becomes an undefined error that
            // carries the cause. It is reported below only if notify was still true when the
            // exception was thrown.
            error = FrameworkError.undefinedErrorWithCause( "Caught exception in setAuthorizationCode", ex );
        }

        if( notify )
            notifyError( error, completion );
    }

    private void onAuthenticated( ErrorDelegate delegate, FrameworkError error )
    {
        // The flag is cleared before the completion is notified, so a caller may start a new
        // authorization from its completion without hitting "Authorization in progress".
        clearAuthorizing();

        notifyError( error, delegate );

        // After successful authorization, the autosync check runs at once.
        if( error == null )
            triggerAutosync( "TRSyncTriggerAfterAuthentication" );
    }

    /**
     * Synchronized on the class, so two concurrent calls cannot both create an instance. Returns
     * null on success. Otherwise it returns the already-initialized error, the null-password
     * error, or the database error, and in those cases no instance is created.
     */
    public static synchronized FrameworkError initFramework
    (
        Context appContext,
        String userPassword,
        AutosyncState state
    )
    {
        final FrameworkError retValue;

        if( instance != null )
            retValue = FrameworkError.invalidApiCall( "initFramework", "Framework already initialized." );
        else if( userPassword == null )
            retValue = FrameworkError.invalidParam( "userPassword", "User password must not be nil" );
        else if( ( retValue = initDatabase( appContext, userPassword ) ) == null )
        {
            // The server client must be initialized before triggerAutosync below, because
            // executeSync calls TrServerClient.getInstance().
            TrServerClient.initialize( appContext );

            instance = new TRFramework( appContext );

            // Settings are applied before the first autosync check, so a stored autosyncEnabled of
            // false already suppresses it.
            instance.applySettings( state );

            instance.triggerAutosync( "TRSyncTriggerAfterFrameworkInit" );

            // logFramework writes only when getInstance is non-null, which holds from this point
            // on.
            final String stateString = BluetoothStateReceiver.stateToString( instance.getAdapterState() );

            logFramework( TRFramework.class, "initFramework", "Bluetooth state: " + stateString );
        }

        return retValue;
    }

    /**
     * The state object is kept for isAutosyncRequested. A null autosyncEnabled leaves the stored
     * database setting unchanged.
     */
    private void applySettings( AutosyncState state )
    {
        this.state = state;

        if( state != null )
        {
            if( state.autosyncEnabled != null )
                setAutosyncEnabled( state.autosyncEnabled );
        }
    }

    /**
     * The reason string is logged and later passed to onAutosyncComplete, which puts it in the
     * status broadcast.
     */
    private void triggerAutosync( String reason )
    {
        Logger.logDebug( TRFramework.class, "autosync", "Checking autosync: " + reason );

        if( shouldAutosync() )
        {
            final SyncRequest request = SyncRequest.createAutomatic( reason );

            request.setResult( result -> onAutosyncComplete( reason, result ) );

            // The last auto sync time is stored before executeSync runs, so it is updated even
            // when executeSync rejects the request because a sync is already active.
            TRDatabase.sharedInstance().setLastAutoSyncTime( System.currentTimeMillis() );

            executeSync( request );
        }
    }

    private boolean shouldAutosync()
    {
        if( !isAutosyncEnabled() )
        {
            Logger.logDebug( TRFramework.class, "shouldAutosync", "Autosync is disabled, skipping autosync" );

            return false;
        }

        return needsToSync();
    }

    private void onDiscoveryStarted()
    {
        triggerAutosync( "TRSyncTriggerAfterDiscoveryStarted" );
    }

    private void onNoDevicesFound()
    {
        // Setting the last credential sync time to 0 makes the elapsed time in needsToSync equal
        // to the current epoch milliseconds. That exceeds any configured frequency, so the
        // credential check votes for a sync, provided the earlier checks get that far.
        TRDatabase.sharedInstance().setLastCredentialSyncTime( 0 );

        triggerAutosync( "TRSyncTriggerAfterNoDevicesFound" );
    }

    /**
     * Sends a local broadcast with the error and trigger reason, except when the error is
     * SyncActive, which means another sync was already running.
     */
    private void onAutosyncComplete( String triggerReason, FrameworkError error )
    {
        final String errorDescription = HexFormatter.toSafeString( error );

        Logger.logDebug( TRFramework.class, "autosync", "Autosync complete: " + errorDescription );

        if( isNotSyncActive( error ) )
        {
            final Intent broadcast = new Intent( "trframework.AutoSyncStatus" );
            broadcast.putExtra( "AutoSyncError", error );
            broadcast.putExtra( "AutoSyncTriggeredFrom", triggerReason );

            LocalBroadcastManager.getInstance( appContext ).sendBroadcast( broadcast );
        }
    }

    private boolean isNotSyncActive( FrameworkError error )
    {
        // A null error counts as not sync-active, so successful autosyncs are broadcast too.
        return error == null || error.getErrorCode() != TrErrorCode.TRFrameworkErrorSyncActive;
    }

    public boolean isDebugLoggingEnabled()
    {
        return TRDatabase.sharedInstance().isCachedDebugLoggingEnabled();
    }

    /**
     * Does nothing before initialization. Because of the varargs, a call with no extra arguments
     * passes an empty array, not null. The message therefore always goes through String.format,
     * and a literal percent sign must be written as %%. The entry is logged with device id 0 and
     * no response data.
     */
    static void logFramework( Class cls, String caller, String message, Object... data )
    {
        final TRFramework framework = getInstance();

        if( framework != null )
        {
            if( data != null )
                message = String.format( Locale.US, message, data );

            framework.logDebug( cls.getName(), caller, 0, message, null );
        }
    }

    /**
     * Refuses to reset while an authorization is running, a sync is active or any device link is
     * open. Otherwise it destroys the database and clears the singleton, even when no instance
     * exists. The instance is cleared whatever destroy returns.
     */
    public static FrameworkError resetSharedFramework( Context appContext )
    {
        FrameworkError error;

        final TRFramework framework = getInstance();

        if( framework != null )
        {
            if( framework.isAuthorizing() )
            {
                error = FrameworkError.invalidApiCall( "resetSharedFramework", "Authorization in progress" );

                return error;
            }
            else if( framework.getActiveSync() != null )
            {
                error = new FrameworkError( TrErrorCode.TRFrameworkErrorSyncActive );

                return error;
            }
            else if( framework.getActiveDevices().size() > 0 )
            {
                error = new FrameworkError( TrErrorCode.TRFrameworkErrorDeviceActive );

                return error;
            }
        }

        error = TRDatabase.destroy( appContext );

        instance = null;

        return error;
    }

    public SyncCounter getPendingSyncState()
    {
        return null;
    }

    public boolean isKeyCurrent()
    {
        return TRDatabase.sharedInstance().isKeyUpdated();
    }

    /**
     * The checks run in order and the first one that applies decides. Unauthorized or flashing
     * means no sync. A stale key, pending tracking rows, no auth cookies, an overdue credential
     * sync, pending beacons or pending debug logs means a sync.
     */
    public boolean needsToSync()
    {
        int count;

        if( !isAuthorized() )
        {
            Logger.logDebug( TRFramework.class, "needsToSync", "Framework is not authorized, skipping autosync" );

            return false;
        }

        if( activeFlashes.size() > 0 )
        {
            Logger.logDebug( TRFramework.class, "needsToSync", "There is an active flash, skipping autosync" );

            return false;
        }

        if( !isKeyCurrent() )
        {
            Logger.logDebug( TRFramework.class, "needsToSync", "Key is not updated, shouldAutosync = YES" );

            return true;
        }

        if( ( count = TRDatabase.sharedInstance().countRecordsInTable( "tr_tracking", null ) ) > 0 )
        {
            Logger.logDebug( TRFramework.class, "needsToSync", "There are " + count + " pending tracking records, shouldAutosync = YES" );

            return true;
        }

        if( !TRDatabase.sharedInstance().hasAnyAuthorizationCookies() )
        {
            Logger.logDebug( TRFramework.class, "needsToSync", "There are zero auth cookies and no protobuf system auth cookies, shouldAutosync = YES" );

            return true;
        }

        final long credentialSyncElapsed = System.currentTimeMillis() - TRDatabase.sharedInstance().getLastCredentialSyncTime();

        // The frequency is in minutes. freq * 60 is computed as an int, and the multiplication by
        // 1000L makes it a long; for example, 1440 minutes gives 86,400,000 ms.
        if( credentialSyncElapsed > ( getCredentialSyncFrequency() * 60 * 1000L ) )
        {
            Logger.logDebug( TRFramework.class, "needsToSync", "Time since last credential sync: " + credentialSyncElapsed + " , shouldAutosync = YES" );

            return true;
        }

        if( ( count = TRDatabase.sharedInstance().countBeacons() ) > 0 )
        {
            Logger.logDebug( TRFramework.class, "needsToSync", "There are " + count + " pending beacon records, shouldAutosync = YES" );

            return true;
        }

        if( ( count = TRDatabase.sharedInstance().countPendingDebugLogs() ) > 0 )
        {
            Logger.logDebug( TRFramework.class, "needsToSync", "There are " + count + " pending debug log records, shouldAutosync = YES" );

            return true;
        }

        Logger.logDebug( TRFramework.class, "needsToSync", "Nothing to trigger an autosync, skipping." );

        return false;
    }

    /**
     * The database query and the AccessDevice construction run in doInBackground. Each cookie
     * record fills one fresh AccessDevice through updateFromResponse, and the list is handed to
     * the callback in onPostExecute.
     */
    public void listDevices( long lowerBound, long upperBound, final DeviceListCallback callback )
    {
        final DeviceListTask task = new DeviceListTask()
        {
            @Override
            protected ArrayList loadDevices()
            {
                final ArrayList retValue = new ArrayList();

                for( final TrCookieRecord record : TRDatabase.sharedInstance().listDeviceAuthorizationCookies( lowerBound, upperBound ) )
                {
                    final AccessDevice device = new AccessDevice();

                    device.updateFromResponse( null, record, null );

                    retValue.add( device );
                }

                return retValue;
            }
        };

        task.execute( callback );
    }

    public void listAllDevices( DeviceListCallback callback )
    {
        // Both bounds are passed as -1, and listDeviceAuthorizationCookies handles them.
        listDevices( -1, -1, callback );
    }

    public LocationProvider getDefaultConfig()
    {
        return null;
    }

    public boolean isAuthorized()
    {
        return TRDatabase.sharedInstance().hasAuthorizedWithServer();
    }

    public boolean isAutosyncRequested()
    {
        return state != null && state.autosyncRequested != null && state.autosyncRequested;
    }

    public Integer getAdapterState()
    {
        return UuidUtil.getBluetoothState( appContext );
    }

    public String getKeySerialNumberString()
    {
        final long value = TRDatabase.sharedInstance().getKeySerialNumber();

        return value != 0 ? String.valueOf( value ) : null;
    }

    public SiteInfo getLocalDeviceOwner()
    {
        return TRDatabase.sharedInstance().getLocalDeviceOwner();
    }

    public boolean supportsFeature( TaskType feature )
    {
        final int version = getServerApiVersion();

        switch( feature )
        {
            case BeaconLogging:
            case GeolocationSync:

                return version >= 1;

            case PublicKeys:

                return version >= 2;

            case BinaryFirmwareSets:

                return version >= 3;

            case AuthToken:

                return version >= 4;

            default:
            {
                return false;
            }
        }
    }

    /**
     * The callback is taken from the first execute argument. An exception while loading is logged,
     * and the callback then receives a null list with a null error. onPostExecute runs on the main
     * thread, as AsyncTask does.
     */
    abstract static class DeviceListTask extends AsyncTask<DeviceListCallback, Void, ArrayList>
    {
        private DeviceListCallback callback;

        @Override
        protected ArrayList doInBackground( DeviceListCallback... callbacks )
        {
            ArrayList retValue = null;

            callback = callbacks[ 0 ];

            try
            {
                retValue = loadDevices();
            }
            catch( Exception ex )
            {
                Logger.logError( getClass(), "doInBackground", ex );
            }

            return retValue;
        }

        protected abstract ArrayList loadDevices();

        @Override
        protected void onPostExecute( ArrayList devices )
        {
            notifyDeviceList( devices, null, callback );
        }
    }

    public void logDebugEntry( String caller, String operation, long protocolVersion, long deviceID, String requestData, String responseData )
    {
        TRDatabase.sharedInstance().logDebug( caller, operation, protocolVersion, deviceID, requestData, responseData );
    }

    /**
     * Same as logDebugEntry with protocol version 0.
     */
    public void logDebug( String caller, String op, long deviceID, String requestData, String responseData )
    {
        logDebugEntry( caller, op, 0, deviceID, requestData, responseData );
    }

    /**
     * Sets the config's sequence to the no-device-on-scan sync delay and hooks discovery start and
     * no-devices-found to the autosync checks. It then starts discovery with freshly built
     * connection parameters.
     */
    public void configureFlashWatcher( ScanConfig config )
    {
        config.sequence = getNoDeviceOnScanSyncDelay();

        config.startCallback = this::onDiscoveryStarted;

        config.stopCallback = this::onNoDevicesFound;

        deviceManager.startDiscovery( config, createSyncParams() );
    }

    public void stopDeviceManager()
    {
        deviceManager.stopDiscovery();
    }

    /**
     * Used from the executeSync server callback to clear activeSync before the result is
     * delivered.
     */
    static void setCurrentSync( TRFramework framework, SyncRequest value )
    {
        framework.activeSync = value;
    }

    static DeviceScanner getDeviceManager( TRFramework framework )
    {
        return framework.deviceManager;
    }

    /**
     * Returns a new list on each call, holding the device link of every registered handler that
     * has one. resetSharedFramework treats a non-empty list as a device still active.
     */
    public ArrayList getActiveDevices()
    {
        ArrayList retValue = null;

        final ArrayList handlers = MessageHandlerRegistry.getAllHandlers();

        retValue = new ArrayList();

        for( final BrokerSession handler : (ArrayList<BrokerSession>) handlers )
        {
            if( handler.getDeviceLink() != null )
                retValue.add( handler.getDeviceLink() );
        }

        return retValue;
    }

    public ScanConfig getDeviceMonitor()
    {
        return deviceManager.getDiscoverySession();
    }

    /**
     * Clears the previous response and stamps the start time. A request is rejected when the
     * client was never authorized or another sync is active; the end time is then stamped and the
     * error goes to the request's result delegate. Otherwise the request becomes activeSync until
     * the server client calls back.
     */
    public void executeSync( final SyncRequest request )
    {
        getPendingSyncState();
        request.setResponse( null );
        request.setStartTime( System.currentTimeMillis() );

        if( !TRDatabase.sharedInstance().hasClientBeenAuthorized() )
        {
            FrameworkError error = new FrameworkError( TrErrorCode.TRFrameworkErrorApiNotInitialized );

            request.setEndTime( System.currentTimeMillis() );

            notifyError( error, request.getResult() );
        }
        else if( activeSync != null )
        {
            final FrameworkError error = new FrameworkError( TrErrorCode.TRFrameworkErrorSyncActive );

            request.setEndTime( System.currentTimeMillis() );

            notifyError( error, request.getResult() );
        }
        else
        {
            final long startTime = System.currentTimeMillis();

            activeSync = request;

            TrServerClient.getInstance().authorizeWithKey( request, new ErrorDelegate()
            {
                @Override
                public void onError( FrameworkError error )
                {
                    // activeSync is cleared first, so the result delegate invoked at the end may
                    // start another sync.
                    setCurrentSync( TRFramework.this, null );

                    boolean needCredentialSync = request.needsCredentials();

                    // An invalidated authorization or a disabled serial number deletes the stored
                    // authorization cookies and forces the credential reload below, even if the
                    // request did not ask for credentials.
                    if( error != null && ( FrameworkError.isAuthorizationInvalidated( error ) || FrameworkError.isSerialNumberDisabled( error ) ) )
                    {
                        TRDatabase.sharedInstance().deleteAuthorizationCookies();

                        needCredentialSync = true;
                    }

                    // A credential sync reloads the device manager's credentials, records the
                    // credential sync time that needsToSync compares against, and reloads the
                    // cookie cache.
                    if( needCredentialSync )
                    {
                        getDeviceManager( TRFramework.this ).reloadCredentials();

                        TRDatabase.sharedInstance().setLastCredentialSyncTime( System.currentTimeMillis() );

                        CookieCache.getInstance().reload();
                    }

                    Logger.logTiming( getClass(), startTime, "executeSync" );

                    request.setEndTime( System.currentTimeMillis() );

                    Logger.logDebug( getClass(), "requestSyncWithServer", "Sync took: " + request.getDuration() );

                    invokeErrorDelegate( TRFramework.this, error, request.getResult() );
                }
            } );
        }
    }

    /**
     * These getters read broker and connection tunables from TRDatabase on every call;
     * createSyncParams copies them into each new ConnectionConfig.
     */
    public long getCommSetupTimeout()
    {
        return TRDatabase.sharedInstance().getBrokerCommSetupTimeout();
    }

    public long getConnectTimeout()
    {
        return TRDatabase.sharedInstance().getBrokerConnectTimeout();
    }

    public int getConnectAttempts()
    {
        return TRDatabase.sharedInstance().getBrokerConnectAttempts();
    }

    public int getPostConnectSleep()
    {
        return TRDatabase.sharedInstance().getBtlePostConnectSleep();
    }

    public int getInvalidFrameAckLimit()
    {
        return TRDatabase.sharedInstance().getInvalidFrameAckLimit();
    }

    /**
     * Returns the access end of the first config cookie, or null when there is no such cookie or
     * it has no access end.
     */
    public Long getFirstCookieExpiry()
    {
        final TrCookieRecord cookie = TRDatabase.sharedInstance().getFirstConfigCookie();

        if( cookie != null )
        {
            final Long date = cookie.getAccessEnd();

            if( date != null )
                return date;
        }

        return null;
    }

    public int getNoDeviceOnScanSyncDelay()
    {
        return TRDatabase.sharedInstance().getNoDeviceOnScanSyncDelay();
    }

    public int getCredentialSyncFrequency()
    {
        return TRDatabase.sharedInstance().getCredentialSyncFrequency();
    }

    public SyncRequest getActiveSync()
    {
        return activeSync;
    }

    public static TRFramework getInstance()
    {
        return instance;
    }

    public void openDevice( AccessDevice device, String authorizationCode, DeviceOpenCallback callback )
    {
        // updateRtc defaults to true, so a plain open may retry once after a remote clock update.
        openDeviceWithName( device, authorizationCode, true, callback );
    }

    /**
     * Adapts the TrResponse from openSession to a DeviceOpenCallback. isDeviceOpen is true exactly
     * when the response error is null.
     */
    public void openDeviceWithName( AccessDevice device, String authorizationCode, boolean updateRtc, final DeviceOpenCallback callback )
    {
        final PrimaryOpenRequest request = new PrimaryOpenRequest( device, AuthCode.ofAuthCode( authorizationCode ), updateRtc );

        openSession( request, ( TrResponse result ) -> invokeDeviceOpenDelegate( callback, result ) );
    }

    private static void invokeDeviceOpenDelegate( final DeviceOpenCallback callback, TrResponse response )
    {
        final AccessDevice device = response.getDevice();

        final FrameworkError error = response.error;

        callback.onDeviceOpenResult( device, error == null, error );
    }

    /**
     * The return value becomes runPostOpen, so discovery is resumed after the open only when this
     * call paused it.
     */
    private boolean checkCookieState( DeviceRequest request )
    {
        boolean retValue;

        if( request.getPauseDiscovery() )
        {
            deviceManager.pauseDiscovery();

            retValue = true;
        }
        else
            retValue = false;

        return retValue;
    }

    private void maybeRunPostOpen( boolean runPostOpen )
    {
        if( runPostOpen )
            deviceManager.resumeDiscovery();
    }

    /**
     * Builds the response, hands the caller's callback to Sleeper.post, runs the autosync check
     * and resumes discovery if it was paused. Both the broker path and the tethered path finish
     * here.
     */
    private void openWithSession( PrimaryOpenRequest request, ConnectionConfig config, SessionCallback callback, FrameworkError error, AccessDevice device, KeyRecord record, ArrayList deviceDetails, boolean runPostOpen )
    {
        final TrResponse retValue = new TrResponse( request, device, error, record, deviceDetails );

        dispatchOpenDelegate( callback, retValue );

        triggerAutosync( "TRSyncTriggerAfterPrimaryOpen" );

        maybeRunPostOpen( runPostOpen );
    }

    /**
     * Static bridge through which OpenDeviceListener and RetryOpenListener reach the private
     * openWithSession.
     */
    static void openInternal( TRFramework framework, PrimaryOpenRequest request, ConnectionConfig config, SessionCallback callback, FrameworkError error, AccessDevice device, KeyRecord record, ArrayList deviceDetails, boolean runPostOpen )
    {
        framework.openWithSession( request, config, callback, error, device, record, deviceDetails, runPostOpen );
    }

    /**
     * A fresh config is built for each open, so changed database tunables take effect on the next
     * open.
     */
    ConnectionConfig createSyncParams()
    {
        ConnectionConfig params = new ConnectionConfig( appContext );

        params.connectionTimeout = getCommSetupTimeout();
        params.bleTimeout = getConnectTimeout();
        params.connectAttempts = getConnectAttempts();
        params.retryCount = getInvalidFrameAckLimit();

        getDefaultConfig();
        params.postConnectSleep = getPostConnectSleep();

        return params;
    }

    private void dispatchOpenDelegate( final SessionCallback callback, final TrResponse response )
    {
        Sleeper.post( () -> invokeOpenDelegate( callback, response ) );
    }

    private static void invokeOpenDelegate( final SessionCallback callback, TrResponse response )
    {
        callback.onOpen( response );
    }

    private void dispatchDeviceDelegate( final DeviceCallback callback, final AccessDevice device )
    {
        Sleeper.post( () -> invokeDeviceDelegate( callback, device ) );
    }

    private static void invokeDeviceDelegate( final DeviceCallback callback, final AccessDevice device )
    {
        callback.onDeviceOpened( device );
    }

    /**
     * If a PendingTracking already exists for the device, the open takes the tethered path. Its
     * action is switched to ObtainKey with this request's authentication, the completion is stored
     * in pendingOpenCallback, and the timeout and key subscription are started. The result then
     * arrives later through notifyStatus and completeOpen. Without a pending entry, the broker
     * opens the device and OpenDeviceListener handles the result.
     */
    public void openSession( final PrimaryOpenRequest request, final SessionCallback callback )
    {
        final boolean runPostOpen = checkCookieState( request );

        final ConnectionConfig config = createSyncParams();

        config.request = request;
        config.device = request.device;

        final PendingTracking result = PendingTracking.lookup( request.device );

        if( result != null )
        {
            result.action.metrics.startSessionTimer();
            result.action.metrics.stopDisconnectTimer();
            result.action.config.pairingCode = ConnectionState.Tethered.code;
            result.action.connectionMode = BrokerCommand.ObtainKey;
            result.action.config.request.authentication = request.authentication;

            pendingOpenCallback = status -> completeOpen( result, request, config, callback, runPostOpen, status );

            pendingDevice = result;

            startTetheringTimers( result );
        }
        else
            BrokerSession.requestOpen( config, new OpenDeviceListener( this, request, config, callback, runPostOpen ) );
    }

    /**
     * The timeout fires at the tracking entry's expiry. For example, expiresAt 5000 ms from now
     * gives a delay of 5000, unless notifyStatus cancels it first. The key subscription then waits
     * for the device's bytes.
     */
    private void startTetheringTimers( PendingTracking request )
    {
        final String timerKey = "TetheringBroadcastTimerId";
        final long delay = request.expiresAt - System.currentTimeMillis();

        ScanTimer.schedule( timerKey, delay, null, ( timer, data ) -> {
            onTetheringTimeout( timer, data );
        } );

        scheduleTetheringKey( request.trackingCode, new ByteArrayCallback()
        {
            @Override
            public void onBytes( byte[] bytes )
            {
                onKeyBytes( request, bytes );
            }
        } );
    }

    private void onKeyBytes( PendingTracking result, byte[] data )
    {
        executeKeyObtain( result, data );
    }

    /**
     * The timeout reports a fixed non-zero status, which completeOpen turns into an error through
     * FrameworkError.fromCode.
     */
    private void onTetheringTimeout( ScanTimer service, Object data )
    {
        notifyStatus( 39476 );
    }

    /**
     * The broadcast name is the key serial number and the tracking code joined by a dot; for
     * example, serial 1234 and code "ab" give "1234.ab". A serial of 0 makes
     * getKeySerialNumberString return null, and the name becomes "null.ab". Exceptions are
     * swallowed, so the already-armed timeout is then the only way the open ends.
     */
    private void scheduleTetheringKey( final String trackingCode, final ByteArrayCallback callback )
    {
        try
        {
            final String keySerialNumber = getKeySerialNumberString();

            final String deviceName = String.format( Locale.US, "%s.%s", keySerialNumber, trackingCode );

            final NativeTimers timers = getNativeTimers();

            if( timers != null )
            {
                timers.scheduleTimer( ServiceUuids.FEA7_SERVICE_UUID, deviceName, 160 );

                timers.subscribe( ServiceUuids.PRIMARY_SERVICE_UUID, ServiceUuids.SECONDARY_SERVICE_UUID, callback::onBytes );
            }
        }
        catch( Exception ex )
        {

        }
    }

    private void cancelTetheringTimer()
    {
        ScanTimer.cancel( "TetheringBroadcastTimerId" );
    }

    /**
     * Builds a tethered session from the tracking entry's scan result, copies the session info and
     * sets the ObtainKeyExecute command. It then feeds the received bytes into the session, and
     * the outcome arrives in onKeyObtained. A missing session or action reports a fixed failure
     * status instead.
     */
    private void executeKeyObtain( final PendingTracking result, byte[] bytes )
    {
        if( result.session != null && result.action != null )
        {
            final BrokerSession session = new TetheredBrokerSession( result.action.scanResult );

            session.sessionInfo.copyFrom( result.session );
            session.session = result.action;
            session.sessionInfo.channel = new BrokerCommand2( Command.ObtainKeyExecute );

            result.action.metrics.startBrokerCommand();

            session.receiveFrame( bytes, ( status, data ) -> {
                onKeyObtained( result, status, data );
            } );
        }
        else
        {
            notifyStatus( 39679 );
        }
    }

    /**
     * On status 0 with at least 4 bytes of data, the broker reference time is read from offset 0.
     * Shorter data is skipped without changing the status, and the status is reported in every
     * case.
     */
    private void onKeyObtained( PendingTracking result, int status, Object data )
    {
        if( status == 0 && data instanceof byte[] )
        {
            if( ( (byte[]) data ).length >= 4 )
                result.action.brokerReferenceTime = ByteUtils.readRtcTime( (byte[]) data, 0 );
        }

        notifyStatus( status );
    }

    /**
     * Reached from the timeout, the key result and cancelPendingOpen. The timeout is cancelled
     * first, so it cannot report a second status after a key result. With no pending callback,
     * only the timer is cancelled. Exceptions from the callback are swallowed.
     */
    private void notifyStatus( int status )
    {
        cancelTetheringTimer();

        try
        {
            if( pendingOpenCallback != null )
                pendingOpenCallback.onResult( status );
        }
        catch( Exception ex )
        {

        }
    }

    /**
     * Resets and logs the metrics and cancels the native timers. Status 0 maps to a null error and
     * any other status to FrameworkError.fromCode(status). The tracking entry is completed, its
     * summary is copied to the device, and the response goes out through openWithSession. Only
     * after that are the pending fields cleared.
     */
    private void completeOpen( PendingTracking result, PrimaryOpenRequest request, ConnectionConfig config, SessionCallback callback, boolean runPostOpen, int status )
    {
        result.action.metrics.resetTimers();
        result.action.metrics.log();

        // stop timers

        stopTimers();

        final FrameworkError error = status != 0 ? FrameworkError.fromCode( status ) : null;

        result.complete( status );

        request.device.setSummary( result.action );

        openWithSession( request, config, callback, error, request.device, result.action.key, result.action.connectionListeners, runPostOpen );

        // clear pending state

        pendingDevice = null;
        pendingOpenCallback = null;
    }

    private void stopTimers()
    {
        try
        {
            if( timers != null )
                timers.cancelAll();
        }
        catch( Exception ex )
        {

        }
    }

    /**
     * With nothing pending, only the tethering timeout is cancelled. When the pending entry
     * belongs to this device and a callback waits, a fixed cancel status is reported, which runs
     * completeOpen. Otherwise the device's tracking entry is finished directly.
     */
    private void cancelPendingOpen( AccessDevice device )
    {
        if( pendingDevice == null )
            cancelTetheringTimer();

        if( pendingDevice != null && PendingTracking.lookup( device ) == pendingDevice && pendingOpenCallback != null )
            notifyStatus( 39678 );
        else
            PendingTracking.finish( device );
    }

    /**
     * Returns interruptDevice's result. The caller's callback is posted when the interrupt
     * completes. Any tethered open for the same device is cancelled regardless of that result.
     */
    public boolean closeDevice( AccessDevice device, final DeviceCallback callback )
    {
        final boolean retValue = BrokerSession.interruptDevice( device, session -> notifyDevice( callback, device, session ) );

        cancelPendingOpen( device );

        return retValue;
    }

    static boolean isRetryableStatic( TRFramework framework, FrameworkError error )
    {
        return framework.isRetryableError( error );
    }

    /**
     * Only the "TRFrameworkUnderlyingError" value decides. A null error or a missing value gives
     * false, and the long is narrowed to int before being compared with the two accepted codes.
     */
    private boolean isRetryableError( FrameworkError error )
    {
        if( error != null )
        {
            Long retValue = error.getLongValue( "TRFrameworkUnderlyingError" );

            if( retValue != null )
            {
                int code = retValue.intValue();

                return code == 36903 || code == 36982;
            }
        }

        return false;
    }

    /**
     * Runs on AsyncTask's shared thread pool. It resets the database, clears discovery state and
     * then reports a null error through notifyOnMain.
     */
    public void resetAsync( final ErrorDelegate delegate )
    {
        AsyncTask.THREAD_POOL_EXECUTOR.execute( () -> resetFramework( delegate ) );
    }

    private void resetFramework( ErrorDelegate delegate )
    {
        TRDatabase.sharedInstance().resetDatabase();

        deviceManager.clearDiscoveryState();

        ErrorDelegate.notifyOnMain( delegate, null );
    }

    public interface DeviceOpenCallback
    {
        void onDeviceOpenResult( final AccessDevice device, boolean isDeviceOpen, final FrameworkError error );
    }

    public interface DeviceCallback
    {
        void onDeviceOpened( AccessDevice device );
    }

    public interface DeviceListCallback
    {
        void onDevicesFound( ArrayList devices, final FrameworkError error );
    }

    public interface ErrorDelegate
    {
        void onError( FrameworkError error );

        /**
         * The delegate call is handed to Sleeper.post. A failure while posting is logged and not
         * passed to the caller.
         */
        static void notifyOnMain( final ErrorDelegate delegate, final FrameworkError error )
        {
            try
            {
                Sleeper.post( () -> invokeDelegate( delegate, error ) );
            }
            catch( Exception ex )
            {
                Logger.logError( ErrorDelegate.class, "safeInvokeOnMainThread.TRErrorDelegate", ex );
            }
        }

        private static void invokeDelegate( ErrorDelegate delegate, FrameworkError error )
        {
            delegate.onError( error );
        }
    }

    public interface SessionCallback
    {
        void onOpen( TrResponse retValue );
    }

    /**
     * Both keys substitute flashId into a fixed pattern; for example, flashId "7" gives the delay
     * key TR_POST_FLASH_DELAY_TIMER_7. Each flash therefore has its own delay and watchdog timer.
     */
    private String postFlashWatchdogKey( FirmwareUpdateRequest request )
    {
        return String.format( Locale.US, POST_FLASH_WATCHDOG_TIMER_KEY, request.flashId );
    }

    private String postFlashDelayKey( FirmwareUpdateRequest request )
    {
        return String.format( Locale.US, POST_FLASH_DELAY_TIMER_KEY, request.flashId );
    }

    public int getServerApiVersion()
    {
        return TRDatabase.sharedInstance().getServerApiVersion();
    }

    public void setAutosyncEnabled( boolean value )
    {
        TRDatabase.sharedInstance().setAutosyncEnabled( value );
    }

    public boolean isAutosyncEnabled()
    {
        return TRDatabase.sharedInstance().getAutosyncEnabled();
    }

    public void countDeviceCookies( LongCallback callback )
    {
        final CountDeviceCookiesTask task = new CountDeviceCookiesTask( this );

        task.execute( callback );
    }

    /**
     * Measures the round trip of a server status check. For example, a request started at 1000 and
     * answered at 1250 reports 250 ms to the callback, together with the server's JSON.
     */
    public void requestTime( ResultCallback callback )
    {
        final long timestamp = System.currentTimeMillis();

        TrServerClient.getInstance().checkServerStatus( ( error, server ) -> notifyResult( timestamp, callback, error, server ) );
    }

    private void notifyResult( long timestamp, ResultCallback callback, FrameworkError error, JSONObject result )
    {
        final long time = System.currentTimeMillis() - timestamp;

        notifyTimedResult( error, result, time, callback );
    }

    /**
     * Created lazily on first use and then reused. A construction failure is swallowed and null is
     * returned, so callers must check for null, as scheduleTetheringKey does.
     */
    private NativeTimers getNativeTimers()
    {
        try
        {
            if( timers == null )
                timers = new NativeTimers( appContext );
        }
        catch( Exception ex )
        {

        }

        return timers;
    }

    public interface LongCallback
    {
        void onLongResult( final Long value, final FrameworkError error );
    }

    /**
     * An inner class, so onPostExecute can report through the enclosing framework. An exception
     * from loadSyncResult becomes a null value with an undefined error, and a null result is
     * reported as null value and null error.
     */
    @SuppressWarnings( "WeakerAccess" )
    abstract class SyncTask extends AsyncTask<LongCallback, Void, Pair<Long, FrameworkError>>
    {
        private LongCallback callback;

        protected abstract Pair<Long, FrameworkError> loadSyncResult();

        @Override
        protected Pair<Long, FrameworkError> doInBackground( LongCallback... params )
        {
            final Pair<Long, FrameworkError> result;

            callback = params[ 0 ];

            try
            {
                result = loadSyncResult();
            }
            catch( Exception ex )
            {
                Logger.logError( getClass(), "doInBackground", ex );

                final FrameworkError error = new FrameworkError( TrErrorCode.TRFrameworkErrorUndefined, ex );

                return new Pair<>( null, error );
            }

            return result;
        }

        @Override
        protected void onPostExecute( Pair<Long, FrameworkError> result )
        {
            if( result != null )
                invokeLongDelegate( TRFramework.this, result.first, result.second, callback );
            else
                invokeLongDelegate( TRFramework.this, null, null, callback );
        }
    }

    @SuppressWarnings( "WeakerAccess" )
    public interface ResultCallback
    {
        void onResult( FrameworkError error, JSONObject server, long time );
    }

    /**
     * The three static invoke helpers let inner and anonymous classes reach the private notify
     * methods.
     */
    static void invokeLongDelegate( TRFramework framework, final Long value, final FrameworkError error, final LongCallback callback )
    {
        framework.notifyLong( value, error, callback );
    }

    static void invokeErrorDelegate( TRFramework framework, final FrameworkError error, final ErrorDelegate callback )
    {
        framework.notifyError( error, callback );
    }

    static void invokeTimedDelegate( TRFramework framework, final FrameworkError error, final JSONObject result, final long time, final ResultCallback callback )
    {
        framework.notifyTimedResult( error, result, time, callback );
    }

    static void notifyDeviceList( ArrayList devices, FrameworkError error, DeviceListCallback callback )
    {
        notifyDeviceListDelegate( devices, error, callback );
    }

    /**
     * A null callback is ignored, and exceptions thrown by the callback are logged instead of
     * propagating.
     */
    private static void notifyDeviceListDelegate( ArrayList devices, FrameworkError error, DeviceListCallback callback )
    {
        if( callback != null )
        {
            try
            {
                callback.onDevicesFound( devices, error );
            }
            catch( Exception ex )
            {
                Logger.logError( TRFramework.class, "notifyDeviceListDelegate", ex );
            }
        }
    }

    /**
     * On the main thread the callback runs at once. From any other thread, a Runnable is posted to
     * the main looper; it re-enters this method through invokeErrorDelegate and then takes the
     * direct branch. A null callback is ignored.
     */
    private void notifyError( FrameworkError error, final ErrorDelegate callback )
    {
        if( callback != null )
        {
            try
            {
                if( Looper.myLooper() == Looper.getMainLooper() )
                    callback.onError( error );
                else
                {
                    new Handler( Looper.getMainLooper() ).post( new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            invokeErrorDelegate( TRFramework.this, error, callback );
                        }
                    } );
                }
            }
            catch( Exception ex )
            {
                Logger.logError( TRFramework.class, "notifyErrorDelegate", ex );
            }
        }
    }

    /**
     * Cancels the flash's timers and removes it from the pending map, which stops discovery if it
     * was the last entry. The delegate is then detached from the request before notifyOnMain
     * delivers the error.
     */
    private void finishFlash( FirmwareUpdateRequest request, FrameworkError error )
    {
        cancelFlashTimers( request );

        removeOperation( request );

        final ErrorDelegate delegate = request.errorDelegate;

        request.errorDelegate = null;

        ErrorDelegate.notifyOnMain( delegate, error );
    }

    private void cancelFlashTimers( FirmwareUpdateRequest request )
    {
        ScanTimer.cancel( postFlashDelayKey( request ) );
        ScanTimer.cancel( postFlashWatchdogKey( request ) );
    }

    /**
     * A null field means "not specified". autosyncEnabled null leaves the stored setting, and
     * autosyncRequested null reads as false in isAutosyncRequested.
     */
    @SuppressWarnings( "WeakerAccess" )
    public static class AutosyncState
    {
        public Boolean autosyncEnabled;
        public Boolean autosyncRequested;
    }

    /**
     * Calls the callback on the current thread; SyncTask reaches it from onPostExecute, which runs
     * on the main thread.
     */
    private void notifyLong( Long value, final FrameworkError error, final LongCallback callback )
    {
        if( callback != null )
        {
            try
            {
                callback.onLongResult( value, error );
            }
            catch( Exception ex )
            {
                Logger.logError( TRFramework.class, "notifyLongDelegate", ex );
            }
        }
    }

    /**
     * Uses the same main-thread pattern as notifyError: a direct call on the main looper,
     * otherwise a post that re-enters through invokeTimedDelegate.
     */
    private void notifyTimedResult( FrameworkError error, final JSONObject result, final long time, final ResultCallback callback )
    {
        if( callback != null )
        {
            try
            {
                if( Looper.myLooper() == Looper.getMainLooper() )
                    callback.onResult( error, result, time );
                else
                {
                    new Handler( Looper.getMainLooper() ).post( new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            invokeTimedDelegate( TRFramework.this, error, result, time, callback );
                        }
                    } );
                }
            }
            catch( Exception ex )
            {
                Logger.logError( TRFramework.class, "notifyErrorDelegate", ex );
            }
        }
    }

    /**
     * These static helpers return false or null before initialization and after a reset, instead
     * of throwing.
     */
    static boolean isSyncRequested()
    {
        final TRFramework framework = getInstance();

        return framework != null && framework.isAutosyncRequested();
    }

    static boolean supportsFeatureStatic( TaskType securityLevel )
    {
        final TRFramework framework = getInstance();

        return framework != null && framework.supportsFeature( securityLevel );
    }

    static BinaryDataStore getPushManager()
    {
        final TRFramework framework = getInstance();

        return framework != null ? framework.pushManager : null;
    }

    /**
     * Reads the instance field directly. Any exception while reaching the scanner is logged, and
     * null is returned.
     */
    static BluetoothScanner getBluetoothScanner()
    {
        try
        {
            final TRFramework framework = instance;

            if( framework != null )
                return framework.deviceManager.scanner;
        }
        catch( Exception ex )
        {
            Logger.logException( TRFramework.class, "getBluetoothScanner", "", ex );
        }

        return null;
    }

    static void triggerAutosyncStatic( TRFramework framework, String reason )
    {
        framework.triggerAutosync( reason );
    }

    static String delayTimerKey( TRFramework framework, FirmwareUpdateRequest request )
    {
        return framework.postFlashDelayKey( request );
    }

    private static final String POST_FLASH_DELAY_TIMER_KEY = "TR_POST_FLASH_DELAY_TIMER_%s";
    private static final String POST_FLASH_WATCHDOG_TIMER_KEY = "TR_POST_FLASH_WATCHDOG_TIMER_%s";

    static HashMap getOperations( TRFramework framework )
    {
        return framework.pendingOperations;
    }

    /**
     * Linear search by serial number using a null-safe comparison; only the first match is
     * returned. The match is removed before returning, within the same lock, and the loop ends
     * right after that removal, so the modified map is never iterated further.
     */
    private FirmwareUpdateRequest findOperationFor( AccessDevice device )
    {
        synchronized( pendingOperations )
        {
            for( FirmwareUpdateRequest value : (Collection<FirmwareUpdateRequest>) pendingOperations.values() )
            {
                if( HexFormatter.equalsNullSafe( device.getSerialNumber(), value.device.getSerialNumber() ) )
                {
                    removeOperation( value );

                    return value;
                }
            }
        }

        return null;
    }

    /**
     * Removal is by flashId, and emptying the map stops device discovery. Any exception is
     * swallowed, so callers such as finishFlash still go on to notify the delegate.
     */
    private void removeOperation( FirmwareUpdateRequest value )
    {
        try
        {
            synchronized( pendingOperations )
            {
                pendingOperations.remove( value.flashId );

                if( pendingOperations.size() == 0 )
                    stopDeviceManager();
            }
        }
        catch( Exception ex )
        {

        }
    }

    static FirmwareUpdateRequest findOperationStatic( TRFramework framework, AccessDevice device )
    {
        return framework.findOperationFor( device );
    }

    static void cancelFlashTimersStatic( TRFramework framework, FirmwareUpdateRequest request )
    {
        framework.cancelFlashTimers( request );
    }

    static void cancelOperation( TRFramework framework, FirmwareUpdateRequest request, FrameworkError error )
    {
        framework.finishFlash( request, error );
    }
}
