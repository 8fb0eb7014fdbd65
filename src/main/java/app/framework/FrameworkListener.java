/*
 * Adapts the framework's scan listener to four function callbacks supplied by the caller. Scan
 * start calls onSuccess, scan stop calls onFailure, device lists go to onDevices, and result
 * errors go to onError wrapped as an ErrorState.
 */
package app.framework;

import com.brivono.fs.trframework.FrameworkError;
import com.brivono.fs.trframework.ScanConfig;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import java.util.ArrayList;

public final class FrameworkListener implements ScanConfig.ScanListener {
    public final Function0 onFailure;
    public final Function1 onDevices;
    public final Function1 onError;
    public final Function0 onSuccess;

    public FrameworkListener(Function0 onSuccess, Function0 onFailure, Function1 onDevices, Function1 onError) {
        this.onSuccess = onSuccess;
        this.onFailure = onFailure;
        this.onDevices = onDevices;
        this.onError = onError;
    }


    @Override
    public void onScanStarted() {
        onSuccess.invoke();
    }

    @Override
    public void onResult(boolean closing, FrameworkError frameworkError) {
        Function1 p = onError;
        ErrorState fE = ErrorState.companion.create(frameworkError);
        // create returns null only for a null framework error, so a result without an error throws
        // NullPointerException instead of reaching onError.
        if (fE == null) {
            throw new NullPointerException();
        }
        p.invoke(fE);
    }

    @Override
    public void onResults(ArrayList arrayList) {
        onDevices.invoke(arrayList);
    }

    @Override
    public void onScanStopped() {
        onFailure.invoke();
    }

}
