/*
 * Builds and posts the app's Android notifications. Per-device access notifications use the device
 * id cast to int as their notification id. A single combined pathway notification uses id 11, and
 * its tag is the comma-joined session tokens of the pathways it shows. Geofence, simple and
 * two-factor notifications use fixed ids. Pathway state is read back from the tag of the shown
 * notification, so adding or removing a pathway cancels the old tagged notification and reposts
 * under a new tag. getInstance must be called first, since the instance methods use the stored
 * context and static manager. Taps and dismissals return through PendingIntents to MainActivity
 * and NotificationClearedReceiver.
 */
package app.notification;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import app.database.RequestEntry;
import app.device.DeviceTracker;
import device.DeviceSecurity;
import com.brivono.lenel.omc.CredentialSyncManager;
import com.brivono.lenel.omc.R;
import com.brivono.lenel.omc.manager.DoorScanManager;
import com.brivono.lenel.omc.manager.PathwayManager;
import com.brivono.lenel.omc.ui.MainActivity;
import com.brivono.lenel.omc.ui.broadcastRecievers.NotificationClearedReceiver;

import logging2.OmcLog;
import utils.EventTracker;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;

public class NotificationHelper {
    /**
     * Singleton built inside the synchronized getInstance.
     */
    private static volatile NotificationHelper instance;
    /**
     * Taken from the first getInstance call only; contexts passed later are ignored.
     */
    private Context context;
    /**
     * Supplies random request codes so PendingIntents built from otherwise equal intents stay
     * separate and FLAG_UPDATE_CURRENT does not overwrite an earlier one's extras.
     */
    private SecureRandom random = new SecureRandom();
    /**
     * Read by addPathwayNotification, which stops adding pathways once this holds three or more
     * items.
     */
    static ArrayList pendingTags = new ArrayList();
    /**
     * Tag of the last pathway notification posted here; postPathwayNotification cancels (11,
     * currentTag) before posting the next one.
     */
    String currentTag = null;
    /**
     * Set by getInstance; the remove methods do nothing while it is null.
     */
    private static NotificationManager manager;
    private static String managerTag = "NotificationManager";

    private NotificationHelper() {
    }

    /**
     * Broadcast sent when the user dismisses a device notification. The request code is the device
     * id cast to int, giving each device its own PendingIntent, while the extra carries the full
     * long id.
     */
    private PendingIntent deviceCancelIntent(DeviceTracker deviceTracker) {
        Intent intent = new Intent(context, NotificationClearedReceiver.class);
        intent.setAction("notification_cancelled");
        intent.putExtra("DeviceSerialno", deviceTracker.getDeviceId());
        return PendingIntent.getBroadcast(context, (int) deviceTracker.getDeviceId(), intent, PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * The extra carries the whole comma-joined tag, not a single token. The random request code
     * keeps each delete intent separate.
     */
    private PendingIntent pathwayCancelIntent(String str) {
        Intent intent = new Intent(this.context, NotificationClearedReceiver.class);
        intent.setAction("pathway_notification_cancelled");
        intent.putExtra("StartPathwayID", str);
        return PendingIntent.getBroadcast(this.context, this.random.nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Returns the session tokens held in the shown pathway notification's tag, or an empty list
     * when none is shown. Wrapping Arrays.asList in a new ArrayList makes the result resizable, so
     * callers can add and remove tokens.
     */
    private ArrayList getActiveTags() {
        StatusBarNotification notification = findPathwayNotification(getActiveNotifications2(CredentialSyncManager.getApplicationContext()));
        if (notification == null) {
            return new ArrayList();
        }
        return new ArrayList(Arrays.asList(notification.getTag().split(",")));
    }

    /**
     * Matches the session token against each comma-separated tag part, ignoring case; false when
     * nothing is shown or the notification has no tag.
     */
    private boolean containsPathway(StatusBarNotification statusBarNotification, RequestEntry requestEntry) {
        if (statusBarNotification == null || statusBarNotification.getTag() == null) {
            return false;
        }
        for (String tag : statusBarNotification.getTag().split(",")) {
            if (tag.equalsIgnoreCase(requestEntry.sessionToken)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tokens are read before anything is cancelled. The old notification is removed by its joined
     * tag, the new token is appended, and the notification is reposted under the new joined tag
     * with id 11. Up to three pathway buttons are added to the expanded view.
     */
    private void postPathwayNotification(RequestEntry requestEntry) {
        ArrayList activeTags = getActiveTags();
        // Uses the remembered tag, which covers a notification this object posted even if the
        // active-tag lookup no longer finds it.
        removeNotification(11, currentTag);
        Intent intent = new Intent(this.context, MainActivity.class);
        intent.putExtra("NotificationID", 11);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        // With no other pathway shown, tapping the notification body opens this pathway directly.
        // When several are shown, the body only opens the app and the buttons pick a pathway.
        if (activeTags.size() == 0) {
            intent.putExtra("StartPathwayID", requestEntry.sessionToken);
        }
        PendingIntent activities = PendingIntent.getActivities(this.context, this.random.nextInt(), new Intent[]{intent}, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
        String string = this.context.getResources().getString(R.string.notification_name);
        // The count includes the new pathway: two shown plus this one gives 3 in the message.
        String message = activeTags.size() == 0 ? String.format(this.context.getResources().getString(R.string.notification_request_started), requestEntry.name) : String.format(this.context.getResources().getString(R.string.notification_request_message), activeTags.size() + 1);
        NotificationManager notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating the channel on every post is harmless, because Android keeps an existing
        // channel with the same id.
        NotificationChannel notificationChannel = new NotificationChannel("default", "Keyward", NotificationManager.IMPORTANCE_DEFAULT);
        notificationChannel.setDescription("Keyward App");
        notificationManager.createNotificationChannel(notificationChannel);
        RemoteViews remoteViews = new RemoteViews(CredentialSyncManager.getApplicationContext().getPackageName(), R.layout.notification_layout1);
        RemoteViews expandedViews = new RemoteViews(CredentialSyncManager.getApplicationContext().getPackageName(), R.layout.notification_layout2);
        remoteViews.setTextViewText(R.id.titleview, string);
        remoteViews.setTextViewText(R.id.bodyview, message);
        expandedViews.setTextViewText(R.id.titleview, string);
        expandedViews.setTextViewText(R.id.bodyview, message);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context, "default").setSmallIcon(R.drawable.icon_logo).setColor(this.context.getResources().getColor(R.color.icon_blue_color)).setStyle(new NotificationCompat.DecoratedCustomViewStyle()).setCustomContentView(remoteViews).setCustomBigContentView(expandedViews).setContentIntent(activities).setVibrate(new long[]{1000, 1000, 1000, 1000, 1000}).setAutoCancel(true);
        // The tag changes with every added token, so the notification under the old tag must be
        // cancelled or both would stay visible. With no tokens the tag is null, which cancels the
        // untagged id 11.
        notificationManager.cancel(joinTags(activeTags), 11);
        OmcLog.debug("Remove notification postPathwayNotification 11");
        activeTags.add(requestEntry.sessionToken);
        // Only three button slots exist; pathways past the third are still in the tag but get no
        // button.
        ArrayList<Integer> arrayList = new ArrayList<Integer>() {
            {
                add(R.id.authBox1);
                add(R.id.authBox2);
                add(R.id.authBox3);
            }
        };
        String tags = joinTags(activeTags);
        // Tokens whose pathway cannot be found are skipped, but the index still advances, so their
        // slot stays blank.
        for (int i = 0; i < activeTags.size(); i++) {
            RequestEntry pathway = PathwayManager.getInstance().getPathwayById((String) activeTags.get(i));
            if (pathway != null) {
                Intent intent2 = new Intent(this.context, MainActivity.class);
                intent2.setAction(Long.toString(System.currentTimeMillis()));
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent2.setAction("android.intent.action.MAIN");
                intent2.putExtra("NotificationID", 11);
                intent2.putExtra("NotificationTAG", tags);
                intent2.addCategory("android.intent.category.LAUNCHER");
                intent2.putExtra("StartPathwayID", pathway.sessionToken);
                // Request code 1001+i keeps each button's PendingIntent separate, so each button
                // keeps its own StartPathwayID.
                PendingIntent pendingIntent = PendingIntent.getActivity(this.context, 1001 + i, intent2, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
                if (i < arrayList.size()) {
                    expandedViews.setTextViewText(arrayList.get(i), pathway.name);
                    expandedViews.setOnClickPendingIntent(arrayList.get(i), pendingIntent);
                }
            }
        }
        intent.putExtra("NotificationTAG", tags);
        // Remembered so the next post can cancel this exact notification.
        currentTag = tags;
        builder.setDeleteIntent(pathwayCancelIntent(tags));
        OmcLog.error(NotificationHelper.class, "posting patway notification tag:" + tags + " , id: 11", "");
        // The (tag, id) pair identifies this notification; later cancels must pass the same joined
        // tag.
        notificationManager.notify(tags, 11, builder.build());
    }

    /**
     * Reposts the pathway notification for the given tokens without adding one. With a single
     * token the name comes from getLastPathwayBySessionToken, and nothing is posted if that lookup
     * fails. With several tokens the message shows their count, for example 2.
     */
    private void updatePathwayNotification(ArrayList arrayList) {
        Intent intent = new Intent(this.context, MainActivity.class);
        intent.putExtra("NotificationID", 11);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        if (arrayList.size() == 1) {
            intent.putExtra("StartPathwayID", (String) arrayList.get(0));
        }
        String string = this.context.getResources().getString(R.string.notification_name);
        String message;
        if (arrayList.size() == 1) {
            String startedFormat = this.context.getResources().getString(R.string.notification_request_started);
            RequestEntry pathway = PathwayManager.getInstance().getLastPathwayBySessionToken((String) arrayList.get(0));
            if (pathway == null) {
                return;
            }
            message = String.format(startedFormat, pathway.name);
        } else {
            message = String.format(this.context.getResources().getString(R.string.notification_request_message), Integer.valueOf(arrayList.size()));
        }
        NotificationManager notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel notificationChannel = new NotificationChannel("default", "Keyward", NotificationManager.IMPORTANCE_DEFAULT);
        notificationChannel.setDescription("Keyward App");
        notificationManager.createNotificationChannel(notificationChannel);
        PendingIntent activities = PendingIntent.getActivities(this.context, this.random.nextInt(), new Intent[]{intent}, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
        RemoteViews remoteViews = new RemoteViews(CredentialSyncManager.getApplicationContext().getPackageName(), R.layout.notification_layout1);
        RemoteViews expandedViews = new RemoteViews(CredentialSyncManager.getApplicationContext().getPackageName(), R.layout.notification_layout2);
        remoteViews.setTextViewText(R.id.titleview, string);
        remoteViews.setTextViewText(R.id.bodyview, message);
        expandedViews.setTextViewText(R.id.titleview, string);
        expandedViews.setTextViewText(R.id.bodyview, message);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context, "default").setSmallIcon(R.drawable.icon_logo).setColor(this.context.getResources().getColor(R.color.icon_blue_color)).setStyle(new NotificationCompat.DecoratedCustomViewStyle()).setCustomContentView(remoteViews).setCustomBigContentView(expandedViews).setContentIntent(activities).setVibrate(new long[]{1000, 1000, 1000, 1000, 1000}).setAutoCancel(true);
        ArrayList<Integer> arrayList2 = new ArrayList<Integer>() {
            {
                add(R.id.authBox1);
                add(R.id.authBox2);
                add(R.id.authBox3);
            }
        };
        // Same joined tag format as postPathwayNotification, so getActiveTags and containsPathway
        // can read it back.
        String tags = joinTags(arrayList);
        for (int i2 = 0; i2 < arrayList.size(); i2++) {
            RequestEntry pathway = PathwayManager.getInstance().getPathwayById((String) arrayList.get(i2));
            if (pathway != null) {
                Intent intent2 = new Intent(this.context, MainActivity.class);
                intent2.setAction(Long.toString(System.currentTimeMillis()));
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent2.setAction("android.intent.action.MAIN");
                intent2.addCategory("android.intent.category.LAUNCHER");
                intent2.putExtra("NotificationID", 11);
                intent2.putExtra("NotificationTAG", tags);
                intent2.putExtra("StartPathwayID", pathway.sessionToken);
                PendingIntent pendingIntent = PendingIntent.getActivity(this.context, 1001 + i2, intent2, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
                if (i2 < arrayList2.size()) {
                    expandedViews.setTextViewText(arrayList2.get(i2), pathway.name);
                    expandedViews.setOnClickPendingIntent(arrayList2.get(i2), pendingIntent);
                }
            }
        }
        intent.putExtra("NotificationTAG", tags);
        currentTag = tags;
        builder.setDeleteIntent(pathwayCancelIntent(tags));
        notificationManager.notify(tags, 11, builder.build());
    }

    /**
     * Returns null for an empty list, which Android treats as no tag. ["a","b"] gives "a,b".
     */
    private String joinTags(ArrayList arrayList) {
        return arrayList.size() == 0 ? null : TextUtils.join(",", arrayList);
    }

    /**
     * j identifies the pathway through findPathwayByIdentifier. The current notification is
     * cancelled, that pathway's token is dropped, and the notification is reposted only if tokens
     * remain; otherwise it stays gone.
     */
    private void removePathwayNotification(long j) {
        OmcLog.debug("removePathwayNotification " + j);
        RequestEntry pathway = PathwayManager.getInstance().findPathwayByIdentifier(j);
        if (pathway == null) {
            return;
        }
        ArrayList activeTags = getActiveTags();
        ((NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(joinTags(activeTags), 11);
        // remove(Object) drops the first equal string, and this match is case-sensitive, unlike
        // containsPathway.
        activeTags.remove(pathway.sessionToken);
        if (activeTags.size() != 0) {
            updatePathwayNotification(activeTags);
        }
    }

    /**
     * Synchronized so only one instance is created. Setup errors are logged rather than thrown.
     */
    public static synchronized NotificationHelper getInstance(Context context) {
        try {
            if (instance == null) {
                instance = new NotificationHelper();
                instance.context = context;
                manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            }

        } catch (Exception e) {
            OmcLog.debug("Notification Manager Exception: " + e.toString());
        }

        return instance;
    }


    // Pathway notifications are tagged with pathway ids containing P0, P1 or P2
    public StatusBarNotification findPathwayNotification(StatusBarNotification[] statusBarNotificationArr) {
        // Returns the first matching notification in array order, or null.
        for (StatusBarNotification statusBarNotification : statusBarNotificationArr) {
            if (statusBarNotification.getTag() != null && (statusBarNotification.getTag().contains("P0") || statusBarNotification.getTag().contains("P1") || statusBarNotification.getTag().contains("P2"))) {
                return statusBarNotification;
            }
        }
        return null;
    }

    /**
     * Synchronized so two callers cannot read and repost the tag at the same time. Does nothing
     * when the pending cap is reached or the pathway is already in the shown tag.
     */
    public synchronized void addPathwayNotification(RequestEntry requestEntry) {
        if (pendingTags.size() >= 3) {
            return;
        }
        StatusBarNotification notification = findPathwayNotification(getActiveNotifications2(CredentialSyncManager.getApplicationContext()));
        if (!containsPathway(notification, requestEntry)) {
            postPathwayNotification(requestEntry);
        }
    }

    /**
     * Asks the system for the notifications this app currently shows; this is the only source of
     * pathway state.
     */
    public StatusBarNotification[] getActiveNotifications2(Context context) {
        return ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications();
    }

    public boolean isPathwayNotified(RequestEntry requestEntry) {
        return containsPathway(findPathwayNotification(getActiveNotifications2(CredentialSyncManager.getApplicationContext())), requestEntry);
    }

    /**
     * str is a device serial in text form; null does nothing. Text that is not a number shows the
     * pathway_missing_zone toast, and an unknown serial shows pathway_no_group. Otherwise the
     * device becomes the selected one, the list redraws, and MainActivity clears its saved
     * pathway, resets reader selection and runs the open-door action. activity must be a
     * MainActivity.
     */
    public void openDoorFromNotification(String str, Activity activity, ArrayAdapter arrayAdapter) {
        if (str != null) {
            long j;
            try {
                j = Long.parseLong(str);
            } catch (Exception e) {
                Toast.makeText(activity, activity.getResources().getString(R.string.pathway_missing_zone), Toast.LENGTH_SHORT).show();
                return;
            }
            EventTracker.logScreen("Notification Door Open");
            DeviceTracker deviceBySerial = DoorScanManager.getInstance().getDeviceBySerial(j);
            if (deviceBySerial == null) {
                Toast.makeText(activity, activity.getResources().getString(R.string.pathway_no_group), Toast.LENGTH_SHORT).show();
                return;
            }
            DoorScanManager.selectedDevice = deviceBySerial;
            arrayAdapter.notifyDataSetChanged();

            MainActivity activity2 = (MainActivity) activity;
            activity2.setSavedPathwayId(null);
            activity2.selectReader(-1, null);
            activity2.onOpenDoorButtonClicked(null);
        }
    }

    /**
     * true cancels everything. false keeps geofence-category notifications when at least one is
     * shown and cancels the rest. If none is shown, or nothing is active at all, everything is
     * cancelled.
     */
    public void removeAllDeliveredNotifications(boolean allNotifications) {
        if (manager != null) {
            OmcLog.debug("removeAllDeliveredNotifications");
            if (allNotifications) {
               manager.cancelAll();
            } else {
                StatusBarNotification[] notifications = manager.getActiveNotifications();
                if (notifications != null && notifications.length > 0) {
                    boolean geofence = false;
                    for (StatusBarNotification notification : notifications) {
                        if (TextUtils.equals(notification.getNotification().category, "category_geofence")) {
                            geofence = true;
                            break;
                        }
                    }

                    // While a geofence notification is shown, keep geofence notifications and cancel the rest
                    if (geofence) {
                        for (StatusBarNotification notification : notifications) {
                            if (!TextUtils.equals(notification.getNotification().category, "category_geofence")) {
                                manager.cancel(notification.getId());
                            }
                        }

                    } else {
                        manager.cancelAll();
                    }
                }else {
                    manager.cancelAll();
                }
            }
        }
    }

    /**
     * Cancels the device notification by its id cast to int, matching how postAlarmNotification
     * and postDeviceNotification post it. The pathway tied to this serial is removed only while no
     * pathway is running.
     */
    public void removeDeliveredNotifications(long deviceSerialNumber) {

        if (manager != null) {
            OmcLog.debug("removeDeliveredNotifications " + deviceSerialNumber);
            manager.cancel((int) deviceSerialNumber);
            if (!PathwayManager.getInstance().hasRunningPathway()) {
                removePathwayNotification(deviceSerialNumber);
            }
        }
    }

    /**
     * A null tag cancels the untagged notification with id i; otherwise tag and id must both
     * match.
     */
    public void removeNotification(int i, String str) {
        if (manager != null) {
            OmcLog.debug("removeNotification " + i);
            if (str == null) {
                manager.cancel(i);
            } else {
                manager.cancel(str, i);
            }
        }
    }

    /**
     * Uses the first entry's serial number as the identifier passed to removePathwayNotification.
     */
    public void dismissPathway(RequestEntry requestEntry) {
        if (requestEntry == null) {
            return;
        }
        // entries must be non-empty.
        removePathwayNotification(requestEntry.entries.get(0).getSerialNumber());
    }

    /**
     * Posts under the device id cast to int, so a later post for the same device replaces this
     * one. The expanded view has three actions: unlock reader starts the pathway (request code
     * id+1001), open pathway reuses the content intent (id+111), and see details opens the app
     * (id+112). The different offsets keep the three PendingIntents separate for one device. The
     * title uses the cached or unwrapped reader name.
     */
    public synchronized void postAlarmNotification(DeviceTracker deviceTracker, RequestEntry requestEntry) {
        Intent intent = new Intent(this.context, MainActivity.class);
        intent.putExtra("DeviceSerialno", deviceTracker.getDeviceId());
        intent.putExtra("NotificationID", (int) deviceTracker.getDeviceId());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        PendingIntent activities = PendingIntent.getActivities(this.context, ((int) deviceTracker.getDeviceId()) + 111, new Intent[]{intent}, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);

        Intent detailsIntent = new Intent(this.context, MainActivity.class);
        detailsIntent.putExtra("NotificationID", (int) deviceTracker.getDeviceId());
        detailsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        detailsIntent.setAction("android.intent.action.MAIN");
        detailsIntent.addCategory("android.intent.category.LAUNCHER");
        PendingIntent detailsPendingIntent = PendingIntent.getActivities(this.context, ((int) deviceTracker.getDeviceId()) + 112, new Intent[]{detailsIntent}, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
        Intent startPathwayIntent = new Intent(this.context, MainActivity.class);
        startPathwayIntent.putExtra("StartPathwayID", requestEntry.sessionToken);
        startPathwayIntent.putExtra("NotificationID", (int) deviceTracker.getDeviceId());
        startPathwayIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startPathwayIntent.setAction("android.intent.action.MAIN");
        startPathwayIntent.addCategory("android.intent.category.LAUNCHER");
        PendingIntent startPathwayPendingIntent = PendingIntent.getActivities(this.context, ((int) deviceTracker.getDeviceId()) + 1001, new Intent[]{startPathwayIntent}, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
        String title = String.format(this.context.getResources().getString(R.string.notification_access_device), DeviceNameCache.getInstance().getName(deviceTracker.getDeviceId(), deviceTracker.getName()));
        OmcLog.error(NotificationHelper.class, "notification title", title);
        String body = String.format(this.context.getResources().getString(R.string.notification_access_device_success), requestEntry.name);
        NotificationManager notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel
                notificationChannel = new NotificationChannel("default", "Keyward", NotificationManager.IMPORTANCE_DEFAULT);
        notificationChannel.setDescription("Keyward App");
        notificationManager.createNotificationChannel(notificationChannel);
        RemoteViews remoteViews = new RemoteViews(CredentialSyncManager.getApplicationContext().getPackageName(),
                R.layout.notification_layout1);
        RemoteViews expandedViews = new RemoteViews(CredentialSyncManager.getApplicationContext().getPackageName(), R.layout.notification_layout2);
        remoteViews.setTextViewText(R.id.titleview, title);
        remoteViews.setTextViewText(R.id.bodyview, body);
        expandedViews.setTextViewText(R.id.titleview, title);
        expandedViews.setTextViewText(R.id.bodyview, body);
        expandedViews.setTextViewText(R.id.authBox1, this.context.getResources().getString(R.string.tv_unlock_reader));
        expandedViews.setOnClickPendingIntent(R.id.authBox1, startPathwayPendingIntent);
        expandedViews.setTextViewText(R.id.authBox2, this.context.getResources().getString(R.string.notification_open_pathway));
        expandedViews.setOnClickPendingIntent(R.id.authBox2, activities);
        expandedViews.setTextViewText(R.id.authBox3, this.context.getResources().getString(R.string.see_details));
        expandedViews.setOnClickPendingIntent(R.id.authBox3, detailsPendingIntent);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context, "default").setSmallIcon(R.drawable.icon_logo).setColor(this.context.getResources().getColor(R.color.icon_blue_color)).setStyle(new NotificationCompat.DecoratedCustomViewStyle()).setCustomContentView(remoteViews).setCustomBigContentView(expandedViews).setContentIntent(activities).setVibrate(new long[]{1000, 1000, 1000, 1000, 1000}).setDefaults(7).setAutoCancel(true).setDeleteIntent(deviceCancelIntent(deviceTracker));
        notificationManager.notify((int) deviceTracker.getDeviceId(), builder.build());
    }

    /**
     * Uses the fixed id 1002, so each geofence message replaces the previous one. The text is also
     * logged, and the device vibrates once the notification is posted.
     */
    public void postGeofenceNotification(Context context, String text) {
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel notificationChannel = new NotificationChannel("default", "Keyward", NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.setDescription("Keyward");
        notificationManager.createNotificationChannel(notificationChannel);
        Intent intent = new Intent(context, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new NotificationCompat.Builder(context, "default")
                .setContentText(text)
                .setContentTitle(this.context.getResources().getString(R.string.geofence_title))
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.icon_logo)
                .build();

        notificationManager.notify(1002, notification);
        OmcLog.debug("GEOFENCE " + text);
        DeviceSecurity.vibrate();
    }

    /**
     * One notification per device, under the device id cast to int. Its body is the formatted
     * title with the cached reader name, and one see-details button opens the same intent as a
     * tap.
     */
    public synchronized void postDeviceNotification(DeviceTracker deviceTracker) {
        Intent intent = new Intent(this.context, MainActivity.class);
        // A timestamp action makes each intent differ from earlier ones, so the system does not
        // match them as the same PendingIntent.
        intent.setAction(Long.toString(System.currentTimeMillis()));
        intent.putExtra("DeviceSerialno", deviceTracker.getDeviceId());
        intent.putExtra("NotificationID", (int) deviceTracker.getDeviceId());
        intent.putExtra("BUNDLE_PARAM_READER_NAME", deviceTracker.getName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent activity = PendingIntent.getActivity(this.context, this.random.nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
        String title = String.format(this.context.getResources().getString(R.string.notification_activity_required), DeviceNameCache.getInstance().getName(deviceTracker.getDeviceId(), deviceTracker.getName()));
        OmcLog.error(NotificationHelper.class, "notification title", title);
        NotificationManager notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel
                notificationChannel = new NotificationChannel("default", "Keyward", NotificationManager.IMPORTANCE_DEFAULT);
        notificationChannel.setDescription("Keyward App");
        notificationManager.createNotificationChannel(notificationChannel);
        RemoteViews remoteViews = new RemoteViews(CredentialSyncManager.getApplicationContext().getPackageName(), R.layout.notification_layout1);
        remoteViews.setTextViewText(R.id.titleview, this.context.getResources().getString(R.string.notification_access_request));
        remoteViews.setTextViewText(R.id.bodyview, title);
        RemoteViews expandedViews = new RemoteViews(CredentialSyncManager.getApplicationContext().getPackageName(), R.layout.notification_layout2);
        expandedViews.setTextViewText(R.id.titleview, this.context.getResources().getString(R.string.notification_access_request));
        expandedViews.setTextViewText(R.id.bodyview, title);
        expandedViews.setTextViewText(R.id.authBox1, this.context.getResources().getString(R.string.notification_see_details));
        expandedViews.setOnClickPendingIntent(R.id.authBox1, activity);
        NotificationCompat.Builder builder=new NotificationCompat.Builder(this.context, "default").setSmallIcon(R.drawable.icon_logo).setColor(this.context.getResources().getColor(R.color.icon_blue_color)).setStyle(new NotificationCompat.DecoratedCustomViewStyle()).setCustomContentView(remoteViews).setCustomBigContentView(expandedViews).setContentIntent(activity).setVibrate(new long[]{1000, 1000, 1000, 1000, 1000}).setDefaults(7).setAutoCancel(true).setDeleteIntent(deviceCancelIntent(deviceTracker));
        notificationManager.notify((int) deviceTracker.getDeviceId(), builder.build());
    }
    /**
     * Fixed id 1035, so a newer simple notification replaces the last one. The title travels to
     * MainActivity as the NotificationTitle extra.
     */
    public void postSimpleNotification(String text, String title) {
        NotificationManager notificationManager = (NotificationManager)
                this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel notificationChannel = new NotificationChannel("default", "Keyward", NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.setDescription("Keyward");
        notificationManager.createNotificationChannel(notificationChannel);
        Intent intent = new Intent(this.context, MainActivity.class);
        intent.setAction(Long.toString(System.currentTimeMillis()));
        intent.putExtra("NotificationTitle", title);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this.context,
                0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The builder uses the context stored by getInstance.
        NotificationCompat.Builder notificationBuilder=  new NotificationCompat.Builder(context, "default").setContentText(text)
                .setContentTitle(title)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.icon_logo)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis());
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        Notification notification = notificationBuilder.build();

        notificationManager.notify(1035, notification);

    }

    /**
     * The serialNumber bundle is attached twice: as the twofactor intent extra and as notification
     * extras. The fixed id 1036 means only the latest two-factor prompt is shown.
     * FLAG_ACTIVITY_SINGLE_TOP lets a MainActivity already on top receive the intent instead of a
     * new instance starting.
     */
    public void postTwoFactorNotification(String text, String title,String action, String serialNumber) {
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel notificationChannel = new NotificationChannel("default", "Keyward", NotificationManager.IMPORTANCE_DEFAULT);
        notificationChannel.setDescription("Keyward");
        notificationManager.createNotificationChannel(notificationChannel);
        Bundle bundle = new Bundle();
        bundle.putString("deviceSerialNumber",serialNumber);
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(action);
        intent.setAction(Long.toString(System.currentTimeMillis()));
        intent.putExtra("NotificationTitle", title);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("twofactor",bundle);

        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new NotificationCompat.Builder(context, "default")
                .setContentText(text)
                .setContentTitle(title).addExtras(bundle)
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setSmallIcon(R.drawable.icon_logo)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .build();

        notificationManager.notify(1036, notification);

    }
}
