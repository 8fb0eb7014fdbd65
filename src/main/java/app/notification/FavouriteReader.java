/*
 * Holds a reader's device name and serial number. The manager code tells readers apart by the
 * serial number alone.
 */
package app.notification;

import java.io.Serializable;

public class FavouriteReader implements Serializable {
    public String deviceName;
    public long serialNumber;

    public FavouriteReader(String deviceName, long serialNumber) {
        this.deviceName = deviceName;
        this.serialNumber = serialNumber;
    }

    public String getDeviceName() {
        return this.deviceName;
    }

    public long getSerialNumber() {
        return this.serialNumber;
    }
}
