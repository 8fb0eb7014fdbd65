package device;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.brivono.lenel.omc.OMCApplication;

import java.io.File;
import java.util.Date;

import dialogs.DialogHelper;
import logging2.OmcLog;

/**
 * Device helpers for the app: the rooted-device check that stops the app's screens, unit
 * conversion, the SDK level, a short vibration, delayed work on the main thread and the app's
 * simple alerts.
 */
public final class DeviceSecurity {

    /** Where a su binary or a root manager is found on rooted Android devices. */
    private static final String[] ROOT_PATHS = {
            "/system/app/Superuser.apk",
            "/system/bin/su",
            "/system/xbin/su",
            "/system/su",
            "/system/bin/.ext/.su",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su",
            "/data/local/su",
            "/data/local/xbin/su",
            "/data/local/bin/su",
            "/su/bin/su"
    };

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private DeviceSecurity() {
    }

    /**
     * True when the system is built with test keys or a su binary is present.
     */
    public static boolean isCompromised() {
        String tags = Build.TAGS;
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        for (String path : ROOT_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /** Density-independent pixels to pixels for the given context's screen. */
    public static float dpToPx(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /** Density-independent pixels to whole pixels for the device's screen. */
    public static int dipToPxApp(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static void logDeviceInfo() {
        OmcLog.debug(DeviceSecurity.class, "logDeviceInfo", "Device: " + Build.MANUFACTURER + " " + Build.MODEL
                + ", Android " + Build.VERSION.RELEASE + " (SDK " + Build.VERSION.SDK_INT + ")");
    }

    /**
     * Runs the task on the main thread after the given number of seconds.
     */
    public static void runDelayed(Runnable task, int seconds) {
        mainHandler.postDelayed(task, seconds * 1000L);
    }

    /** Whole seconds between the two times, whichever comes first. */
    public static long secondsBetween(Date first, Date second) {
        return Math.abs(first.getTime() - second.getTime()) / 1000;
    }

    /** A short vibration, when the device has a vibrator. */
    public static void vibrate() {
        Context context = OMCApplication.getAppContext();
        if (context == null) {
            return;
        }
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE));
        }
    }

    /** A message with an OK button; the callback hears the press. */
    public static void showMessageDialog(String message, Activity activity, DialogHelper.ButtonCallback callback) {
        DialogHelper.showMessage(activity, message, activity.getString(android.R.string.ok), callback);
    }

    /** An alert with an OK button; the callback hears the press. */
    public static void showAlert(String message, Activity activity, DialogHelper.ButtonCallback callback) {
        DialogHelper.showAlert(activity, message, activity.getString(android.R.string.ok), callback);
    }
}
