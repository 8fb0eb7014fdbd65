/*
 * Describes what a device type supports as a flat set of flags, sizes and small coded values, and
 * moves that set between JSON and Android parcels. fromMessage passes an advertisement's major and
 * minor values to fromCodeAndVariant, which picks one of four fixed profile builders by product
 * code and falls back to the no-argument defaults when none matches or a builder returns null. The
 * shared serializer turns every field except extraFlag into a JSON key, mapping the three coded
 * ints to description text through the name and parse helper pairs; parcel reading and writing
 * both call that adapter. equals and hashCode cover the same fields, leaving out extraFlag and
 * firmwareChunkSize.
 */
package com.brivono.fs.trframework;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;
import java.util.Objects;

import org.json.JSONObject;

class DeviceCapabilities implements Parcelable {
    /**
     * Parcel reading goes through the shared serializer and casts its result, so the adapter must
     * hand back a DeviceCapabilities; writeToParcel uses the same adapter, and the two directions
     * must stay in step.
     */
    public static final Creator<DeviceCapabilities> CREATOR = new Creator() {
        public DeviceCapabilities createFromParcel(Parcel in) {
            return (DeviceCapabilities) DeviceCapabilities.serializer.fromParcel(in);
        }

        public DeviceCapabilities[] newArray(int size) {
            return new DeviceCapabilities[size];
        }
    };
    /**
     * Each profile description is assigned by one builder, except DirectKey2_5Description, which
     * is the field default; the DirectKey 3.0 builder uses its own literal.
     */
    static final String DirectKey2_5Description = "DirectKey 2.5 Capabilities";
    static final String InvoyMain2_0Description = "Invoy Capabilities";
    static final String SfflRelease2Description = "SFFL Release 2 Capabilities";
    static final String SoftBrokerEnterprise2_5Description = "Soft Broker Capabilities";
    /**
     * These texts are the JSON form of the coded ints and the parse helpers compare against them
     * exactly, case included, so editing one changes both what is written and what is read back.
     */
    public static final String accessLogFormatIndexedDescription = "Indexed List";
    public static final String accessLogFormatLinkedDescription = "Linked List";
    public static final String advertisingRateUnitsMS32Description = "32 milliseconds";
    public static final String advertisingRateUnitsMS32MIN20Description = "32 milliseconds, 20 minimum";
    public static final String advertisingRateUnitsUSec625Description = "625 microseconds";
    public static final String firmwareImageTypeBinaryDescription = "Binary";
    public static final String firmwareImageTypeSRecordDescription = "S-Record";
    /**
     * Reading starts from a fresh default instance, so extraFlag, which no JSON key carries,
     * always comes back as true whatever the source object held.
     */
    static final ParcelableJsonAdapter serializer = new ParcelableJsonAdapter() {
        @Override
        DeviceCapabilities fromJson(JSONObject value) {
            DeviceCapabilities result = new DeviceCapabilities();
            // ProductCode travels as hex text and is parsed in radix 16 with 0 as the fallback, so
            // "4351" reads back as 17233; the default text passed for an absent key is empty.
            result.productCode = StringParser.parseIntRadixOrDefault(JsonUtil.optStringOrDefault(value, "ProductCode", ""), 16, 0);
            result.configuration = JsonUtil.optInt(value, "Configuration");
            result.description = JsonUtil.optString(value, "Description");
            result.wworMaxMessageSize = JsonUtil.optInt(value, "WWORMaxMessageSize");
            result.firmwareChunkSize = JsonUtil.optInt(value, "FirmwareChunkSize");
            result.mode4Supported = JsonUtil.optBoolean(value, "Mode4Supported");
            result.mode6Supported = JsonUtil.optBoolean(value, "Mode6Supported");
            result.mode7Supported = JsonUtil.optBoolean(value, "Mode7Supported");
            result.mode8Supported = JsonUtil.optBoolean(value, "Mode8Supported");
            result.remoteMcsSupported = JsonUtil.optBoolean(value, "RemoteMcsSupported");
            result.hostCommissioningSupported = JsonUtil.optBoolean(value, "HostCommissioningSupported");
            result.hostPassthroughSupported = JsonUtil.optBoolean(value, "HostPassthroughSupported");
            result.publicKeyStorageLocationsSupported = JsonUtil.optBoolean(value, "PublicKeyStorageLocationsSupported");
            result.moduleCodeAuthenticationSupported = JsonUtil.optBoolean(value, "ModuleCodeAuthenticationSupported");
            result.accessCodeSupported = JsonUtil.optBoolean(value, "AccessCodeSupported");
            result.secondaryOpenSupported = JsonUtil.optBoolean(value, "SecondaryOpenSupported");
            result.timedAccessSupported = JsonUtil.optBoolean(value, "TimedAccessSupported");
            result.numberOfTimedAccessSlots = JsonUtil.optInt(value, "NumberOfTimedAccessSlots");
            result.flashFlagLocation = JsonUtil.optInt(value, "FlashFlagLocation");
            // Coded values arrive as description text; any text the parser does not recognise,
            // including the "Unknown ..." strings the name helpers write, becomes 0.
            result.firmwareImageType = DeviceCapabilities.parseFirmwareImageType(JsonUtil.optString(value, "FirmwareImageTypeSupported"));
            result.hostVersioningSupported = JsonUtil.optBoolean(value, "HostVersioningSupported");
            result.accessLogFormat = DeviceCapabilities.parseAccessLogFormat(JsonUtil.optString(value, "AccessLogFormat"));
            result.timezoneMemorySize = JsonUtil.optInt(value, "TimezoneMemorySize");
            result.advertisingRateUnits = DeviceCapabilities.parseAdvertisingRateUnits(JsonUtil.optString(value, "AdvertisingRateUnits"));
            result.burstAdvertisingRateSupported = JsonUtil.optBoolean(value, "BurstAdvertisingRateSupported");
            result.lowPowerAdvertisingRateSupported = JsonUtil.optBoolean(value, "LowPowerAdvertisingRateSupported");
            result.iBeaconSupported = JsonUtil.optBoolean(value, "IBeaconSupported");
            result.tetheringSupported = JsonUtil.optBoolean(value, "TetheringSupported");
            result.oneWayRmsSupported = JsonUtil.optBoolean(value, "OneWayRmsSupported");
            result.oneWayRmsEncryptionSupported = JsonUtil.optBoolean(value, "OneWayRmsEncryptionSupported");
            result.twoWayOrmsSupported = JsonUtil.optBoolean(value, "TwoWayOrmsSupported");
            result.oplSupported = JsonUtil.optBoolean(value, "OplSupported");
            return result;
        }

        @Override
        JSONObject toJson(Object items) {
            // Casts the argument, so anything but a DeviceCapabilities throws ClassCastException.
            return serialize((DeviceCapabilities) items);
        }

        JSONObject serialize(DeviceCapabilities capabilities) {
            JSONObject result = new JSONObject();
            // Written as hex with width 4, the form fromJson parses back in radix 16; 17233 is
            // 0x4351.
            JsonUtil.put(result, "ProductCode", DataConverter.intToPaddedHex(capabilities.productCode, 4));
            JsonUtil.put(result, "Configuration", capabilities.configuration);
            JsonUtil.put(result, "Description", capabilities.description);
            JsonUtil.put(result, "WWORMaxMessageSize", capabilities.wworMaxMessageSize);
            JsonUtil.put(result, "FirmwareChunkSize", capabilities.firmwareChunkSize);
            JsonUtil.put(result, "Mode4Supported", capabilities.mode4Supported);
            JsonUtil.put(result, "Mode6Supported", capabilities.mode6Supported);
            JsonUtil.put(result, "Mode7Supported", capabilities.mode7Supported);
            JsonUtil.put(result, "Mode8Supported", capabilities.mode8Supported);
            JsonUtil.put(result, "RemoteMcsSupported", capabilities.remoteMcsSupported);
            JsonUtil.put(result, "HostCommissioningSupported", capabilities.hostCommissioningSupported);
            JsonUtil.put(result, "HostPassthroughSupported", capabilities.hostPassthroughSupported);
            JsonUtil.put(result, "PublicKeyStorageLocationsSupported", capabilities.publicKeyStorageLocationsSupported);
            JsonUtil.put(result, "ModuleCodeAuthenticationSupported", capabilities.moduleCodeAuthenticationSupported);
            JsonUtil.put(result, "AccessCodeSupported", capabilities.accessCodeSupported);
            JsonUtil.put(result, "SecondaryOpenSupported", capabilities.secondaryOpenSupported);
            JsonUtil.put(result, "TimedAccessSupported", capabilities.timedAccessSupported);
            JsonUtil.put(result, "NumberOfTimedAccessSlots", capabilities.numberOfTimedAccessSlots);
            JsonUtil.put(result, "FlashFlagLocation", capabilities.flashFlagLocation);
            // Out-of-range codes are written as "Unknown ..." text that reads back as 0;
            // accessLogFormat 5, for example, is written as text ending in "- 5" and returns as 0,
            // Indexed List.
            JsonUtil.put(result, "FirmwareImageTypeSupported", DeviceCapabilities.firmwareImageTypeName(capabilities.firmwareImageType));
            JsonUtil.put(result, "HostVersioningSupported", capabilities.hostVersioningSupported);
            JsonUtil.put(result, "AccessLogFormat", DeviceCapabilities.accessLogFormatName(capabilities.accessLogFormat));
            JsonUtil.put(result, "TimezoneMemorySize", capabilities.timezoneMemorySize);
            JsonUtil.put(result, "AdvertisingRateUnits", DeviceCapabilities.advertisingRateUnitsName(capabilities.advertisingRateUnits));
            JsonUtil.put(result, "BurstAdvertisingRateSupported", capabilities.burstAdvertisingRateSupported);
            JsonUtil.put(result, "LowPowerAdvertisingRateSupported", capabilities.lowPowerAdvertisingRateSupported);
            JsonUtil.put(result, "IBeaconSupported", capabilities.iBeaconSupported);
            JsonUtil.put(result, "TetheringSupported", capabilities.tetheringSupported);
            JsonUtil.put(result, "OneWayRmsSupported", capabilities.oneWayRmsSupported);
            JsonUtil.put(result, "OneWayRmsEncryptionSupported", capabilities.oneWayRmsEncryptionSupported);
            JsonUtil.put(result, "TwoWayOrmsSupported", capabilities.twoWayOrmsSupported);
            JsonUtil.put(result, "OplSupported", capabilities.oplSupported);
            return result;
        }
    };
    /**
     * These initialisers are the fallback profile: createDefault and fromJson both start from
     * them, with the DirectKey 2.5 description and productCode 0.
     */
    boolean accessCodeSupported = false;
    /**
     * 0 means Indexed List and 1 Linked List, as accessLogFormatName maps them.
     */
    int accessLogFormat = 0;
    /**
     * 0 is 32 millisecond units, 1 is 625 microsecond units, 2 is 32 milliseconds with a 20
     * minimum.
     */
    int advertisingRateUnits = 0;
    boolean burstAdvertisingRateSupported = false;
    int configuration = 0;
    String description = DirectKey2_5Description;
    /**
     * Set by every builder, but never serialized and not compared by equals or hashCode.
     */
    boolean extraFlag = true;
    /**
     * Serialized, but left out of equals and hashCode, so two instances differing only here
     * compare equal.
     */
    int firmwareChunkSize = 256;
    /**
     * 0 is S-Record and 1 is Binary.
     */
    int firmwareImageType = 0;
    long flashFlagLocation = 151;
    boolean hostCommissioningSupported = false;
    boolean hostPassthroughSupported = true;
    boolean hostVersioningSupported = false;
    boolean iBeaconSupported = true;
    boolean lowPowerAdvertisingRateSupported = false;
    boolean mode4Supported = true;
    boolean mode6Supported = true;
    boolean mode7Supported = false;
    boolean mode8Supported = false;
    boolean moduleCodeAuthenticationSupported = false;
    int numberOfTimedAccessSlots = 4;
    boolean oneWayRmsEncryptionSupported = true;
    boolean oneWayRmsSupported = true;
    boolean oplSupported = false;
    int productCode = 0;
    boolean publicKeyStorageLocationsSupported = false;
    boolean remoteMcsSupported = false;
    boolean secondaryOpenSupported = false;
    boolean tetheringSupported = false;
    boolean timedAccessSupported = false;
    int timezoneMemorySize = 1;
    boolean twoWayOrmsSupported = false;
    int wworMaxMessageSize = 256;

    /**
     * Only the exact Linked List text gives 1; Indexed List and every other string give 0. A null
     * description throws NullPointerException, since equals is called on it.
     */
    static int parseAccessLogFormat(String description) {
        if (!description.equals(accessLogFormatLinkedDescription)) {
            return 0;
        }
        return 1;
    }

    /**
     * Returns a new instance on each call, so callers can change the result without affecting any
     * other profile.
     */
    static DeviceCapabilities createDefault() {
        return new DeviceCapabilities();
    }

    /**
     * Dispatches on product code: 17221 goes to SFFL, 17232 to Invoy, 17233 to DirectKey 3.0 and
     * 17248 to Soft Broker; any other code leaves result null.
     */
    static DeviceCapabilities fromCodeAndVariant(int productCode, int productVariant) {
        DeviceCapabilities result = null;
        if (productCode != 17221) {
            if (productCode != 17232) {
                if (productCode != 17233) {
                    if (productCode == 17248) {
                        result = createSoftBrokerCapabilities(productVariant);
                    }
                } else {
                    result = createDirectKey3Capabilities(productVariant);
                }
            } else {
                result = createInvoyCapabilities(productVariant);
            }
        } else {
            result = createSfflRelease2Capabilities(productVariant);
        }
        // A null from any path falls back to the defaults; for example (17221, 1) fails the SFFL
        // variant check and yields the DirectKey 2.5 profile with productCode 0, not 17221.
        if (result == null) {
            return createDefault();
        }
        return result;
    }

    /**
     * The frame's major field serves as the product code and minor as the variant.
     */
    static DeviceCapabilities fromMessage(AdvertisementFrame message) {
        return fromCodeAndVariant(message.major, message.minor);
    }

    /**
     * Inverse of parseAccessLogFormat for 0 and 1; other values get a diagnostic string that
     * parses back to 0, not to the original value.
     */
    static String accessLogFormatName(int value) {
        if (value == 0) {
            return accessLogFormatIndexedDescription;
        }
        if (value != 1) {
            return String.format(Locale.US, "Unknown AccesLogFormat - %d", new Object[]{Integer.valueOf(value)});
        }
        return accessLogFormatLinkedDescription;
    }

    /**
     * Matches are exact: the 20-minimum text gives 2, the 625 microsecond text gives 1, and
     * everything else, the plain 32 millisecond text included, gives 0.
     */
    static int parseAdvertisingRateUnits(String description) {
        if (!description.equals(advertisingRateUnitsMS32MIN20Description)) {
            if (!description.equals(advertisingRateUnitsUSec625Description)) {
                return 0;
            }
            return 1;
        }
        return 2;
    }

    /**
     * Inverse of parseAdvertisingRateUnits for 0 to 2; any other value gets a diagnostic string
     * that parses back to 0.
     */
    static String advertisingRateUnitsName(int value) {
        if (value == 0) {
            return advertisingRateUnitsMS32Description;
        }
        if (value == 1) {
            return advertisingRateUnitsUSec625Description;
        }
        if (value != 2) {
            return String.format(Locale.US, "Unknown Advertising Units - %d", new Object[]{Integer.valueOf(value)});
        }
        return advertisingRateUnitsMS32MIN20Description;
    }

    /**
     * Only the exact Binary text gives 1; S-Record and all unrecognised text give 0, so this
     * inverts firmwareImageTypeName for 0 and 1 only.
     */
    static int parseFirmwareImageType(String description) {
        if (!description.equals(firmwareImageTypeBinaryDescription)) {
            return 0;
        }
        return 1;
    }

    /**
     * Like the other three builders, this sets every field explicitly, so changing the field
     * initialisers does not alter the profile; configuration records whatever variant was passed,
     * known or not.
     */
    static DeviceCapabilities createDirectKey3Capabilities(int productVariant) {
        DeviceCapabilities capabilities = new DeviceCapabilities();
        capabilities.productCode = 17233;
        capabilities.configuration = productVariant;
        capabilities.description = "DirectKey 3.0 Capabilities";
        capabilities.wworMaxMessageSize = 512;
        capabilities.firmwareChunkSize = 256;
        capabilities.mode4Supported = false;
        capabilities.mode6Supported = true;
        capabilities.mode7Supported = true;
        capabilities.mode8Supported = false;
        capabilities.remoteMcsSupported = false;
        capabilities.hostCommissioningSupported = false;
        capabilities.hostPassthroughSupported = true;
        capabilities.publicKeyStorageLocationsSupported = false;
        capabilities.moduleCodeAuthenticationSupported = false;
        capabilities.accessCodeSupported = false;
        capabilities.secondaryOpenSupported = false;
        capabilities.timedAccessSupported = false;
        capabilities.numberOfTimedAccessSlots = 4;
        capabilities.flashFlagLocation = 151;
        capabilities.firmwareImageType = 1;
        capabilities.hostVersioningSupported = true;
        capabilities.accessLogFormat = 0;
        capabilities.timezoneMemorySize = 1;
        capabilities.advertisingRateUnits = 2;
        capabilities.burstAdvertisingRateSupported = false;
        capabilities.lowPowerAdvertisingRateSupported = false;
        capabilities.iBeaconSupported = true;
        capabilities.tetheringSupported = false;
        capabilities.oneWayRmsSupported = true;
        capabilities.oneWayRmsEncryptionSupported = true;
        capabilities.twoWayOrmsSupported = false;
        capabilities.oplSupported = false;
        capabilities.extraFlag = true;
        // Variant 2 is the only one that differs, adding tethering to the base profile.
        if (productVariant == 2) {
            capabilities.tetheringSupported = true;
        }
        return capabilities;
    }

    /**
     * Inverse of parseFirmwareImageType for 0 and 1; other values produce a diagnostic string that
     * parses back to 0.
     */
    static String firmwareImageTypeName(int value) {
        if (value == 0) {
            return firmwareImageTypeSRecordDescription;
        }
        if (value != 1) {
            return String.format(Locale.US, "Unknown Firmware Image Type - %d", new Object[]{Integer.valueOf(value)});
        }
        return firmwareImageTypeBinaryDescription;
    }

    /**
     * Any variant is accepted and lands only in configuration; this is the one builder using flash
     * flag location 155, the linked access log, 625 microsecond advertising units and a timezone
     * memory size of 2, and the one setting extraFlag false.
     */
    static DeviceCapabilities createInvoyCapabilities(int productVariant) {
        DeviceCapabilities capabilities = new DeviceCapabilities();
        capabilities.productCode = 17232;
        capabilities.configuration = productVariant;
        capabilities.description = InvoyMain2_0Description;
        capabilities.wworMaxMessageSize = 512;
        capabilities.firmwareChunkSize = 256;
        capabilities.mode4Supported = false;
        capabilities.mode6Supported = false;
        capabilities.mode7Supported = false;
        capabilities.mode8Supported = true;
        capabilities.remoteMcsSupported = true;
        capabilities.hostCommissioningSupported = false;
        capabilities.hostPassthroughSupported = false;
        capabilities.publicKeyStorageLocationsSupported = true;
        capabilities.moduleCodeAuthenticationSupported = true;
        capabilities.accessCodeSupported = true;
        capabilities.secondaryOpenSupported = true;
        capabilities.timedAccessSupported = true;
        capabilities.numberOfTimedAccessSlots = 4;
        capabilities.flashFlagLocation = 155;
        capabilities.firmwareImageType = 1;
        capabilities.hostVersioningSupported = false;
        capabilities.accessLogFormat = 1;
        capabilities.timezoneMemorySize = 2;
        capabilities.advertisingRateUnits = 1;
        capabilities.burstAdvertisingRateSupported = true;
        capabilities.lowPowerAdvertisingRateSupported = true;
        capabilities.iBeaconSupported = false;
        capabilities.tetheringSupported = false;
        capabilities.oneWayRmsSupported = false;
        capabilities.oneWayRmsEncryptionSupported = false;
        capabilities.twoWayOrmsSupported = false;
        capabilities.oplSupported = false;
        capabilities.extraFlag = false;
        return capabilities;
    }

    static DeviceCapabilities createSfflRelease2Capabilities(int productVariant) {
        // Only variant 2 has an SFFL profile; returning null makes fromCodeAndVariant fall back to
        // the defaults.
        if (productVariant != 2) {
            return null;
        }
        DeviceCapabilities capabilities = new DeviceCapabilities();
        capabilities.productCode = 17221;
        capabilities.configuration = productVariant;
        capabilities.description = SfflRelease2Description;
        capabilities.wworMaxMessageSize = 256;
        capabilities.firmwareChunkSize = 256;
        capabilities.mode4Supported = false;
        capabilities.mode6Supported = true;
        capabilities.mode7Supported = false;
        capabilities.mode8Supported = false;
        capabilities.remoteMcsSupported = false;
        capabilities.hostCommissioningSupported = false;
        capabilities.hostPassthroughSupported = true;
        capabilities.publicKeyStorageLocationsSupported = false;
        capabilities.moduleCodeAuthenticationSupported = false;
        capabilities.accessCodeSupported = false;
        capabilities.secondaryOpenSupported = false;
        capabilities.timedAccessSupported = false;
        capabilities.numberOfTimedAccessSlots = 4;
        capabilities.flashFlagLocation = 151;
        capabilities.firmwareImageType = 1;
        capabilities.hostVersioningSupported = true;
        capabilities.accessLogFormat = 0;
        capabilities.timezoneMemorySize = 1;
        capabilities.advertisingRateUnits = 2;
        capabilities.burstAdvertisingRateSupported = false;
        capabilities.lowPowerAdvertisingRateSupported = false;
        capabilities.iBeaconSupported = false;
        capabilities.tetheringSupported = false;
        capabilities.oneWayRmsSupported = true;
        capabilities.oneWayRmsEncryptionSupported = true;
        capabilities.twoWayOrmsSupported = true;
        capabilities.oplSupported = true;
        capabilities.extraFlag = true;
        return capabilities;
    }

    /**
     * Soft Broker is the only builder enabling host commissioning; variant 2 also turns on mode 7
     * and tethering.
     */
    static DeviceCapabilities createSoftBrokerCapabilities(int productVariant) {
        DeviceCapabilities capabilities = new DeviceCapabilities();
        capabilities.productCode = 17248;
        capabilities.configuration = productVariant;
        capabilities.description = SoftBrokerEnterprise2_5Description;
        capabilities.wworMaxMessageSize = 256;
        capabilities.firmwareChunkSize = 256;
        capabilities.mode4Supported = false;
        capabilities.mode6Supported = true;
        capabilities.mode7Supported = false;
        capabilities.mode8Supported = false;
        capabilities.remoteMcsSupported = false;
        capabilities.hostCommissioningSupported = true;
        capabilities.hostPassthroughSupported = true;
        capabilities.publicKeyStorageLocationsSupported = false;
        capabilities.moduleCodeAuthenticationSupported = false;
        capabilities.accessCodeSupported = false;
        capabilities.secondaryOpenSupported = false;
        capabilities.timedAccessSupported = false;
        capabilities.numberOfTimedAccessSlots = 4;
        capabilities.flashFlagLocation = 151;
        capabilities.firmwareImageType = 1;
        capabilities.hostVersioningSupported = true;
        capabilities.accessLogFormat = 0;
        capabilities.timezoneMemorySize = 1;
        capabilities.advertisingRateUnits = 2;
        capabilities.burstAdvertisingRateSupported = false;
        capabilities.lowPowerAdvertisingRateSupported = false;
        capabilities.iBeaconSupported = true;
        capabilities.tetheringSupported = false;
        capabilities.oneWayRmsSupported = true;
        capabilities.oneWayRmsEncryptionSupported = true;
        capabilities.twoWayOrmsSupported = false;
        capabilities.oplSupported = false;
        capabilities.extraFlag = true;
        if (productVariant == 2) {
            capabilities.mode7Supported = true;
            capabilities.tetheringSupported = true;
        }
        return capabilities;
    }

    /**
     * Declares that the parcelled form holds no special objects such as file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Requires exactly the same class, so a subclass instance is never equal; chunk size and
     * extraFlag are ignored, so two DirectKey 3.0 profiles differing only in firmwareChunkSize are
     * equal.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj != null && getClass() == obj.getClass()) {
            DeviceCapabilities that = (DeviceCapabilities) obj;
            return this.productCode == that.productCode && this.configuration == that.configuration && this.wworMaxMessageSize == that.wworMaxMessageSize && this.mode4Supported == that.mode4Supported && this.mode6Supported == that.mode6Supported && this.mode7Supported == that.mode7Supported && this.mode8Supported == that.mode8Supported && this.remoteMcsSupported == that.remoteMcsSupported && this.hostCommissioningSupported == that.hostCommissioningSupported && this.hostPassthroughSupported == that.hostPassthroughSupported && this.publicKeyStorageLocationsSupported == that.publicKeyStorageLocationsSupported && this.moduleCodeAuthenticationSupported == that.moduleCodeAuthenticationSupported && this.accessCodeSupported == that.accessCodeSupported && this.secondaryOpenSupported == that.secondaryOpenSupported && this.timedAccessSupported == that.timedAccessSupported && this.numberOfTimedAccessSlots == that.numberOfTimedAccessSlots && this.flashFlagLocation == that.flashFlagLocation && this.firmwareImageType == that.firmwareImageType && this.hostVersioningSupported == that.hostVersioningSupported && this.accessLogFormat == that.accessLogFormat && this.timezoneMemorySize == that.timezoneMemorySize && this.advertisingRateUnits == that.advertisingRateUnits && this.burstAdvertisingRateSupported == that.burstAdvertisingRateSupported && this.lowPowerAdvertisingRateSupported == that.lowPowerAdvertisingRateSupported && this.iBeaconSupported == that.iBeaconSupported && this.tetheringSupported == that.tetheringSupported && this.oneWayRmsSupported == that.oneWayRmsSupported && this.oneWayRmsEncryptionSupported == that.oneWayRmsEncryptionSupported && this.twoWayOrmsSupported == that.twoWayOrmsSupported && this.oplSupported == that.oplSupported && Objects.equals(this.description, that.description);
        }
        return false;
    }

    /**
     * Hashes exactly the fields equals compares, which keeps equal objects hashing alike; a field
     * added to one method needs the same change in the other.
     */
    public int hashCode() {
        return Objects.hash(new Object[]{Integer.valueOf(this.productCode), Integer.valueOf(this.configuration), this.description, Integer.valueOf(this.wworMaxMessageSize), Boolean.valueOf(this.mode4Supported), Boolean.valueOf(this.mode6Supported), Boolean.valueOf(this.mode7Supported), Boolean.valueOf(this.mode8Supported), Boolean.valueOf(this.remoteMcsSupported), Boolean.valueOf(this.hostCommissioningSupported), Boolean.valueOf(this.hostPassthroughSupported), Boolean.valueOf(this.publicKeyStorageLocationsSupported), Boolean.valueOf(this.moduleCodeAuthenticationSupported), Boolean.valueOf(this.accessCodeSupported), Boolean.valueOf(this.secondaryOpenSupported), Boolean.valueOf(this.timedAccessSupported), Integer.valueOf(this.numberOfTimedAccessSlots), Long.valueOf(this.flashFlagLocation), Integer.valueOf(this.firmwareImageType), Boolean.valueOf(this.hostVersioningSupported), Integer.valueOf(this.accessLogFormat), Integer.valueOf(this.timezoneMemorySize), Integer.valueOf(this.advertisingRateUnits), Boolean.valueOf(this.burstAdvertisingRateSupported), Boolean.valueOf(this.lowPowerAdvertisingRateSupported), Boolean.valueOf(this.iBeaconSupported), Boolean.valueOf(this.tetheringSupported), Boolean.valueOf(this.oneWayRmsSupported), Boolean.valueOf(this.oneWayRmsEncryptionSupported), Boolean.valueOf(this.twoWayOrmsSupported), Boolean.valueOf(this.oplSupported)});
    }

    /**
     * Delegates to the shared adapter, whose fromParcel is what CREATOR reads with.
     */
    public void writeToParcel(Parcel dest, int flags) {
        serializer.writeToParcel(this, dest, flags);
    }
}
