/*
 * Static logger that prints each message to Android logcat when its priority reaches the
 * configured level and, whatever that level, queues a formatted copy for storage. Callers must run
 * initialize or initializeWithDefaults with a Context first. Until a dispatcher and formatter
 * exist, formatting yields null, initialization is retried with the stored Context, and the entry
 * is dropped. Entries are formatted on the calling thread, then written through LogDispatcher by
 * one lazily created single-thread executor, so stored lines keep the order they were submitted
 * in.
 */
package logging3;

import android.content.Context;
import android.util.Log;

import com.hypertrack.hyperlog.utils.Utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class HyperLog {

	/**
	 * Gates logcat output only. The default is Log.WARN, so info messages skip logcat but are
	 * still queued for storage.
	 */
	private static int level = Log.WARN;
	private static LogDispatcher dispatcher;
	private static LogFormatter formatter;
	private static Context context;
	private static ExecutorService executor;

	public static void error(String tag, String s) {
		errorWithThrowable(tag, s, null);
	}

	/**
	 * Log.getStackTraceString returns an empty string for a null Throwable, so output without a
	 * Throwable ends in a bare newline.
	 */
	public static void errorWithThrowable(String tag, String s, Throwable t) {
		if (Log.ERROR >= level)
			Log.e(tag, s + "\n" + Log.getStackTraceString(t));
		enqueue(formatEntry(Log.ERROR, tag, s));
	}

	public static void exception(String tag, Exception e) {
		if (e == null) {
			return;
		}
		exceptionWithTrace(tag, e.getMessage(), e);
	}

	/**
	 * Logcat gets the full trace between separator lines. The stored entry keeps only the caller's
	 * method name and the message, not the trace.
	 */
	public static void exceptionWithTrace(String tag, String s, Throwable t) {
		if (Log.ERROR >= level) {
			Log.e(tag, "**********************************************");
			Log.e(tag, "EXCEPTION: " + getCallerMethodName() + ", " + s + "\n" + Log.getStackTraceString(t));
			Log.e(tag, "**********************************************");
		}
		enqueue(formatEntry(Log.ERROR, tag, "EXCEPTION: " + getCallerMethodName() + ", " + s));
	}

	private static String formatEntry(int type, String tag, String s) {
		if (isReady()) {
			return formatter.formatLogMessage(type, tag, s);
		} else
			return null;
	}

	/**
	 * Walks the current stack and returns the first frame after the HyperLog frames, which is the
	 * method that called into the logger. Frames before the first HyperLog frame are skipped, and
	 * an empty string comes back if no frame follows.
	 */
	private static String getCallerMethodName() {
		StackTraceElement[] trace = Thread.currentThread().getStackTrace();
		boolean seenLog = false;
		for (StackTraceElement element : trace) {
			boolean isLog = HyperLog.class.getName().equals(element.getClassName());
			if (seenLog && !isLog) {
				return element.getMethodName();
			}
			seenLog = seenLog || isLog;
		}
		return "";
	}

	public static void info(String tag, String s) {
		infoWithThrowable(tag, s, null);
	}

	public static void infoWithThrowable(String tag, String s, Throwable t) {
		if (Log.INFO >= level)
			Log.i(tag, s + "\n" + Log.getStackTraceString(t));
		enqueue(formatEntry(Log.INFO, tag, s));
	}

	/**
	 * A null context only logs an error and changes nothing. The dispatcher is built once under
	 * the class lock, so later calls can swap the formatter but keep the first store and the first
	 * maxCachedLogs value.
	 */
	public static void initialize(Context applicationContext, int maxCachedLogs, LogFormatter formatter) {
		if (applicationContext == null){
			Log.e("HyperLog", "HyperLog isn't initialized: Context couldn't be null");
			return;
		}
		context = applicationContext.getApplicationContext();
		synchronized (HyperLog.class) {
			if (formatter != null) {
				HyperLog.formatter = formatter;
				Utils.saveLogFormat(applicationContext, formatter);
			} else {
				HyperLog.formatter = Utils.getLogFormat(applicationContext);
			}
			if (dispatcher == null) {
				LogStore appender = LogStore.getInstance(applicationContext);
				dispatcher = new LogDispatcher(appender);
				dispatcher.setLevel(maxCachedLogs);
			}
		}
	}

	public static void initializeWithDefaults(Context context, LogFormatter formatter) {
		initialize(context, 604800, formatter);
	}

	/**
	 * When not ready, it starts a default initialization but still returns false. The message
	 * being formatted at that moment is therefore lost: the first info call made before initialize
	 * yields null, and its task exits.
	 */
	private static boolean isReady() {
		if (dispatcher == null || formatter == null) {
			initializeWithDefaults(context, null);
			return false;
		}
		return true;
	}

	/**
	 * A null message is still submitted. The worker thread checks readiness again and drops null
	 * or empty messages there.
	 */
	private static void enqueue(String message) {
		try {
			synchronized (HyperLog.class) {
				if (executor == null) {
					executor = Executors.newSingleThreadExecutor();
				}
			}

			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					try {
						if (!isReady() || message == null || message.isEmpty()) {
							return;
						}
						dispatcher.write(message);
					} catch (Exception e){
						e.printStackTrace();
					}

				}
			};
			executor.submit(runnable);
		} catch (OutOfMemoryError | Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Only replaces a formatter that already exists, so it has no effect before initialization.
	 */
	public static void setFormatter(LogFormatter formatter) {
		if (HyperLog.formatter != null) {
			HyperLog.formatter = formatter;
			Utils.saveLogFormat(context, formatter);
		}

	}

	public static void setLogLevel(int level) {
		HyperLog.level = level;
	}
}
