/*
 * Base for all triggers: evaluate returns false unless a subclass overrides it. Callers use
 * evaluateForDevice to apply the scope. With allDevices it evaluates every device. Any other scope
 * evaluates a device only when its id exactly matches, case-sensitively, an entry in
 * deviceIdentifiers.
 */
package app.sensors;

import java.util.ArrayList;
import java.util.HashMap;
import app.framework.DeviceInfo;
import kotlin.jvm.internal.Intrinsics;

public class Trigger {

    public DeviceScope scope = DeviceScope.allDevices;
    public ArrayList<String> deviceIdentifiers = new ArrayList();
    public HashMap extras = new HashMap();

    public boolean evaluate(DeviceInfo device) {
        return false;
    }

    public final boolean evaluateForDevice(DeviceInfo device) {
        // singleDevice and multipleDevices are treated the same here; with an empty identifier
        // list every device fails.
        if (this.scope != DeviceScope.allDevices) {
            // Only evaluate for devices that are in the identifier list
            for (String deviceIdentifier : this.deviceIdentifiers) {
                if (Intrinsics.areEqual(device.getDeviceId(), deviceIdentifier)) {
                    return this.evaluate(device);
                }
            }
            return false;
        } else {
            return this.evaluate(device);
        }
    }

    public final HashMap getExtras() {
        return this.extras;
    }

    public final void setExtras(HashMap value) {
        this.extras = value;
    }
}
