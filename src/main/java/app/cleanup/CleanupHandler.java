package app.cleanup;

import java.util.ArrayList;

/**
 * Collects cleanup actions registered while a screen lives and runs them once when it is
 * released (MainActivity.onDestroy). Each action runs once; release empties the list.
 */
public class CleanupHandler {

    private final ArrayList<Runnable> actions = new ArrayList<>();

    public synchronized void add(Runnable action) {
        if (action != null) {
            actions.add(action);
        }
    }

    /**
     * Runs the actions in the order they were added, then forgets them.
     */
    public void release() {
        ArrayList<Runnable> pending;
        synchronized (this) {
            pending = new ArrayList<>(actions);
            actions.clear();
        }
        for (Runnable action : pending) {
            action.run();
        }
    }
}
