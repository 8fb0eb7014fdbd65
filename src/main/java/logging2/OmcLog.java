/*
 * Buffers app log lines on a background worker and writes them to hourly text files in the app's
 * external Documents folder, echoing each line to Logcat as well. Public debug and error calls
 * check OmcSettings.isAppLoggingEnabled and post a task to the worker. That task's writeLine sets
 * up HyperLog and the shared formatter once, formats entries into pendingEntries, and flushes them
 * to the current ddHH.txt file once the buffer grows past maxBufferedEntries. File names are
 * recorded in OmcSettings as a set and as a comma-separated string in first-write order, which
 * pruning uses to keep the newest five.
 */
package logging2;

import app.device.WorkerThread;

import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.brivono.lenel.omc.CredentialSyncManager;
import com.brivono.lenel.omc.OmcSettings;

import files.FileDeleter;

import logging3.LogFormatter;
import logging3.HyperLog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public abstract class OmcLog {
    /**
     * Set true by initialize after the HyperLog setup, so that setup happens once per process.
     */
    public static boolean enabled = false;
    /**
     * Passed to HyperLog.initialize; 7200 seconds is two hours.
     */
    public static int retentionSeconds = 7200;
    /**
     * addEntry flushes once the buffer holds more than this many entries, so with 100 the write
     * happens when the 101st entry arrives.
     */
    public static int maxBufferedEntries = 100;
    private static String TAG = "OMCLog";
    private static WorkerThread worker;
    private static LogFormatter logger;
    private static ArrayList pendingFiles;
    private static ArrayList pendingEntries;
    /**
     * 1024 squared, 1048576; writeLogFile sizes its BufferedWriter at four times this.
     */
    private static final double megabyte;
    /**
     * Starts at -1 so the first addEntry brings it to 0, which makes pruneOldLogFiles run right
     * after the very first entry and then each time the count reaches a multiple of 1000.
     */
    private static int entryCount;

    static {
        try {
            // Log writes are queued on this worker; post catches any exception from execute and
            // reports it to Logcat.
            worker = new WorkerThread();
            worker.start();
            worker.ensureStarted();
        } catch (Exception e) {
            debug("Unable to start Worker Thread" + e.toString());
        }
        logger = null;
        pendingFiles = new ArrayList();
        pendingEntries = new ArrayList();
        megabyte = Math.pow(1024.0d, 2.0d);
        entryCount = -1;
    }

    /**
     * Priority is an android.util.Log level: the public methods pass 3 (Log.DEBUG) or 6
     * (Log.ERROR).
     */
    private static void logMessage(final int priority, final String tag, final String message) {
        postLog(priority, tag, message, null);
    }

    private static void postLog(final int priority, final String tag, final String message, final Throwable throwable) {
        // Defers formatting, buffering and file writes to the worker thread instead of the
        // caller's thread.
        post(new Runnable() {
            @Override
            public void run() {
                writeLog(priority, tag, message, throwable);
            }
        });
    }

    static void writeLog(int priority, String tag, String message, Throwable throwable) {
        writeLine(priority, tag, message, throwable);
    }

    private static void pruneOldLogFiles() {
        // Only entry counts that are multiples of 1000 trigger a prune, so the settings are not
        // read for every line.
        if (entryCount % 1000 == 0) {
            String filenamesString = OmcSettings.getBluediamondLogFilenameString();
            if (filenamesString.isEmpty()) {
                return;
            }
            // registerLogFile appends names in the order they were first written, so the leading
            // names are the oldest.
            String[] filenames = filenamesString.split(",");
            // Keeps the last five names: with eight stored, overflow is 3, so the first three
            // files are deleted and their names removed through both OmcSettings calls.
            if (filenames.length > 5) {
                int overflow = filenames.length - 5;
                for (int i = 0; i < overflow; i++) {
                    try {
                        String filename = filenames[i];
                        File file = getLogFile(filename);
                        if (file != null) {
                            FileDeleter.delete(file);
                        }
                        OmcSettings.removeBluediamondLogFilename(filename);
                        OmcSettings.removeLogFilename(filename);
                    } catch (Exception e) {
                        String str = TAG;
                        Log.e(str, "Exception: " + e.toString());
                    }
                }
            }
        }
    }

    /** The log files written so far that still exist, oldest name first as stored. */
    public static ArrayList<File> listLogFiles() {
        ArrayList<File> files = new ArrayList<>();
        for (Object filename : OmcSettings.getBluediamondLogFilenames()) {
            File file = getLogFile((String) filename);
            if (file != null && file.exists()) {
                files.add(file);
            }
        }
        return files;
    }

    public static void clearLogFiles() {
        // Deletes each registered file, then empties both the name set and the ordered name
        // string, so listing and pruning start from nothing.
        Set filenames = OmcSettings.getBluediamondLogFilenames();
        Iterator iterator = filenames.iterator();
        while (iterator.hasNext()) {
            File file = getLogFile((String) iterator.next());
            if (file != null) {
                FileDeleter.delete(file);
            }
        }
        OmcSettings.clearBluediamondLogFilenames();
        OmcSettings.clearBluediamondLogFilenameString();
    }

    public static void debug(Class cls, String prefix, final String message) {
        if (OmcSettings.isAppLoggingEnabled()) {
            // The text becomes "prefix: message", so prefix "Sync" and message "done" give "Sync:
            // done".
            logMessage(3, cls.getName(), prefix + ": " + message);
        }
    }

    public static synchronized void debug(Class cls, String prefix, String message, Throwable th) {
        if (OmcSettings.isAppLoggingEnabled()) {
            // writeLine later buffers the throwable's toString as a second entry after this
            // message.
            postLog(3, cls.getName(), prefix + ": " + message, th);
        }
    }

    public static synchronized void debug(Class cls, String str, Throwable th) {
        if (OmcSettings.isAppLoggingEnabled()) {
            postLog(3, cls.getName(), str, th);
        }
    }

    public static void debug(String message) {
        if (OmcSettings.isAppLoggingEnabled()) {
            logMessage(3, "OMC", message);
        }
    }

    public static void error(Class cls, String prefix, final String message) {
        if (OmcSettings.isAppLoggingEnabled()) {
            logMessage(6, cls.getName(), prefix + ": " + message);
        }
    }

    public static synchronized void error(Class cls, String prefix, String message, Throwable th) {
        if (OmcSettings.isAppLoggingEnabled()) {
            postLog(6, cls.getName(), prefix + ": " + message, th);
        }
    }

    public static synchronized void error(Class cls, String str, Throwable th) {
        if (OmcSettings.isAppLoggingEnabled()) {
            postLog(6, cls.getName(), str, th);
        }
    }

    public static void flushBuffer() {
        // Writes the buffer to the current hour's file and empties it; does nothing when the
        // buffer is empty.
        if (pendingEntries.size() > 0) {
            String fileName = currentFileName();
            writeLogFile(CredentialSyncManager.getApplicationContext(), pendingEntries, fileName);
            registerLogFile(fileName);
            pendingEntries.clear();
        }
    }

    private static String currentFileName() {
        // "ddHH" is day of month plus 24-hour hour: the 14th at 3 PM gives "1415.txt", and writes
        // append.
        return new SimpleDateFormat("ddHH").format(new Date()) + ".txt";
    }

    /**
     * Resolves a name inside the app's external Documents folder, creating the folder if needed.
     * Returns null for a null or empty name, an empty path, a folder that can't be made, or any
     * exception, so callers must check for null.
     */
    private static File getLogFile(String filename) {
        File bluediamondLogFile;
        try {
            if (filename == null || filename.isEmpty()) {
                return null;
            }
            String filePath = CredentialSyncManager.getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getPath();
            if (!TextUtils.isEmpty(filePath)) {
                File logDirectory = new File(filePath);
                if (!logDirectory.exists() && !logDirectory.mkdirs()) {
                    Log.e(TAG, "Error occurred while creating file.");
                    return null;
                }
                bluediamondLogFile = new File(logDirectory, filename);
            } else {
                Log.e(TAG, "Error occurred while getting directory");
                bluediamondLogFile = null;
            }
            return bluediamondLogFile;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return null;
        }
    }

    private static void initialize(){
        // Runs once: enabled guards repeat calls, and both HyperLog calls get the same cached
        // formatter.
        if (enabled == false)
        {
            HyperLog.initialize(CredentialSyncManager.getApplicationContext(), retentionSeconds, getFormatter(CredentialSyncManager.getApplicationContext()));
            HyperLog.setFormatter(getFormatter(CredentialSyncManager.getApplicationContext()));
            HyperLog.setLogLevel(Log.VERBOSE);
            enabled = true;
        }
    }

    private static void addEntry(String tag, String message) {
        // formatEntry needs logger, which initialize sets through getFormatter, so writeLine calls
        // initialize before any addEntry.
        pendingEntries.add(formatEntry(tag, message));
        if (pendingEntries.size() > maxBufferedEntries) {
            // flushToFile writes the whole buffer, including the entry just added, but does not
            // clear it; the clear on the next line keeps those entries from being written twice.
            flushToFile();
            pendingEntries.clear();
        }
        entryCount++;
    }

    private static String formatEntry(String tag, String message) {
        // The tag goes into the second argument and the message into the third, caller.
        // TimestampFormatter reads only caller, so an entry comes out as "3/14 3:05:09 PM Sync:
        // done", with no tag.
        return logger.format("", tag, message, "", "", "", "");
    }

    public static LogFormatter getFormatter(Context context) {
        // Created once and reused: initialize hands this same instance to both HyperLog calls, and
        // formatEntry uses it for every entry.
        if (logger == null) {
            logger = new TimestampFormatter(context.getApplicationContext());
        }
        return logger;
    }

    public static void debugIntent(Class cls, String prefix, String tag, Intent data) {
        if (OmcSettings.isAppLoggingEnabled()) {
            // A null Intent logs nothing.
            if (data != null) {
                StringBuilder eventStr = new StringBuilder();
                eventStr.append(tag);
                eventStr.append("\n");
                String action = data.getAction();
                // A null field prints as the word null, so a missing field still gets its labelled
                // line.
                eventStr.append("Action: " + (action == null ? "null" : action));
                eventStr.append("\n");
                Object dataString = data.getData();
                StringBuilder sb = new StringBuilder();
                if (dataString == null) {
                    dataString = "null";
                }
                sb.append("Data: ");
                sb.append(dataString);
                sb.append("\n");
                eventStr.append(sb.toString());
                String scheme = data.getScheme();
                eventStr.append("Scheme: " + (scheme == null ? "null" : scheme));
                eventStr.append("\n");
                eventStr.append("Categories: ");
                Set<String> categories = data.getCategories();
                // Categories print as a count followed by one line per category, for example
                // "Categories: 1" and then the category name.
                if (categories != null) {
                    eventStr.append(categories.size());
                    eventStr.append("\n");

                    for (String category : categories) {
                        eventStr.append(category);
                        eventStr.append("\n");
                    }
                } else {
                    eventStr.append("null");
                    eventStr.append("\n");
                }
                eventStr.append("Extras: ");
                BaseBundle extras = data.getExtras();
                if (extras != null) {
                    Set<String> keys = extras.keySet();
                    if (keys != null) {
                        eventStr.append(keys.size());
                        eventStr.append("\n");
                        // Each extra prints as key => value (class), such as "id => 5 (class
                        // java.lang.Integer)".
                        for (String key : keys) {
                            Object value = extras.get(key);
                            eventStr.append(key);
                            eventStr.append(" => ");
                            if (value != null) {
                                eventStr.append(value.toString());
                                eventStr.append(" (" + value.getClass().toString() + ")");
                                eventStr.append("\n");
                            } else {
                                eventStr.append("null");
                                eventStr.append("\n");
                            }
                        }
                    }
                } else {
                    eventStr.append("null");
                    eventStr.append("\n");
                }
                // Goes through debug, so the dump gets the "prefix: " in front and the logging
                // setting is checked again.
                debug(cls, prefix, eventStr.toString());
            }
        }
    }

    public static void debugContext(Class cls, String tag, Context context) {
        // No-op.
    }

    private static void post(Runnable runnable) {
        try {
            // An exception from execute is logged to Logcat and the runnable is dropped.
            worker.execute(runnable);
        } catch (Exception e) {
            Log.e("AppLog", "Error posting runnable", e);
        }
    }

    private static void registerLogFile(String filename) {
        // A name is added only the first time it is seen, so the comma string holds each name once
        // in first-write order. A name removed by pruning can come back when that day and hour
        // recur.
        if (!OmcSettings.getBluediamondLogFilenames().contains(filename)) {
            OmcSettings.addBluediamondLogFilename(filename);
            OmcSettings.appendBluediamondLogFilename(filename);
        }
    }

    private static void flushToFile() {
        String fileName = currentFileName();
        writeLogFile(CredentialSyncManager.getApplicationContext(), pendingEntries, fileName);
        registerLogFile(fileName);
    }

    private static void writeLine(int level, String tag, String message, Throwable t) {
        // Empty messages are skipped entirely, for Logcat and the file alike.
        if (message.isEmpty()) {
            return;
        }
        // Logcat gets every non-empty message that reaches here, because the logging setting is
        // checked only afterwards.
        Log.println(level, tag, message);
        try {
            if (OmcSettings.isAppLoggingEnabled()) {
                initialize();

                addEntry(tag, message);

                if (t != null) {
                    // A throwable is stored as a separate entry holding only its toString, so no
                    // stack trace is written.
                    addEntry(tag, t.toString());
                }

                // Runs after the entries are counted, so it sees the updated entryCount.
                pruneOldLogFiles();
            }
        } catch (Exception e) {
            // Failures while initializing, buffering or pruning are reported to Logcat and go no
            // further than the worker task.
            Log.e("AppLog", "Error writing to log", e);
        }
    }

    private static void writeLines(List<String> lines, Writer writer) throws IOException {
        for (String line : lines) {
            writer.write(line + "\n");
        }
        // Flushes and closes here; the caller's finally closes again, which BufferedWriter treats
        // as a no-op.
        writer.flush();
        writer.close();
    }

    public static File writeLogFile(Context context, List lines, String filename) {
        try {
            // Uses the same external Documents folder as getLogFile, so files written here are the
            // ones getLogFile and listLogFiles find by name.
            String logDirectoryPath = CredentialSyncManager.getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getPath();

            if (!TextUtils.isEmpty(logDirectoryPath)) {
                File logDirectory = new File(logDirectoryPath);

                if (!logDirectory.exists()) {
                    if (!logDirectory.mkdirs()) {
                        HyperLog.error(TAG, "Error occurred while creating file.");
                        return null;
                    }
                }

                File file = new File(logDirectory, filename);

                // Append mode means a name reused a month later for the same day and hour is added
                // to, not replaced.
                FileWriter fw = new FileWriter(file, true);
                // (int) megabyte * 4 is 1048576 times 4, a buffer of 4194304 characters.
                BufferedWriter bw = new BufferedWriter(fw, (int) megabyte * 4);

                try {
                    writeLines(lines, bw);
                } finally {
                    bw.close();
                }

                // Returns the written file; every failure path above returns null after reporting
                // through HyperLog.
                return file;
            } else {
                HyperLog.error(TAG, "Error occurred while getting directory");
            }
        } catch (Exception e) {
            HyperLog.exception(TAG, e);
        }
        return null;
    }

    /**
     * Serves as the single formatter for HyperLog and for the buffered entries.
     */
    static class TimestampFormatter extends LogFormatter {
        TimestampFormatter(Context context) {
            super(context);
        }

        @Override
        public String format(String processId, String blockId, String caller, String exception, String level, String subId, String value) {
            // A new SimpleDateFormat is built per call, so no instance is shared across threads;
            // "M/d h:mm:ss a" gives, for example, "3/14 3:05:09 PM" in an English locale.
            Date date = Calendar.getInstance().getTime();
            final SimpleDateFormat dateFormat = new SimpleDateFormat("M/d h:mm:ss a", Locale.getDefault());
            final String dateString = dateFormat.format(date);
            // Only caller is kept; all other arguments are ignored.
            return dateString + " " + caller;
        }
    }
}
