package logging3;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Turns one log call into the line that HyperLog stores. Subclasses override format to change
 * the layout; formatLogMessage gathers the parts and hands them to it.
 */
public class LogFormatter {

    private String deviceId;

    public LogFormatter(Context context) {
        Context appContext = context.getApplicationContext();
        deviceId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String formatLogMessage(int logLevel, String tag, String message) {
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        String timeStamp = iso.format(new Date());
        String osVersion = "Android-" + Build.VERSION.RELEASE;
        return format(levelName(logLevel), tag, message, timeStamp, Build.MODEL, osVersion, deviceId);
    }

    public String format(String levelName, String tag, String message, String timeStamp,
                         String senderName, String osVersion, String deviceId) {
        String device = deviceId != null ? deviceId : "DeviceUUID";
        return timeStamp + " | " + senderName + " : " + osVersion + " | " + device + " | [" + levelName + "]: "
                + tag + ": " + message;
    }

    private static String levelName(int logLevel) {
        switch (logLevel) {
            case Log.VERBOSE: return "VERBOSE";
            case Log.DEBUG: return "DEBUG";
            case Log.INFO: return "INFO";
            case Log.WARN: return "WARN";
            case Log.ERROR: return "ERROR";
            case Log.ASSERT: return "ASSERT";
            default: return "NONE";
        }
    }
}
