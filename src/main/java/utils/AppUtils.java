/*
 * Static helpers for an Android app. They launch system screens through intents (dialer, browser,
 * Bluetooth settings, email chooser), check network connectivity, and compare floats with a
 * tolerance. A crash report mailer is used by CrashHandler, and a comparator orders DeviceTracker
 * objects by signal strength. The intent helpers return silently on empty input.
 */
package utils;

import app.device.DeviceTracker;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.Serializable;
import java.util.Comparator;

public abstract class AppUtils {

    public static void dialPhone(Context context, String phone) {
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        Uri uri = Uri.parse("tel:" + phone);
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.setData(uri);
        context.startActivity(callIntent);
    }

    /**
     * Returns true only when an active network exists and reports itself connected; no active
     * network gives false.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();
        return isConnected;
    }

    /**
     * The tolerance is 1e-7, so 0.1f and 0.10000001f count as equal, while 0.1f and 0.1001f do
     * not.
     */
    public static boolean floatsEqual(float a, float b) {
        return Math.abs(a - b) < 0.0000001;
    }


    /**
     * Accepts keys that both start and end with "xx", such as "xxabcxx" or just "xx". Keys such as
     * "yyxxabcxxyy" pass only the second check. The key must be non-null.
     */
    public static boolean isWrappedKey(String key) {
        if (key.startsWith("xx") && key.endsWith("xx"))
            return true;
        return key.startsWith("yyxx") && key.endsWith("xxyy");

    }

    public static void openBluetoothSettings(Context context) {
        Intent i = new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    public static void openUrl(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void sendEmail(Context context, String mailTo) {
        if (TextUtils.isEmpty(mailTo)) {
            return;
        }
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/html");

        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{mailTo});
        // The chooser title comes from an app string resource.
        context.startActivity(Intent.createChooser(emailIntent, context.getResources().getString(2131821101)));
    }

    public static void sendCrashReport(Context context, String mailTo, String crashReportText) {
        if (TextUtils.isEmpty(mailTo)) {
            return;
        }
        // The regex matches each newline, and the replacement yields CR LF, so "a\nb" becomes
        // "a\r\nb" for the mail body. A null crashReportText throws here.
        String log = crashReportText.replaceAll("\\n", "\\\r\\\n");
        Log.e("CRASH", log);
        String versionName = "";

        PackageInfo pInfo = null;
        // Any failure while reading package info leaves versionName empty, and the report is still
        // sent.
        try {
            pInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (Exception e) {
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("plain/text");
        String[] recipients = new String[]{mailTo};
        intent.putExtra(Intent.EXTRA_EMAIL, recipients);
        intent.putExtra(Intent.EXTRA_SUBJECT, "Android Crash Log: App version " + versionName);
        intent.putExtra(Intent.EXTRA_TEXT, log);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(Intent.createChooser(intent, "Send email..."));
    }


    /**
     * Orders DeviceTracker objects by RSSI, strongest first. With d1 at -80 and d2 at -50, compare
     * returns 30, so d2 sorts ahead of d1.
     */
    public static class DescendingComparator implements Comparator, Serializable {

        public int compare(Object o1, Object o2) {

            return compareValues((DeviceTracker) o1, (DeviceTracker) o2);
        }

        public int compareValues(DeviceTracker d1, DeviceTracker d2) {

                return (d2.getRssi() - d1.getRssi());
        }

    }


}
