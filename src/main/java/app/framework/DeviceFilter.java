package app.framework;

import com.brivono.fs.trframework.g1_2;
import com.brivono.fs.trframework.l1_2;

/**
 * Scan filtering is decided entirely by AppLogger.filterDevice, with the owning logger passed
 * along.
 */
public final class DeviceFilter implements l1_2.c_2 {

    public final AppLogger owner;

    public DeviceFilter(AppLogger owner) {
        this.owner = owner;
    }

    @Override
    public boolean a(l1_2 scanConfig, g1_2 accessDevice) {
        return AppLogger.filterDevice(owner, scanConfig, accessDevice);
    }
}
