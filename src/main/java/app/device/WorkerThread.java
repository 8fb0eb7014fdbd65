package app.device;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Background thread with its own looper; OmcLog runs its file writes here, one after another.
 */
public class WorkerThread extends HandlerThread {

    private Handler handler;

    public WorkerThread() {
        super("WorkerThread");
    }

    /** Waits until the thread's looper exists and binds the handler to it. */
    public synchronized void ensureStarted() {
        if (handler == null) {
            handler = new Handler(getLooper());
        }
    }

    public void execute(Runnable runnable) {
        ensureStarted();
        handler.post(runnable);
    }
}
