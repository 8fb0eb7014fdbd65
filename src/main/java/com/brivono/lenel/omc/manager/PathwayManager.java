/*
 * Holds the process-wide list of pathways (RequestEntry objects keyed by session token), persists
 * it through OmcSettings and tracks the one pathway that is running. startPathway records the
 * running and pending pathway and builds a trigger group from a suppressible tracking trigger and
 * a PathwayTrigger over the pathway's door serials. The PathwayTrigger's state callback calls
 * endPathway on abort, completion or failure, which removes the group and clears the running
 * state. List changes go through refreshPathways, which stores the active pathway's token,
 * switches the foreground service's location updates and saves the list.
 */
package com.brivono.lenel.omc.manager;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.brivono.lenel.omc.CredentialSyncManager;
import com.brivono.lenel.omc.OmcSettings;
import com.brivono.lenel.omc.R;
import com.brivono.lenel.omc.service.ForegroundService;
import com.brivono.lenel.omc.ui.MainActivity;
import com.brivono.lenel.omc.ui.widgets.WidgetProviderActivity;

import app.database.RequestEntry;

import app.framework.DeviceInfo;

import app.geofence.GeofenceManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import logging2.OmcLog;

import app.notification.FavouriteReader;

import app.sensors.ComplexTrigger;
import app.sensors.PathwayState;
import app.sensors.PathwayTrigger;

import door.trigger.SuppressibleTrigger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class PathwayManager {
	/**
	 * Both are set by startTriggers and left in place by stopTriggers. stopTracking and
	 * activateTracking suppress and resume the tracking part.
	 */
	public SuppressibleTrigger trackingTrigger;
	public ComplexTrigger triggerGroup;


	/**
	 * Volatile singleton; reset nulls it so that the next getInstance reloads pathways from
	 * OmcSettings.
	 */
	private static volatile PathwayManager instance  = null;

	private MainActivity activity = null;
	private ArrayList<RequestEntry> pathways = new ArrayList<>();
	private PathwayTrigger trigger;

	/**
	 * Set together with runningPathway when a pathway starts, and cleared with it in
	 * clearCurrentPathway.
	 */
	private RequestEntry pendingPathway = null;
	private final ReentrantReadWriteLock stateLock  = new ReentrantReadWriteLock();
	private final Lock                   writeLock =
			stateLock.writeLock ();

	private PathwayManager() {

	}

	public void setActivity(MainActivity activity) {
		this.activity = activity;
	}

    public void reset() {
		OmcLog.debug(this.getClass(),"reset","reset");
        pathways.clear();
		OmcSettings.saveJsonArrayList("pathways", pathways);
		// Only the static instance field is cleared under the write lock. Callers still holding
		// this object keep its running pathway and triggers.
		writeLock.lock();
		try {
			instance = null ;
		} finally {
			writeLock.unlock();
		}
        GeofenceManager.removeAllGeofences(OmcSettings.getContext());
    }

	/**
	 * If loading saved pathways throws, the exception is logged and the new instance is still
	 * returned with an empty list, because it was assigned before loading.
	 */
	public static synchronized PathwayManager getInstance() {
	    try {
			if(instance == null) {
				instance = new PathwayManager();
				if (OmcSettings.getPathways() != null && OmcSettings.getPathways().size() > 0) {
					instance.pathways = OmcSettings.getPathways();
				}
			}
        } catch (Exception e) {
			OmcLog.debug("Pathway Manager Exception: " + e.toString());
		}
		return instance;
	}

	public static String SELECTED_PATHWAY_KEY = "selected_pathway";
	public static String SELECTED_PATHWAY_TIMESTAMP_KEY = "selected_pathway_timestamp";
	/**
	 * Caps the P-names that nextPathwayName hands out.
	 */
	public static int MAX_PATHWAYS = 3;
	public static final String LAST_SYNC_TIME_KEY = "LAST_SYNC_TIME";

	private RequestEntry runningPathway = null;

	/**
	 * Recomputed by each refreshPathways call and read later on the main thread to start or stop
	 * location updates.
	 */
	boolean hasActivePathway = false;

	/**
	 * Matches session tokens without regard to case; a null or empty id never matches.
	 */
	public boolean hasPathwayWithId(String Id) {
		if (TextUtils.isEmpty(Id)) return false;
		for(RequestEntry entry : pathways) {
			if(entry.sessionToken.equalsIgnoreCase(Id)) return true;
		}
		return false;
	}

	public boolean hasRunningPathway() {
		return getCurrentPathway() != null;
	}

	public void stopTracking() {
		if(trackingTrigger != null) {
			trackingTrigger.suppress();
		}
	}

	/**
	 * Matches by exact session token, unlike the case-insensitive lookups below. The break right
	 * after removal keeps the for-each from advancing over a list that just changed, which would
	 * throw ConcurrentModificationException.
	 */
	public void removePathway(final RequestEntry entry) {
		if(entry == null) return;
		OmcLog.debug(PathwayManager.class, "removePathway", "removePathway : " + entry.name);

		for(RequestEntry temp : pathways) {
			if(temp.sessionToken.equals(entry.sessionToken)) {
				removePathwayAt(pathways.indexOf(temp));
				break;
			}
		}
	}

	/**
	 * Resets every piece of running state and the stored selection keys, then stops the activity's
	 * timer on the UI thread. Exceptions from the timer are only printed.
	 */
	public void clearCurrentPathway() {
		runningPathway = null;
		triggerCount = 0;
		pendingPathway = null;
		clearSharedPreferences();
		if(activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
					    activity.stopPathwayTimer();

                    } catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});
		}
	}

    public void setPendingPathway(RequestEntry entry) { pendingPathway = entry; }

	public void startPathway(RequestEntry currentPathway, Context context, boolean reRun) {
		OmcLog.debug(this.getClass(),"startPathway","startPathway");
		if (currentPathway == null)
		{
			OmcLog.debug(this.getClass(),"startPathway","Pathway is NULL. Return");
			return;
		}

		// Only one pathway runs at a time: a second start is refused with a toast and leaves the
		// running one untouched.
		if(getInstance().getCurrentPathway() != null) {
			OmcLog.debug(this.getClass(),"startPathway",context.getString(R.string.pathway_already_running,getInstance().getCurrentPathway().name));
			Toast.makeText(context, context.getResources().getString(R.string.pathway_already_in_progress), Toast.LENGTH_LONG).show();
			return;
		}
		runningPathway = currentPathway;
		getInstance().setPendingPathway(runningPathway);
		// The door-open counter restarts at zero for each run; DoorManager raises it through
		// incrementTriggerCount.
		triggerCount = 0;
		startTriggers(runningPathway);
		if (null != activity) {
			activity.resumePathwayTimer();    // for the timer
		}
		OmcLog.debug(PathwayManager.class, "startPathway",  "Pathway: " + currentPathway.name + " started");
	}

	public void stopPathway() {
		endPathway();
		OmcLog.debug(PathwayManager.class, "stopCurrentRunningPathway", "stopCurrentRunningPathway");
	}

	public void setPathways(ArrayList pathways) {
		this.pathways = pathways;
		refreshPathways();
	}

	public void updateWidgets(Context context){
		Intent intent = new Intent(context, WidgetProviderActivity.class);
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

		AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
		ComponentName componentName = new ComponentName(context, WidgetProviderActivity.class);
		int [] appWidgetIds = widgetManager.getAppWidgetIds(componentName);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);

		context.sendBroadcast(intent);
	}

	public void addPathway(RequestEntry entry) {
		pathways.add(entry);
		OmcLog.debug(this.getClass(),"add Pathway","Pathway added : "+(entry == null ? "NULL" : entry.name));
		refreshPathways();
	}

	public void startTriggers(final RequestEntry pathwayEntry) {
		// The duration argument is the pathway's timestamp times 60, cast to int, so a timestamp
		// of 5 gives 300. ABORTED, COMPLETED and FAILED each end the pathway, while STARTED and
		// TRIGGERED only log.
		trigger = new PathwayTrigger.Factory().create(getPathwayIds(pathwayEntry),
				OmcSettings.getPathwaySensitivity(),
				(int) (pathwayEntry.timestamp * 60), new Function1<PathwayState, Unit>() {
					@Override
					public Unit invoke(PathwayState state) {
						if (state == PathwayState.STARTED) {
							OmcLog.debug("Pathway Started via MCF Trigger.");
						} else if (state == PathwayState.ABORTED) {
							endPathway();

						} else if (state == PathwayState.COMPLETED) {
							OmcLog.debug("Pathway Completed Trigger.");
							endPathway();

						} else if (state == PathwayState.FAILED) {
							OmcLog.debug("Pathway Trigger Failed.");
							endPathway();

						} else if (state == PathwayState.TRIGGERED) {
							OmcLog.debug("Pathway Trigger TRIGGERED.");
						}

						return null;
					}});

		trackingTrigger = new SuppressibleTrigger();
		ArrayList groupedTriggers = new ArrayList();

		groupedTriggers.add(trackingTrigger);
		groupedTriggers.add(trigger);

		// Both triggers go to the framework as one group, tagged through its extras as a pathway
		// trigger, and only after that does the PathwayTrigger start.
		triggerGroup = new ComplexTrigger(groupedTriggers);
		CredentialSyncManager.getSharedFramework().addTrigger(triggerGroup);

		HashMap<String, String> metadata = new HashMap<String, String>();

		metadata.put("METADATA_TRIGGER", "METADATA_PATHWAY_TRIGGER");

		triggerGroup.setExtras(metadata);
		trigger.startPathway();
	}

	public void stopTriggers() {
		// Uses trigger as the sign that a group is registered. It is nulled after removal, so a
		// second call does nothing.
		if(trigger != null) {
			CredentialSyncManager.getSharedFramework().removeTrigger(triggerGroup);
			trigger = null;
		}
	}

	public void activateTracking() {
		if(trackingTrigger != null) {
			trackingTrigger.resume();
		}
	}

	public void clearSharedPreferences(){
		SharedPreferences preferences = OmcSettings.getPreferences();
		SharedPreferences.Editor editor = preferences.edit();
		editor.remove(SELECTED_PATHWAY_KEY);
		editor.remove(SELECTED_PATHWAY_TIMESTAMP_KEY);
		editor.commit();
	}

	public  void endPathway() {

	    // Triggers are removed only while a pathway runs, but the running state is cleared in
	    // every case.
	    if (hasRunningPathway())
		{
            stopTriggers();
		}

        clearCurrentPathway();
		OmcLog.debug("perform Pathway Ended");

	}

	public ArrayList getPathways() {
		return pathways;
	}

	public RequestEntry getRunningPathway() {
		return runningPathway;
	}

	/**
	 * Returns each door's serial number as a string, in the pathway's door order.
	 */
	public ArrayList getPathwayIds(RequestEntry pathway) {
		ArrayList ids = new ArrayList();

		List<FavouriteReader> doorList = pathway.entries;
		for (FavouriteReader door : doorList) {
			ids.add(String.valueOf(door.serialNumber));
		}

		return ids;
	}

	public RequestEntry getFirstActivePathway() {
		if (pathways.size() == 0) return null;

		for (RequestEntry pathway : pathways) {
			if (pathway.callback != null) return pathway;
		}
		return null;
	}

	public RequestEntry getPathwayById(String Id) {
		for(RequestEntry entry : pathways) {
			if (entry.sessionToken.equalsIgnoreCase(Id)) return entry;
		}
		return null;
	}

	/**
	 * Compares only the first door's serial and keeps scanning, so with several matches the last
	 * one wins. findPathwayByIdentifier below returns the first match and skips pathways without
	 * doors.
	 */
	public RequestEntry getPathwayByIdentifier(long identifier) {
		RequestEntry result = null;
		for(RequestEntry entry : pathways) {
			if (entry.entries.get(0).getSerialNumber() == identifier) result = entry;
		}
		return result;
	}

	/**
	 * Matches the device id against the first door's serial as text, ignoring case; the last
	 * matching pathway is returned.
	 */
	public RequestEntry getPathwayForDevice(DeviceInfo info) {
		RequestEntry result = null;
		for(RequestEntry entry : pathways) {
			if (entry.entries == null || entry.entries.isEmpty()) continue;
			if(Long.toString(entry.entries.get(0).getSerialNumber()).equalsIgnoreCase(info.getDeviceId()))
				result = entry;
		}
		return result;
	}

	/**
	 * Same match as getPathwayById, but returns the last entry with that token instead of the
	 * first.
	 */
	public RequestEntry getLastPathwayBySessionToken(String Id) {
		RequestEntry result = null;
		for(RequestEntry entry : pathways) {
			if(entry.sessionToken.equalsIgnoreCase(Id)) result = entry;
		}
		return result;
	}

	public RequestEntry findPathwayByIdentifier(long sn) {
		for(RequestEntry entry : pathways) {
			if (entry.entries == null || entry.entries.isEmpty()) continue;
			if(entry.entries.get(0).getSerialNumber() == sn) return entry;
		}
		return null;
	}

	// The pathway whose session token was stored with its location; null when it has none.
	public RequestEntry getGeofencePathway() {
		// The stored token has to resolve to a listed pathway that still has a callback; a pathway
		// removed or deactivated since then gives null.
		String sessionToken = OmcSettings.getGeofencePathway();
		RequestEntry entry = sessionToken == null ? null : getPathwayById(sessionToken);
		return entry != null && entry.callback != null ? entry : null;
	}

	public RequestEntry getCurrentPathway() {
		return getRunningPathway();
	}

	/**
	 * Picks the first of P0 to P2 not already used as a session token. With tokens P0 and P2 it
	 * returns P1, and with all three taken it falls back to P3.
	 */
	public String nextPathwayName() {
		ArrayList available = new ArrayList();
		for(int i = 0; i < MAX_PATHWAYS; i++) {
			available.add("P" + i);
		}
		ArrayList existingNames = new ArrayList();
		for(RequestEntry entry : pathways) {
			existingNames.add(entry.sessionToken);
		}
		available.removeAll(existingNames);
		if (available.size() > 0) return (String) available.get(0);
		return "P" + MAX_PATHWAYS;
	}

	public RequestEntry getDefaultPathway() {
		for(RequestEntry entry : pathways) {
			if(entry.sent) return entry;
		}
		return null;
	}

	public RequestEntry getPendingPathway() {
		return pendingPathway;
	}

	/**
	 * DoorManager raises this after each open attempt, successful or not, made while no delegate
	 * listens; incrementTriggerCount ignores calls when no pathway runs.
	 */
	public int  triggerCount  =   0;

	public void incrementTriggerCount() {
		if(getCurrentPathway() != null) {
			triggerCount++;
		}
	}

	/**
	 * Inserts at the given list position; an index beyond the list size makes ArrayList.add throw.
	 */
	public void insertPathway(RequestEntry entry, int id) {
		pathways.add(id, entry);
		refreshPathways();
	}

	public ArrayList getPathwaysContaining(FavouriteReader door) {
		ArrayList list = new ArrayList();
		for(RequestEntry entry : pathways) {
			if (entry.entries == null) continue;
			boolean contains = false;
			for(FavouriteReader sub : (List<FavouriteReader>) entry.entries) {
				if(sub.getSerialNumber() == door.getSerialNumber()) {
					contains = true;
					break;
				}
			}
			if(contains) {
				list.add(entry);
			}
		}
		return list;
	}

	public boolean isPathwayActive(String pathwayId) {
		for(RequestEntry entry : pathways) {
			if (entry.callback != null && entry.sessionToken.equalsIgnoreCase(pathwayId)) return true;
		}
		return false;
	}

	public RequestEntry getActivePathway() {
		for(RequestEntry entry : pathways) {
			if (entry.callback != null) return entry;
		}
		return null;
	}

	public boolean hasPathwayNamed(String name) {
		for(RequestEntry entry : pathways) {
			if (entry.name.equalsIgnoreCase(name)) return true;
		}
		return false;
	}

	private void removePathwayAt(final int index) {
		// Out-of-range indexes are ignored, and a geofence under the token is removed only for
		// pathways with a callback.
		if(pathways.size() == 0 || index >= pathways.size()) return;

		final RequestEntry entry = pathways.remove(index);
		if(entry.callback != null) {
			GeofenceManager.removeGeofence(OmcSettings.getContext(), entry.sessionToken);
		}
		refreshPathways();
	}

	/**
	 * An active pathway is one with a callback. When several are active, each overwrites the
	 * stored geofence token, so the last one in list order is kept.
	 */
	private void refreshPathways() {
		hasActivePathway = false;
		if (pathways!= null)
		{
			for(RequestEntry entry : pathways) {
				boolean isActive = entry.callback != null;
				if (isActive) {
					OmcSettings.setGeofencePathway(entry.sessionToken);
					hasActivePathway = true;
				}
			}
		}

		// The location switch runs on the main thread and looks the service up again there, since
		// the service may have stopped by the time the post runs.
		if (ForegroundService.getInstance() != null)
		{
			Handler mainThread = new Handler(Looper.getMainLooper());
			mainThread.post(new Runnable() {
				@Override
				public void run() {
					ForegroundService service = ForegroundService.getInstance();
					if (service == null) return;
					if(hasActivePathway)
					{
						service.startLocationUpdates();
					}
					else
					{
						service.stopLocationUpdates();
					}
				}
			});
		}

		// Saves under the same "pathways" key that reset clears.
		OmcSettings.saveJsonArrayList("pathways", pathways);
	}

}
