package app.framework;

import L2.l_2;

import com.brivono.fs.trframework.l1_2;
import com.brivono.fs.trframework.m1_2;

import java.util.ArrayList;

/**
 * Adapts framework callbacks to the four supplied handlers. Each callback invokes exactly one
 * handler.
 */
public final class FrameworkListener implements l1_2.b_2 {
    public final L2.a_2 onFailure;
    public final l_2 onDevices;
    public final l_2 onError;
    public final L2.a_2 onSuccess;

    public FrameworkListener(L2.a_2 onSuccess, L2.a_2 onFailure, l_2 onDevices, l_2 onError) {
        this.onSuccess = onSuccess;
        this.onFailure = onFailure;
        this.onDevices = onDevices;
        this.onError = onError;
    }


    @Override
    public void a() {
        onSuccess.a();
    }

    @Override
    public void b(boolean success, m1_2 frameworkError) {
        l_2 p = onError;
        ErrorState fE = ErrorState.companion.create(frameworkError);
        if (fE == null) {
            throw new NullPointerException();
        }
        p.i(fE);
    }

    @Override
    public void c(ArrayList arrayList) {
        onDevices.i(arrayList);
    }

    @Override
    public void d() {
        onFailure.a();
    }

}
