/*
 * Process-wide uncaught exception handler. Constructing it records the previous default handler
 * and installs itself for all threads. On a crash it turns the stack trace into text, prints it,
 * opens an email chooser through AppUtils.sendCrashReport, then kills the process.
 */
package utils;

import android.app.Activity;
import android.content.Context;
import android.os.Process;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private final Context context;

    private final Thread.UncaughtExceptionHandler defaultHandler;

    private static final String TAG = "c";

    private static final String ERROR_KEY = CrashHandler
            .class.getSimpleName() + ".error";

    public CrashHandler(Activity context) {

        this.context = context;

        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

        Thread.setDefaultUncaughtExceptionHandler(this);

    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {

        // Any exception while reporting is logged under TAG.
        try {

            StringWriter stacktrace = new StringWriter();

            ex.printStackTrace(new PrintWriter(stacktrace));

            String error = stacktrace.toString();


            System.out.println(error);

           AppUtils.sendCrashReport(context,"crash-reports@developer.example",error);

            // Ends the app right away once the report intent has been started.
            Process.killProcess(Process.myPid());

        } catch (Exception ee) {

            Log.e(TAG, "Exception Logger failed!", ee);

        }

    }

}
