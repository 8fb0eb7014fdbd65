/*
 * Abstract entry point for enqueuing work. getInstance and initialize pass straight to
 * WorkManagerImpl, and subclasses implement enqueue for a list. The single-request enqueue wraps
 * its argument in a one-element list, so both forms go through the same list path.
 */
package app.work;

import android.content.Context;

import androidx.work.Configuration;
import androidx.work.Operation;
import androidx.work.impl.WorkManagerImpl;

import java.util.Collections;
import java.util.List;

public abstract class WorkManager {
    public static WorkManager getInstance(Context context) {
        return WorkManagerImpl.getInstance(context);
    }

    public static void initialize(Context context, Configuration configuration) {
        WorkManagerImpl.initialize(context, configuration);
    }

    public abstract Operation enqueue(List list);

    public final Operation enqueue(WorkRequest workRequest) {
        return enqueue(Collections.singletonList(workRequest));
    }

    protected WorkManager() {
    }
}
