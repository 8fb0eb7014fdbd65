package com.brivono.fs.trframework;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread and pauses the calling thread. The framework's scan, timer and
 * Bluetooth callbacks all run on the main thread; listeners are posted there too.
 */
abstract class Sleeper {

    private static Handler mainHandler;

    static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Queues the task on the main thread, behind whatever is already queued.
     */
    static void post(Runnable task) {
        getMainHandler().post(task);
    }

    /**
     * Queues the task on the main thread after delayMs.
     */
    static void postDelayed(Runnable task, long delayMs) {
        getMainHandler().postDelayed(task, Math.max(0L, delayMs));
    }

    /**
     * Runs the task now when called on the main thread, otherwise queues it there.
     */
    static void execute(Runnable task) {
        if (isMainThread()) {
            task.run();
        } else {
            post(task);
        }
    }

    /**
     * Lets the current work finish first: the task runs from the main thread's queue.
     */
    static void runAfterDelay(Runnable task) {
        post(task);
    }

    /**
     * Blocks the calling thread for the given time; an interrupt ends the pause early.
     */
    static void sleep(String reason, long millis) {
        if (millis <= 0) {
            return;
        }
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Logger.debug(Sleeper.class, "sleep", "Interrupted while waiting for " + reason);
            Thread.currentThread().interrupt();
        }
    }

    static void delay(String reason, long millis) {
        sleep(reason, millis);
    }
}
