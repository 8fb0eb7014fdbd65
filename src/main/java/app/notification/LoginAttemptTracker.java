/*
 * Counts failed attempts and, once maxFailures is reached, turns on the debug-logging flag in
 * OmcSettings. checkTimeout turns that flag off again once its stored timestamp is old enough.
 * Failures are not counted while access is allowed, which means debug logging is on in either the
 * TR framework or settings. INST is the single shared instance.
 */
package app.notification;

import android.content.Context;
import android.widget.Toast;

import com.brivono.fs.trframework.TRFramework;
import com.brivono.lenel.omc.OmcSettings;

public class LoginAttemptTracker {
    public static final LoginAttemptTracker INST = new LoginAttemptTracker();

    private int failureCount = 0;
    private int maxFailures = 7;

    private void unlock(){
        OmcSettings.setDebugLoggingEnabled(false);
    }
    private void lock(){
        OmcSettings.setDebugLoggingEnabled(true);
    }
    /**
     * Shows a toast only at counts 3, 5 and maxFailures. With the default of 7, counts 3 and 5
     * report 4 and 2 attempts left, and count 7 calls lock and shows a different message. Counts
     * above 7 show nothing.
     */
    private void recordFailure(){
        this.failureCount++;
        Context context = OmcSettings.getContext();
        int max = this.maxFailures;
        int count = this.failureCount;
        // The message is formatted with the remaining attempts before the count is checked.
        String attemptsLeftMessage = context.getString(2131821135, new Object[]{Integer.valueOf(max - count)});
        if (count == this.maxFailures){
            lock();
            Toast.makeText(context, context.getString(2131820719), Toast.LENGTH_SHORT).show();
        } else if (count == 3){
            Toast.makeText(context, attemptsLeftMessage, Toast.LENGTH_SHORT).show();
        } else if (count == 5){
            Toast.makeText(context, attemptsLeftMessage, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Does nothing while the flag is off. The stored timestamp is read as milliseconds and the
     * elapsed time converted to seconds, so a lock set 259201 seconds ago is released.
     */
    public void checkTimeout(){
        // Three days, in seconds
        long timeout = 259200;
        if (!OmcSettings.isDebugLoggingEnabled()){
            return;
        }

        Long lockTime = OmcSettings.getDebugLoggingTimestamp();
        if ((System.currentTimeMillis() - lockTime) / 1000 > timeout){
            unlock();
        }
    }

    /**
     * Returns false when no TRFramework instance exists; otherwise true if debug logging is on in
     * either place.
     */
    public boolean isAccessAllowed() {
        boolean allowed = false;
        TRFramework trFramework = TRFramework.getInstance();
        if (trFramework == null){
            return false;
        }


        boolean isTrDebugEnabled = TRFramework.getInstance().isDebugLoggingEnabled();
        boolean isOmcDebugEnabled = OmcSettings.isDebugLoggingEnabled();
        if (isTrDebugEnabled || isOmcDebugEnabled){
            allowed = true;
        }
        return allowed;

    }


    /**
     * Resets only the count; the stored flag is left as it is.
     */
    public void resetFailures(){
        failureCount = 0;
    }

    /**
     * Once lock has run, isAccessAllowed returns true, so further failures are not counted until
     * the flag is turned off.
     */
    public void recordFailedAttempt(){
        if (isAccessAllowed()){
            return;
        }
        recordFailure();
    }

}
