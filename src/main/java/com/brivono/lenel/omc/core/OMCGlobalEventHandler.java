package com.brivono.lenel.omc.core;

import utils.StringHelper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

import com.brivono.lenel.omc.CredentialSyncManager;
import com.brivono.lenel.omc.OmcSettings;

import app.geofence.GeofenceManager;

import logging2.OmcLog;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class OMCGlobalEventHandler extends BroadcastReceiver {

  public OMCGlobalEventHandler() {
  }

  /**
   * Calculate the next sync time 1:15a that is dependent on the user's credential ID (so all jitter events don't happen at the same time). Returns the sync
   * time as a time/date for the next sync.
   */
  public static long nextSyncTime(long mobileFormatCredentialId) {
    final long nowTime = System.currentTimeMillis();

    //set the time of day. Date should be implicit.
    final Calendar calendar = getCurrentCalendar();
    // Only the time of day is replaced, so the date stays today's date from getCurrentCalendar.
    calendar.set(Calendar.HOUR_OF_DAY, 1);
    calendar.set(Calendar.MINUTE, 15);
    calendar.set(Calendar.SECOND, 0);
    calendar.set(Calendar.MILLISECOND, 0);

    // jitter the start time
    final long jitter = computeSyncOffset(mobileFormatCredentialId);
    // The offset is (id % 100) * 6 / 2.2 minutes, applied left to right, so it runs from 0 to 270
    // minutes. For example, an ID ending in 55 gives 55 * 6 / 2.2 = 150 minutes, which is a 3:45
    // AM sync, and an ID ending in 99 gives 5:45 AM. A negative ID gives a negative remainder and
    // a time before 1:15.
    long syncTimeMillis = calendar.getTime().getTime() + jitter;

    // If that time has already passed today, then set it to the same time tomorrow
    if (nowTime >= syncTimeMillis) {
      // This adds exactly 24 hours of milliseconds, so across a daylight saving change the result
      // lands an hour off the local wall-clock time.
      syncTimeMillis += DateUtils.DAY_IN_MILLIS;
    }

    return syncTimeMillis;
  }

  /**
   * Determine the user's offset from the official start time based on the credential.
   */
  public static long computeSyncOffset(long mobileFormatCredentialId) {
    // offset derived from the last two digits of the credential ID
    return (long) (mobileFormatCredentialId % 100L * 6. / 2.2 * DateUtils.MINUTE_IN_MILLIS);
  }

  /**
   * Auto sync is on in every key state except Invalidated.
   */
  private static boolean isAutoSyncEnabled() {
    switch (OmcSettings.getKeyState()) {
      case Invalidated:
        return false;
      default:
        return true;
    }
  }

  /**
   * Cancel the auto sync pending intent
   *
   * @param context Current context
   */
  public static void cancelAutoSync(Context context) {
    cancelPendingIntent(context, "com.brivono.lenel.omc.auto_sync");
  }

  /**
   * Cancel the PendingIntent for the given action
   *
   * @param context Current context
   * @param action  The action to use for the PendingIntent
   */
  private static void cancelPendingIntent(Context context, String action) {
    if (context != null && action != null) {
      try {
        final Intent intent = new Intent(action).setPackage(context.getPackageName());
        // The action and request code 0 must match schedulePendingIntent so the lookup finds the
        // scheduled alarm's intent. Extras are not part of the match.
        final PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intent,
            PendingIntent.FLAG_IMMUTABLE);

        pIntent.cancel();
      } catch (Exception ex) {
        OmcLog.error(OMCGlobalEventHandler.class, "cancelPendingIntent", ex);
      }
    }
  }

  /**
   * Called when an auto sync intent is received. Syncs the credentials when the user has them; the
   * sync result schedules the next alarm.
   */
  private void onAutoSyncIntent(Context context) {
    if (!CredentialSyncManager.isCredentialMissing()) {
      CredentialSyncManager.performSync(true, null);
    }
  }

  private static Calendar getCurrentCalendar() {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(new Date(System.currentTimeMillis()));
    return calendar;
  }

  private void restartSyncAfterBoot(Context context) {

    GeofenceManager.removeAllGeofences(context);
    GeofenceManager.restoreGeofences(context);

    OMCGlobalEventHandler.scheduleAutoSync(context);
  }

  /**
   * Schedule the auto sync pending intent.
   */
  public static void scheduleAutoSync(Context context) {
    //remove existing alarm
    OMCGlobalEventHandler.cancelAutoSync(context);

    // The alarm was cancelled above, so when auto sync is off no alarm remains.
    if (isAutoSyncEnabled()) {
      final String syncTime = CredentialSyncManager.getSharedFramework().getSerialNumber();

      if (StringHelper.isNotBlank(syncTime)) {
        // The stored value is used as the credential ID for the offset. A non-numeric value makes
        // Long.parseLong throw, and that is not caught here.
        final long syncTimeMillis = nextSyncTime(Long.parseLong(syncTime));

        final HashMap<String, String> additionalParams = new HashMap<>();
        additionalParams.put("sync_time", String.valueOf(syncTimeMillis));

        //set it
        schedulePendingIntent(context, "com.brivono.lenel.omc.auto_sync", additionalParams, syncTimeMillis);

        final String timestamp = StringHelper.formatTime(syncTimeMillis);

        OmcLog.debug(OMCGlobalEventHandler.class, "scheduleAutoSync",
            "Auto sync scheduled for: " + timestamp);
      }
    }
  }

  /**
   * Wrapper for scheduling a new pending intent
   *
   * @param context          Calling context
   * @param action           Intent action name
   * @param additionalParams HashMap for the keys and values you wish to add
   * @param syncTimeInMillis Time to schedule the pending intent
   */
  private static void schedulePendingIntent(Context context, String action,
                                            HashMap<String, String> additionalParams, long syncTimeInMillis) {
    try {
      final AlarmManager alarmManager = (AlarmManager) context
          .getSystemService(Context.ALARM_SERVICE);

      // Aimed at this app: an implicit broadcast does not reach a manifest receiver on Android 8+.
      final Intent i = new Intent(action).setPackage(context.getPackageName());

      if (additionalParams != null) {
        for (final Map.Entry<String, String> entry : additionalParams.entrySet()) {
          i.putExtra(entry.getKey(), entry.getValue());
        }
      }
      // FLAG_CANCEL_CURRENT replaces any intent with the same action and request code, so the
      // alarm carries the new sync_time extra.
      final int flags = PendingIntent.FLAG_CANCEL_CURRENT;
      final PendingIntent alarmIntent = PendingIntent
          .getBroadcast(context, 0, i, flags | PendingIntent.FLAG_IMMUTABLE);

      // set() is inexact on newer Android versions, so the broadcast may arrive after
      // syncTimeInMillis.
      alarmManager.set(AlarmManager.RTC_WAKEUP, syncTimeInMillis, alarmIntent);
    } catch (Exception ex) {
      OmcLog.error(OMCGlobalEventHandler.class, "schedulePendingIntent", ex);
    }
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // Every failure is logged so the receiver never throws back to the system.
    try {
      String action = intent.getAction();

      OmcLog.debugIntent(this.getClass(), "onRecieve", "", intent);

      if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
        restartSyncAfterBoot(context);
      } else if ("com.brivono.lenel.omc.auto_sync".equals(action)) {
        onAutoSyncIntent(context);
      }

      // The data URI of a package broadcast holds the package name as its scheme-specific part.
      // Clearing Google Play services data re-registers geofences and the sync alarm.
      if (Intent.ACTION_PACKAGE_DATA_CLEARED.equals(intent.getAction()) &&
          intent.getData() != null && "com.google.android.gms".equals(intent.getData().getSchemeSpecificPart())) {
        // Google Play services data was cleared
        restartSyncAfterBoot(context);
      }
    } catch (Exception ex) {
      OmcLog.error(this.getClass(), "onReceive", ex);
    }
  }

}
