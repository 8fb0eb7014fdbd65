/*
 * Holds a fixed table from Android setting keys to the matching iOS setting keys. UserPreferences
 * walks this table to copy settings into a backup and to write them back on restore.
 */
package com.brivono.lenel.omc.cumulus.model;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class CrossPlatformSettingsMapper {

    /**
     * Each new instance starts with the same eleven entries, and UserPreferences builds a fresh
     * instance on every use. Replacing one instance's map therefore does not change what backup or
     * restore sees.
     */
    private HashMap<String, String> androidiOSMap = new HashMap<>();

    public CrossPlatformSettingsMapper() {
        androidiOSMap.put("EnableNotificationsForPathways", "PathwayBackgroundNotificationKey");
        androidiOSMap.put("BACKGROUND_NOTIFICATIONS", "BackgroundNotificationKey");
        androidiOSMap.put("SHOW_MAPS", "ismapsenabletouser");
        androidiOSMap.put("BACKGROUND_SERVICES", "BackgroundAppRunningKey");
        androidiOSMap.put("GEOFENCE_WAKEUP_NEEDED", "GeoFenceKey");
        androidiOSMap.put("LIVE_NAV_NEEDED", "LiveLocationKey");
        androidiOSMap.put("scanSensitivity", "defaultRssiFilterLevel");
        androidiOSMap.put("PATHWAY_SENSITIVITY","PathwayDoorOpenRssiValueKey");
        androidiOSMap.put("EnableShakeToOpenDoorFunctionality","ShakeToOpenDoorKey");
        androidiOSMap.put("ENABLE_PHAAB", "PHAABKey");
        androidiOSMap.put("CUMULUS_CLOUD_BACKUP_STATUS", "cloudBackupEnabled");
    }

    public final HashMap<String, String> getAndroidiOSMap() {
        return androidiOSMap;
    }

    public final void setAndroidiOSMap(final HashMap<String, String> androidiOSMap) {
        Intrinsics.checkNotNullParameter(androidiOSMap, "<set-?>");
        this.androidiOSMap = androidiOSMap;
    }
}
