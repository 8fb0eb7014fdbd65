/*
 * Callback contract for authentication and scanning, reporting a DeviceInfo result, failures and
 * errors as ErrorState, cancellation, completion and found device lists.
 */
package app.framework;

import java.util.ArrayList;

import app.sensors.Trigger;

public interface AuthCallback {

     void onAuthResult(DeviceInfo deviceInfo,Trigger trigger);
    void onFailure(ErrorState errorState);
      void onError(ErrorState errorState);
      void onResult(DeviceInfo deviceInfo, boolean z, ErrorState errorState);
    void onCancel();
      void onComplete();
      void onDevicesFound(ArrayList arrayList);
}
