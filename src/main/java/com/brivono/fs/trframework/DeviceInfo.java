/*
 * Collects descriptive strings about the Android device and the running app: OS release, package
 * name, app version, model, battery state, Android ID and screen size. The app-name, app-version,
 * battery and screen helpers catch any exception, log it and still return text, mostly "unknown".
 * getOsVersion, getDeviceModel and getAndroidId have no such guard.
 */
package com.brivono.fs.trframework;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Point;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.view.Display;
import android.view.WindowManager;

import java.util.Locale;

abstract class DeviceInfo {

    protected static String getOsVersion() {
        // String.valueOf turns a null release into the text "null" rather than returning null.
        return String.valueOf(Build.VERSION.RELEASE);
    }

    protected static String getAppName(Context ctx) {
        try {
            return ctx.getPackageName();
        }
        catch (Exception e) {
            Logger.error(DeviceInfo.class, "getAppName", e);
            return "unknown";
        }
    }

    protected static String getDeviceModel() {
        return android.os.Build.MODEL;
    }

    protected static String getAppVersion(Context ctx) {
        try {
            PackageInfo pinfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            // versionName is null when the package declares none, and is then returned as is.
            return pinfo.versionName;
        }
        catch (Exception e) {
            Logger.error(DeviceInfo.class, "getAppVersion", e);
            return "unknown";
        }
    }

    static String getBatteryStatus(Context context) {
        String result = "unknown";

        try {
            StringBuilder sb = new StringBuilder();

            // Get the battery level
            IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // Passing a null receiver only reads the sticky battery broadcast and registers
            // nothing, so nothing has to be unregistered afterwards.
            Intent batteryStatus = context.registerReceiver(null, ifilter);
            if (batteryStatus != null) {
                // Calculate the battery percentage
                int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                // With level 45 and scale 50 the percentage is 90.0, which %.0f prints as "90".
                float batteryPct = (level * 100) / (float)scale;
                sb.append(String.format(Locale.US, "%.0f", batteryPct));

                // Battery Status
                int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                sb.append(", ");
                sb.append(DataConverter.batteryStatusToString(status));

                // Battery Health
                int health = batteryStatus.getIntExtra(BatteryManager.EXTRA_HEALTH, -1);
                sb.append(", ");
                sb.append(DataConverter.batteryHealthToString(health));

                // Charging Plug
                int charger = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                sb.append(", ");
                sb.append(DataConverter.chargerPlugToString(charger));
            }
            else {
                sb.append("null");
            }

            // The text reads percentage, status, health and plug, joined by ", ". A missing
            // battery intent gives "null", and any exception leaves the result as "unknown".
            result = sb.toString();
        }
        catch (Exception e) {
            Logger.logError(DeviceInfo.class, "getBatteryStatus", "", e);
        }

        return result;
    }

    protected static String getAndroidId(Context applicationContext) {
        // Settings.Secure.getString can return null, and exceptions from the resolver propagate to
        // the caller.
        return Settings.Secure.getString(applicationContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    protected static String getScreenSize(Context context) {
        try {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();

            // getSize fills the point in pixels, and the result is formatted as width x height,
            // for example "1080x2340".
            display.getSize(size);
            int width = size.x;
            int height = size.y;

            return String.format(Locale.US, "%dx%d", width, height);
        }
        catch (Exception e) {
            Logger.error(DeviceInfo.class, "getScreenSize", e);
            return "unknown";
        }
    }

}
