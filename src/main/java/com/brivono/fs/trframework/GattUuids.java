/*
 * Holds standard Bluetooth GATT descriptor UUIDs as static constants. Each is built from its
 * 16-bit short form, given as a hex string, by UuidUtil.fromShortUuid. Callers compare against
 * these constants instead of rebuilding the UUIDs.
 */
package com.brivono.fs.trframework;

import java.util.UUID;

/**
 * Standard BLE GATT descriptor UUIDs
 */
public abstract class GattUuids
{
    // Well-known descriptor UUIDs
    public final static UUID characteristicAggregateFormat =
            UuidUtil.fromShortUuid ("2905");

    public final static UUID characteristicExtendedProperties =
            UuidUtil.fromShortUuid ("2900");

    public final static UUID characteristicPresentationFormat =
            UuidUtil.fromShortUuid ("2904");

    public final static UUID characteristicUserDescription =
            UuidUtil.fromShortUuid ("2901");

    /**
     * In BLE, the Client Characteristic Configuration descriptor is written by a client to switch
     * notifications or indications on or off.
     */
    public final static UUID clientCharacteristicConfiguration =
            UuidUtil.fromShortUuid ("2902");

    public final static UUID environmentalSensingConfiguration =
            UuidUtil.fromShortUuid ("290B");

    public final static UUID environmentalSensingMeasurement =
            UuidUtil.fromShortUuid ("290C");

    public final static UUID environmentalSensingTriggerSetting =
            UuidUtil.fromShortUuid ("290D");

    public final static UUID externalReportReference =
            UuidUtil.fromShortUuid ("2907");

    public final static UUID numberOfDigitals =
            UuidUtil.fromShortUuid ("2909");

    public final static UUID reportReference =
            UuidUtil.fromShortUuid ("2908");

    /**
     * In BLE, the Server Characteristic Configuration descriptor controls server-side broadcast of
     * the characteristic value.
     */
    public final static UUID serverCharacteristicConfiguration =
            UuidUtil.fromShortUuid ("2903");

    public final static UUID timeTriggerSetting =
            UuidUtil.fromShortUuid ("290E");

    public final static UUID validRange =
            UuidUtil.fromShortUuid ("2906");

    public final static UUID valueTriggerSetting =
            UuidUtil.fromShortUuid ("290A");
}
