/*
 * Only allDevices makes Trigger.evaluateForDevice skip its identifier filter.
 */
package app.sensors;

public enum DeviceScope {
    allDevices,
    singleDevice,
    multipleDevices
}
