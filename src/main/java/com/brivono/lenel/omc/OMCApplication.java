/*
 * Process-wide application object: it sets up the app's singletons at start, tracks how many
 * activities are started to tell foreground from background, and clears user state on sign-out.
 * onCreate stores the static instance and context first, then initializes logging, settings, the
 * database, lifecycle callbacks and the Google API client, and schedules the periodic background
 * worker. The activity callbacks keep activityCount and currentActivity current and drive
 * DoorScanManager's foreground and background transitions and widget refreshes.
 * handleCredentialRevoked signs out and resets the managers before restartToLogin or
 * restartWithIntent opens a new screen. connectGoogleApi holds one listener that is notified once
 * per connection outcome.
 */
package com.brivono.lenel.omc;

import kotlin.jvm.functions.Function1;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.PowerManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.work.Configuration;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import app.cumulus2.CumulusConfig;
import app.database.OmcDatabase;
import app.database.RequestEntry;
import device.ConnectionListener;
import app.framework.AppLogger;
import app.framework.ErrorState;
import app.geofence.GeofenceManager;
import logging2.OmcLog;
import app.notification.DeviceNameCache;
import app.notification.FavouriteReaderManager;
import app.notification.HiddenReaderManager;
import app.notification.NotificationHelper;
import app.readers.InfoBottomSheetDialog;
import utils.VolleySingleton;

import com.android.volley.toolbox.ImageLoader;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.MapsInitializer;
import com.brivono.lenel.omc.cumulus.activities.LoginOptionsActivity;
import com.brivono.lenel.omc.manager.BDWorkerManager;
import com.brivono.lenel.omc.manager.DoorScanManager;
import com.brivono.lenel.omc.manager.PathwayManager;
import com.brivono.lenel.omc.manager.PhaabReaderManager;
import com.brivono.lenel.omc.service.ForegroundService;

import java.util.concurrent.TimeUnit;

import kotlin.Unit;

public class OMCApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks, Configuration.Provider {

	/**
	 * Static handles set in onCreate and null until then.
	 */
	private static OMCApplication instance;

	public static boolean initialized = false;
	private static Context appContext;

	private GoogleApiClient googleApiClient;
	/**
	 * Only one listener is held. A second connectGoogleApi call made before the first is answered
	 * replaces it, and the first listener is never called.
	 */
	private ConnectionListener pendingCallback;
	/**
	 * Raised in onActivityStarted and lowered in onActivityStopped. Zero means no activity is
	 * started, and isInForeground, isInBackground and hasNoActiveActivities all read that.
	 */
	private int activityCount = 0;
	private boolean bluetoothReceiverRegistered = false;
    /**
     * Connect, suspend and failure all end in the same dispatch, which passes isConnected(), so a
     * failure reports false to the listener.
     */
    private GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(Bundle connectionHint) {
            dispatchPendingCallback();
        }

        @Override
        public void onConnectionSuspended(int cause) {
            dispatchPendingCallback();
        }
    };
    private GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(ConnectionResult result) {
            dispatchPendingCallback();
        }
    };
    /**
     * Set on resume and cleared on pause only when the paused activity is the one stored, so a
     * pause of another activity cannot clear it.
     */
    private Activity currentActivity = null;
    private static boolean backgroundFlag = true;
    /**
     * Widgets refresh on every Bluetooth state change. Doors reload only on STATE_ON and discovery
     * stops only on STATE_OFF, while the turning-on and turning-off states do nothing more.
     */
    BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				PathwayManager.getInstance().updateWidgets(context);
				final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
				switch (state) {
					case BluetoothAdapter.STATE_ON:
						DoorScanManager.getInstance().loadDoors();
						break;
					case BluetoothAdapter.STATE_OFF:
						DoorScanManager.getInstance().stopDiscovery();
						break;
				}
            }
        }
    };
	private static ImageLoader volleyRequestQueue;


	/*
	 * Executed before the application starts to safely setup everything that the phone/app is
	 * going to need
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		initialized = true;
		// The static context and instance are set before any init call below, so getAppContext and
		// getInstance already return values while those calls run.
		appContext = getApplicationContext();
		instance = this;
		AppLogger.Companion.init(appContext);
		FrameworkInstanceReceiver.register(appContext);
		Context context = getApplicationContext();
		CredentialSyncManager.setContext(context);
		OmcSettings.init(context);
		OmcDatabase.init(context);
		registerActivityLifecycleCallbacks(this);
		// Builds the client and starts connecting with no listener.
		initGoogleApi();
        CumulusConfig.accessor.loadServerUrl();
        onInitPlaceholder();
        MapsInitializer.initialize(appContext);
        volleyRequestQueue = VolleySingleton.getInstance(appContext).getImageLoader();
        scheduleBackgroundCheck();
	}

    /**
     * The background check (sync when due, stop the idle scanning service) runs every 15 minutes
     * while the app is installed; an already scheduled check is kept.
     */
    private void scheduleBackgroundCheck() {
        // Fifteen minutes is the shortest interval WorkManager allows for periodic work.
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(BDWorkerManager.class, 15, TimeUnit.MINUTES).build();
        WorkManager.getInstance(this).enqueueUniquePeriodicWork("BDWorkerManager", ExistingPeriodicWorkPolicy.KEEP, request);
    }

    /**
     * WorkManager starts on first use with the default configuration.
     */
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }




	// Prepare the google api framework
	private void initGoogleApi() {

		// Create the api client with the Location Services API
		googleApiClient = new GoogleApiClient.Builder(this)
				.addApi(LocationServices.API)
				.addConnectionCallbacks(connectionCallbacks)
				.addOnConnectionFailedListener(connectionFailedListener).build();

		// Connect to the google API
		connectGoogleApi(null);
	}

    /**
     * State is cleared first. NEW_TASK with CLEAR_TASK lets any context start the login screen and
     * drops the existing back stack.
     */
    public static void restartToLogin(Context context) {
        handleCredentialRevoked(context);
        Intent intent = new Intent(context.getApplicationContext(), LoginOptionsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }


    /**
     * The intent is used as given, so a caller passing a non-activity context must set
     * FLAG_ACTIVITY_NEW_TASK itself.
     */
    public static void restartWithIntent(Context context, Intent intent) {
        handleCredentialRevoked(context);
        context.startActivity(intent);
    }

    private static void handleCredentialRevoked(Context context) {
        OmcLog.debug(OMCApplication.class.getSimpleName() + " credentialRevokedHandler called");
        // The sign-out result is ignored; invoke only casts to ErrorState and returns null.
        CredentialSyncManager.getSharedFramework().signOut(new Function1() {
            public Unit onRevoked(ErrorState input) {
                return null;
            }

            @Override
            public Object invoke(Object o) {
                return onRevoked((ErrorState) o);
            }
        });
        CredentialSyncManager.resetSession();
        InfoBottomSheetDialog.currentInstance = null;
        // The active pathway is read before PathwayManager is reset below, so its geofence can
        // still be found and removed.
        RequestEntry activePathway = PathwayManager.getInstance().getActivePathway();
        if (activePathway != null) {
            GeofenceManager.removeGeofence(context, activePathway.sessionToken);
        }
        GeofenceManager.removeAllGeofences(context);
        OmcSettings.clearAllPreferences();
        DoorScanManager.getInstance().reset();
        FavouriteReaderManager.getInstance().reset();
        DeviceNameCache.getInstance().clear();
        HiddenReaderManager.getInstance().reset();
        PathwayManager.getInstance().reset();
        NotificationHelper.getInstance(context).removeAllDeliveredNotifications(true);
        PhaabReaderManager.getInstance().reset();
        UALFrameworkManager.INSTANCE.stopFrameworkSession();


        // The service is flagged through markStopping before the stop request is sent.
        if(ForegroundService.isServiceRunning(context)) {
            ForegroundService.markStopping();
            context.stopService(new Intent(context, ForegroundService.class));
        }
    }

	public static Context getAppContext() {
		return appContext;
	}

    private void onInitPlaceholder() {
    }


    public static OMCApplication getInstance() {
        return instance;
    }

    /**
     * Returns false before onCreate, when no PowerManager is available, or if the query throws.
     */
    public static boolean isBatteryOptimizationIgnored() {
        try {
            if (appContext != null) {
                PowerManager powerManager = appContext.getSystemService(PowerManager.class);

                if (powerManager != null) {
                    return powerManager.isIgnoringBatteryOptimizations(appContext.getPackageName());
                }
            }
        } catch (Exception e) {
        }
        return false;
    }


    /**
     * The field is cleared after the call, so each listener hears at most once.
     */
    private void dispatchPendingCallback() {
        if(this.pendingCallback != null) {
            pendingCallback.onConnectionChanged(googleApiClient.isConnected());
            this.pendingCallback = null;
        }
    }



    public boolean hasNoActiveActivities() {
		return this.activityCount == 0;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {

		// The check comes before the increment, so only the step from 0 to 1 counts as entering
		// the foreground. Switching from A to B starts B (1 to 2) before stopping A (2 to 1), so
		// no background transition occurs in between.
		if (this.activityCount == 0) {
            DoorScanManager.getInstance().appWillEnterForeground();
			OmcLog.debug(OMCApplication.class, "onActivity", "AppIsInForeground " + activity.getClass().getName());
		}

		int count = ++this.activityCount;
		OmcLog.debug(OMCApplication.class, "onActivityCount", String.valueOf(count));

		// Registered at the first start only, so one state change reloads the doors once.
		if (!bluetoothReceiverRegistered) {
			IntentFilter bluetoothFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
			registerReceiver(bluetoothStateReceiver, bluetoothFilter, "com.brivono.lenel.bluediamond.AUTHORIZE_BROADCAST_RECEIVERS", null);
			bluetoothReceiverRegistered = true;
		}

        PathwayManager.getInstance().updateWidgets(activity);
	}

	@Override
	public void onActivityResumed(Activity activity) {

		OmcLog.debug(OMCApplication.class, "onActivity", "Resumed " + activity.getClass().getName());
		setCurrentActivity(activity);


		try {
			// setActivity runs first, so it still happens when the cast below fails for an
			// activity that is not an AppCompatActivity. That ClassCastException is printed and
			// ignored.
			CredentialSyncManager.setActivity(activity);
			UALFrameworkManager.INSTANCE.setAppActivity((AppCompatActivity) activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityStopped(Activity activity) {

		// The logged count is the value before this stop is subtracted.
		OmcLog.debug(OMCApplication.class, "onActivityCount", String.valueOf(this.activityCount));

		// Pre-decrement: only the step from 1 to 0 marks the app as backgrounded.
		if (--this.activityCount == 0) {
            DoorScanManager.getInstance().appWillEnterBackground();
			backgroundFlag = true;
			OmcLog.debug(OMCApplication.class, "onActivity", "AppIsInBackground");
		}

        PathwayManager.getInstance().updateWidgets(activity);
	}

	@Override
	public void onActivityPaused(Activity activity) {

		OmcLog.debug(OMCApplication.class, "onActivity", "Paused " + activity.getClass().getName());

		if (activity.equals(getCurrentActivity())) {
			setCurrentActivity(null);
		}
	}

	@Override
	public void onActivityDestroyed(Activity activity) {

		OmcLog.debug(OMCApplication.class, "onActivity", "AppDestroyed " + activity.getClass().getName());
	}

	public boolean isInForeground() {
		return this.activityCount > 0;
	}

	public boolean isInBackground() {
		return !isInForeground();
	}

	public void resetBackgroundFlag() {
		backgroundFlag = true;
	}

	public Activity getCurrentActivity() {
		return currentActivity;
	}

	public void setCurrentActivity(Activity currentActivity) {
		this.currentActivity = currentActivity;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(this);
	}

	public boolean isGoogleApiConnected() {
		return googleApiClient.isConnected();
	}

	public void connectGoogleApi(ConnectionListener callback) {
		// Replaces any listener still waiting. If the client is already connected, the listener is
		// called at once on this thread with true; otherwise it waits for the connection
		// callbacks. A null listener just starts the connection.
		this.pendingCallback = callback;
		if (googleApiClient.isConnected()) {
            dispatchPendingCallback();
		} else {
			googleApiClient.connect();
		}
	}

    public GoogleApiClient getGoogleApiClient() {
        return googleApiClient;
    }
}
