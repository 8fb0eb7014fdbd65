/*
 * Plugs into the scan configuration as a result filter, handing each scanned device and its config
 * to AppLogger.filterDevice for the owning logger.
 */
package app.framework;

import com.brivono.fs.trframework.AccessDevice;
import com.brivono.fs.trframework.ScanConfig;

public final class DeviceFilter implements ScanConfig.ResultFilter {

    public final AppLogger owner;

    public DeviceFilter(AppLogger owner) {
        this.owner = owner;
    }

    @Override
    public boolean apply(ScanConfig scanConfig, AccessDevice accessDevice) {
        return AppLogger.filterDevice(owner, scanConfig, accessDevice);
    }
}
