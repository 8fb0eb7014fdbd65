package com.brivono.fs.trframework;

import java.util.HashMap;

/**
 * Named timers on the main thread. Starting a timer under a name already in use replaces the
 * earlier one; cancel and find work by name.
 */
final class ScanTimer {

    interface TimerCallback {
        void onTimer(ScanTimer timer, Object userData);
    }

    private static final HashMap<String, ScanTimer> timers = new HashMap<>();

    private final String name;
    private final long intervalMs;
    private final boolean repeats;
    private final Object userData;
    private final TimerCallback callback;
    private final Runnable tick = this::fire;
    private boolean running;

    ScanTimer(String name, long intervalMs, boolean repeats, Object userData, TimerCallback callback) {
        this.name = name;
        this.intervalMs = Math.max(0L, intervalMs);
        this.repeats = repeats;
        this.userData = userData;
        this.callback = callback;
    }

    String getName() {
        return name;
    }

    Object getUserData() {
        return userData;
    }

    boolean isRunning() {
        return running;
    }

    /**
     * Arms the timer, replacing any timer running under the same name.
     */
    ScanTimer start() {
        ScanTimer previous;
        synchronized (timers) {
            previous = timers.put(name, this);
        }
        if (previous != null && previous != this) {
            previous.stopOnly();
        }
        running = true;
        Sleeper.postDelayed(tick, intervalMs);
        return this;
    }

    void stop() {
        synchronized (timers) {
            if (timers.get(name) == this) {
                timers.remove(name);
            }
        }
        stopOnly();
    }

    private void stopOnly() {
        running = false;
        Sleeper.getMainHandler().removeCallbacks(tick);
    }

    private void fire() {
        if (!running) {
            return;
        }
        if (repeats) {
            Sleeper.postDelayed(tick, intervalMs);
        } else {
            running = false;
            synchronized (timers) {
                if (timers.get(name) == this) {
                    timers.remove(name);
                }
            }
        }
        try {
            if (callback != null) {
                callback.onTimer(this, userData);
            }
        } catch (Exception e) {
            Logger.logException(ScanTimer.class, "onTimer." + name, e);
        }
    }

    /**
     * One-shot timer firing after delayMs.
     */
    static ScanTimer schedule(String name, long delayMs, Object userData, TimerCallback callback) {
        return new ScanTimer(name, delayMs, false, userData, callback).start();
    }

    static ScanTimer start(String name, long delayMs, Object userData, TimerCallback callback) {
        return schedule(name, delayMs, userData, callback);
    }

    static ScanTimer find(String name) {
        synchronized (timers) {
            return timers.get(name);
        }
    }

    static void cancel(String name) {
        ScanTimer timer = find(name);
        if (timer != null) {
            timer.stop();
        }
    }

    static void cancelAll() {
        ScanTimer[] all;
        synchronized (timers) {
            all = timers.values().toArray(new ScanTimer[0]);
        }
        for (ScanTimer timer : all) {
            timer.stop();
        }
    }
}
