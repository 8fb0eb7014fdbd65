/*
 * Holds what the app knows about one nearby access device: identity and permission details copied
 * from its auth cookie, the latest advertisement frame, a smoothed signal strength, and the
 * summary of its last session. updateFromResponse is the main entry point. It replaces the cookie
 * and frame and refreshes the descriptive fields. It then feeds the new RSSI through
 * updateFromSample, which updates the running average and timestamps and finally calls
 * updateProximity to decide whether the device is inside the intent-to-open region.
 * getConnectionState combines the broker session registered for the frame, a cookie comparison and
 * the pending-tracking table into one public state. The object crosses process boundaries as a
 * single JSON string built by toJson and read back by loadFromJson.
 */
package com.brivono.fs.trframework;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Describes an access device. 
 */
public final class AccessDevice implements Parcelable {

    /**
     * Defines a set of possible connection states for an access device.
     */
    @SuppressWarnings("unused")
    public enum ConnectionState {

        /**
         * The device is disconnected.
         */
        Disconnected, 
        
        /**
         * The device is connecting.
         */
        Connecting, 

        /**
         * The device is connected.
         */
        Connected,
        
        /**
         * The device is authenticating.
         */
        Authenticating,
        
        /**
         * The device is authenticated.
         */
        Authenticated, 
        
        /**
         * The device is authenticating with a different auth cookie.
         */
        AuthenticatingOther, 

        /**
         * The device is authenticated with a different auth cookie.
         */
        AuthenticatedOther, 
        
        /**
         * The device is disconnecting.
         */
        Disconnecting,
        
        /**
         * The device is tethered.
         */
        Tethered
        
    }
    
    /** Parcelable implementation. */
    public static final Parcelable.Creator<AccessDevice> CREATOR = new Parcelable.Creator<AccessDevice>() {
        // Rebuilds a device from the single JSON string that writeToParcel wrote, through the
        // private Parcel constructor.
        public AccessDevice createFromParcel(Parcel in) {
            return new AccessDevice(in);
        }

        public AccessDevice[] newArray(int size) {
            return new AccessDevice[size];
        }
    };

    private String serialNumber;
    private String deviceName;
    private String deviceDescription;
    /**
     * RSSI of the last advertisement, or -127 when a response arrived without a frame.
     */
    private Integer lastRssiValue;
    /**
     * Running weighted average maintained by updateFromSample; null until the first sample, or
     * when loaded JSON lacks the key.
     */
    private Integer averageRssiValue;
    private String accessCategory;
    private String accessCategoryDescription;
    private Long accessStartDate;
    private Long accessEndDate;
    private String ownerName;
    private Long firstSeen;
    private Long lastUpdated;
    /**
     * Milliseconds between the scan configuration's lastUpdateTime and the first sample; set once,
     * together with firstSeen.
     */
    private Long lastUpdateDelay;
    private Long permissionId;
    private String permissionName;
    private String permissionDescription;
    private String cardCategoryName;
    private String cardCategoryDescription;
    private String setId;
    private Double latitude;
    private Double longitude;
    private Boolean isNew;
    /**
     * Taken from the frame's sequence only when its time sequence is valid, so otherwise it keeps
     * its previous value.
     */
    long brokerSystemCode;
    /**
     * Whether the smoothed RSSI has stayed at or above the intent threshold long enough, as
     * decided by updateProximity.
     */
    private boolean isWithinIntentRegion;
    /**
     * Edge flags recomputed on every sample: at most one is true, and only for the update in which
     * isWithinIntentRegion changed.
     */
    private boolean didEnterIntentRegion;
    private boolean didExitIntentRegion;
    /**
     * Raw map of extra values; cleared and refilled from the cookie on each response and from JSON
     * on each load, so it never carries entries across either.
     */
    private final HashMap metaData;
    /**
     * Time the average first reached the intent threshold; null whenever the device is below it or
     * the region check is switched off.
     */
    private Long regionEntryTime; // millis UTC
    private boolean hasKdp = false;
    private boolean hasKop = false;
    private boolean isKdp = false;
    private boolean isKop = false;
    private boolean tetheringEnabled = false;
    /**
     * Default used until a cookie or JSON supplies a value; loadFromJson uses 0, not this default,
     * when the key is missing.
     */
    private int tetheringTimeout = 120;

    /**
     * Summary of the last finished session; encodedSummary holds its tethering id as hex, or null.
     */
    SessionRecord summary;
    String encodedSummary;
    private AdvertisementFrame peripheral;
    private TrCookieRecord authCookie;

    /**
     * Starts empty with isNew set to true; the other constructors leave isNew to whatever they
     * copy or load.
     */
    AccessDevice() {
        metaData = new HashMap();
        isNew = true;
    }

    /**
     * Field-by-field copy. The metadata map is a fresh map with the same entries, but peripheral,
     * authCookie and summary are the same object references, so changes made to those records
     * through either device show in both.
     */
    AccessDevice(AccessDevice copyFrom) {
        metaData = new HashMap();

        serialNumber = copyFrom.serialNumber;
        deviceName = copyFrom.deviceName;
        deviceDescription = copyFrom.deviceDescription;
        lastRssiValue = copyFrom.lastRssiValue;
        averageRssiValue = copyFrom.averageRssiValue;
        accessCategory = copyFrom.accessCategory;
        accessCategoryDescription = copyFrom.accessCategoryDescription;
        accessStartDate = copyFrom.accessStartDate;
        accessEndDate = copyFrom.accessEndDate;
        ownerName = copyFrom.ownerName;
        firstSeen = copyFrom.firstSeen;
        lastUpdated = copyFrom.lastUpdated;
        lastUpdateDelay = copyFrom.lastUpdateDelay;
        permissionId = copyFrom.permissionId;
        permissionName = copyFrom.permissionName;
        permissionDescription = copyFrom.permissionDescription;
        cardCategoryName = copyFrom.cardCategoryName;
        cardCategoryDescription = copyFrom.cardCategoryDescription;
        setId = copyFrom.setId;
        isNew = copyFrom.isNew;
        brokerSystemCode = copyFrom.brokerSystemCode;
        isWithinIntentRegion = copyFrom.isWithinIntentRegion;
        didEnterIntentRegion = copyFrom.didEnterIntentRegion;
        didExitIntentRegion = copyFrom.didExitIntentRegion;
        metaData.putAll(copyFrom.metaData);
        latitude = copyFrom.latitude;
        longitude = copyFrom.longitude;

        peripheral = copyFrom.peripheral;
        authCookie = copyFrom.authCookie;
        summary = copyFrom.summary;
        
        regionEntryTime = copyFrom.regionEntryTime;
        hasKdp = copyFrom.hasKdp;
        hasKop = copyFrom.hasKop;
        isKdp = copyFrom.isKdp;
        isKop = copyFrom.isKop;
        tetheringEnabled = copyFrom.tetheringEnabled;
        tetheringTimeout = copyFrom.tetheringTimeout;
        
        encodedSummary = copyFrom.encodedSummary;
    }

    /**
     * Reads the one JSON string written by writeToParcel; if it does not parse, every field stays
     * at its default and only the empty metadata map is set.
     */
    private AccessDevice(Parcel in) {
        metaData = new HashMap();
        JSONObject o = JsonUtil.parseObject( in.readString());
        if( o != null ) {
            loadFromJson( o );
        }
    }

    /**
     * Orders devices by getAverageRssiValue; a null device compares equal to anything.
     */
    public static Comparator rssiComparator(final boolean descending) {
        return new Comparator<AccessDevice>() {
            public int compare(AccessDevice device1, AccessDevice device2) {
                if (device1 == null || device2 == null) {
                    return 0;
                } else {
                    return compareRssi(device1.getAverageRssiValue(), device2.getAverageRssiValue(), descending);
                }
            }
        };
    }
    
    static int compareRssi(Integer int1, Integer int2, boolean descending) {
        return compareIntegers(int1, int2, descending);
    }

    /**
     * Trace: compareIntegers(-80, -60, true) takes the first branch and returns -1, while
     * compareIntegers(-80, -60, false) returns 1; equal values give 0.
     */
    private static int compareIntegers(Integer int1, Integer int2, boolean descending) {
        if (int1< int2) {
            return (descending ? -1 : 1);
        } else if (int1 > int2) {
            return (descending ? 1 : -1);
        } else {
            return 0;
        }
    }

    /**
     * Returns null when the named member does not yield a JSON object, otherwise a device built by
     * fromJson.
     */
    static AccessDevice fromJsonField(JSONObject jsonParent, Object name) {
        AccessDevice device = null;
        JSONObject jo = JsonUtil.getValue(JSONObject.class, jsonParent, name.toString());
        if (jo != null) {
            device = fromJson(jo);
        }
        return device;
    }
    
    /**
     * Thresholds of zero switch the region check off. Otherwise the timer starts on the first call
     * with the average at or above intentToOpenRssi, and the device counts as inside only after
     * more than intentToOpenTime milliseconds; dropping below resets the timer. Example with
     * threshold -70 and time 2000: average -65 at t=0 starts the timer, at t=1500 it is still
     * outside, and at t=2500 it is inside, with didEnterIntentRegion true for that call only.
     */
    private void updateProximity(float intentToOpenRssi, float intentToOpenTime) {
        boolean oldValue = isWithinIntentRegion;
        if (intentToOpenRssi == 0 || intentToOpenTime == 0) {
            regionEntryTime = null; // reset
            isWithinIntentRegion = false;
        } else if (averageRssiValue >= intentToOpenRssi) {
            if (regionEntryTime == null) {
                regionEntryTime = System.currentTimeMillis();
            }
            if (millisSinceRegionEntry() > intentToOpenTime) {
                isWithinIntentRegion = true;
            } else {
                isWithinIntentRegion = false;
            }
        } else {
            regionEntryTime = null; // reset
            isWithinIntentRegion = false;
        }
        didExitIntentRegion = (oldValue && !isWithinIntentRegion);
        didEnterIntentRegion = (!oldValue && isWithinIntentRegion);
    }

    /**
     * Blends the new sample into the running average, stamps the update times, then re-evaluates
     * the intent region. Without a config the weight is 0, so the average simply becomes the
     * sample.
     */
    private void updateFromSample(int sampleRssi, ScanConfig config) {
        // track the average rssi value
        float rssiAverageParam = 0;
        float intentToOpenRssi = 0;
        float intentToOpenTime = 0;
        if (config != null) {
            rssiAverageParam = config.getRssiAverageParam();
            intentToOpenRssi = config.getIntentToOpenRssi();
            intentToOpenTime = config.getIntentToOpenTime();
        }
        int thisRssi = sampleRssi;
        // A reading of 127 is treated as -127, the same value updateFromResponse uses when there
        // is no frame.
        if (thisRssi == 127) {
            thisRssi = -127;
        }
        // The first sample seeds the average with itself, so the average starts at the sample's
        // value.
        int otherRssi = (averageRssiValue != null) ? averageRssiValue : thisRssi;
        float newRssi1;
        float newRssi2;
        // Weight w keeps w of the old average and 1-w of the sample: w=0.75, old -60 and sample
        // -80 give -45 + -20 = -65. A weight outside 0..1 falls back to an even split. The int
        // cast truncates toward zero, so -65.5 becomes -65.
        if (rssiAverageParam >= 0 && rssiAverageParam <= 1.0) {
            newRssi1 = rssiAverageParam * otherRssi;
            newRssi2 = (1.0f - rssiAverageParam) * thisRssi;
        } else {
            newRssi1 = 0.5f * otherRssi;
            newRssi2 = 0.5f * thisRssi;
        }
        averageRssiValue = (int)(newRssi1 + newRssi2);

        // update last updated (millis UTC)
        lastUpdated = System.currentTimeMillis();
        // firstSeen and lastUpdateDelay are set only on the first sample that comes with a config;
        // later samples leave them alone.
        if (firstSeen == null) {
            if (config != null) {
                firstSeen = lastUpdated;
                lastUpdateDelay = lastUpdated - config.lastUpdateTime;
            }
        }

        // Runs last so the region check sees the average just computed.
        updateProximity(intentToOpenRssi, intentToOpenTime);
    }

    /**
     * Compares the cookie bytes of this device with those of the device linked to the session.
     * Arrays.equals treats two nulls as equal, so no session and no cookie counts as the same,
     * while a cookie on only one side counts as different.
     */
    private boolean hasSameAuthCookie(BrokerSession brokerSession) {

        // get the auth cookie from the other session, if any
        byte[] thatAuthCookie = null;
        AccessDevice thatAccessDevice;
        if (brokerSession != null && (thatAccessDevice = brokerSession.getDeviceLink()) != null) {
            TrCookieRecord thatAuthCookieRecord;
            if ((thatAuthCookieRecord = thatAccessDevice.getAuthCookie()) != null) {
                thatAuthCookie = thatAuthCookieRecord.getData();
            }
        }

        // get the auth cookie for this record
        byte[] thisAuthCookie = null;
        if (authCookie != null) {
            thisAuthCookie = authCookie.getData();
        }

        return Arrays.equals(thatAuthCookie, thisAuthCookie);

    }

    /**
     * Returns null for null input; otherwise a new device whose isNew starts true and is then
     * overwritten by the JSON value.
     */
    static AccessDevice fromJson(JSONObject jsonObject) {
        AccessDevice accessDevice = null;
        if( jsonObject != null ) {
            accessDevice = new AccessDevice();
            accessDevice.loadFromJson( jsonObject );
        }
        return accessDevice;
    }

    /**
     * Valid only while regionEntryTime is non-null; updateProximity sets it before calling here.
     */
    private long millisSinceRegionEntry() {
        return System.currentTimeMillis() - regionEntryTime;
    }

    public Long getAccessStartDate() {
        return accessStartDate;
    }

    public Integer getAverageRssiValue() {
        return averageRssiValue;
    }

    /**
     * Gets the battery capacity the peripheral advertised, or null if there is no peripheral.
     */
    public Integer getBatteryCapacity() {
        return (peripheral != null) ? peripheral.getStatus() : null;
    }

    public String getCardCategoryDescription() {
        return Defaults.orEmpty(cardCategoryDescription);
    }

    public String getCardCategoryName() {
        return Defaults.orEmpty(cardCategoryName);
    }

    /**
     * Gets the connection state of the access device.
     */
    public ConnectionState getConnectionState() {
        // With no session registered for the frame, the state starts as Disconnected.
        com.brivono.fs.trframework.ConnectionState connectionState = com.brivono.fs.trframework.ConnectionState.Disconnected;
        BrokerSession brokerSession = MessageHandlerRegistry.getHandler(peripheral);
        if (brokerSession != null) {
            connectionState = brokerSession.sessionState;
        }
        // Checked first: a session that is authenticating or authenticated with a different cookie
        // is reported as one of the Other states, even if tethering is pending.
        if (!hasSameAuthCookie(brokerSession)) {
            if (connectionState == com.brivono.fs.trframework.ConnectionState.Authenticating) {
                return ConnectionState.AuthenticatingOther;
            } else if (connectionState == com.brivono.fs.trframework.ConnectionState.Authenticated) {
                return ConnectionState.AuthenticatedOther;
            }
        }

        // A pending tracking entry overrides every remaining session state, including
        // Disconnected.
        if (PendingTracking.lookup(this) != null) {
            /* device is expected to be tethering */
            return ConnectionState.Tethered;
        }

        // Collapses the session's finer states into the public enum; any state not listed maps to
        // Disconnected.
        switch (connectionState) {
            case Connecting:
            case ServiceDiscovery:
            case CharNotificationSetup:
            case WaitForRestart:
                return ConnectionState.Connecting;

            case Connected:
                return ConnectionState.Connected;

            case Authenticating:
                return ConnectionState.Authenticating;

            case Authenticated:
                return ConnectionState.Authenticated;

            case ClosingConnection:
            case CharNotificationTeardown:
            case Disconnecting:
                return ConnectionState.Disconnecting;

            default:
                return ConnectionState.Disconnected;
        }
    }

    public String getDeviceDescription() {
        return Defaults.orEmpty(deviceDescription);
    }

    public String getDeviceName() {
        return Defaults.orEmpty(deviceName);
    }

    public Integer getLastRssiValue() {
        return lastRssiValue;
    }

    public Long getLastUpdated() {
        return lastUpdated;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public SiteInfo getOwner() {
        // Looks the owner up by name in the shared database on every call; nothing is cached here.
        return TRDatabase.sharedInstance().findOwnerByName(ownerName);
    }

    public String getOwnerName() {
        return Defaults.orEmpty(ownerName);
    }

    public String getPermissionDescription() {
        return Defaults.orEmpty(permissionDescription);
    }

    public Long getPermissionId() {
        return Defaults.orZeroLong(permissionId);
    }

    public String getPermissionName() {
        return Defaults.orEmpty(permissionName);
    }

    /**
     * Gets the serial number for the access device represented as a string.
     * @return The serial number.
     */
    public String getSerialNumber() {
        return Defaults.orEmpty(serialNumber);
    }

    /**
     * Gets the serial number for the access device represented as a long
     * @return The serial number.
     */
    public Long getSerialNumberAsLong() {
        // Long.valueOf throws NumberFormatException when serialNumber is null or not a decimal
        // number.
        return Long.valueOf(serialNumber);
    }

    public String getSetId() { return Defaults.orEmpty(setId); }
    
    /** Gets the tethering timeout. */
    public int getTetheringTimeout() { return tetheringTimeout; }

    /**
     * Gets the number of milliseconds since last update.
     */
    public Long getMillisSinceUpdate() {
        // Null when the device has never been updated; getSecondsSinceUpdate maps that case to 0.
        if (lastUpdated != null) {
            return System.currentTimeMillis() - lastUpdated;
        } else {
            return null;
        }
    }

    /**
     * Writes every persisted field. firstSeen, lastUpdateDelay, regionEntryTime and encodedSummary
     * are not written, so they are lost across a parcel round trip.
     */
    JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        JsonUtil.putValue( jsonObject, "serialNumber", serialNumber );
        JsonUtil.putValue( jsonObject, "deviceName", deviceName );
        JsonUtil.putValue( jsonObject, "deviceDescription", deviceDescription );
        JsonUtil.putValue( jsonObject, "lastRssiValue", lastRssiValue );
        JsonUtil.putValue( jsonObject, "averageRssiValue", averageRssiValue );
        JsonUtil.putValue( jsonObject, "accessCategory", accessCategory );
        JsonUtil.putValue( jsonObject, "accessCategoryDescription", accessCategoryDescription);
        JsonUtil.putValue( jsonObject, "accessStartDate", accessStartDate );
        JsonUtil.putValue( jsonObject, "accessEndDate", accessEndDate );
        JsonUtil.putValue( jsonObject, "ownerName", ownerName );
        JsonUtil.putValue( jsonObject, "lastUpdated", lastUpdated );
        JsonUtil.putValue( jsonObject, "permissionId", permissionId );
        JsonUtil.putValue( jsonObject, "permissionName", permissionName );
        JsonUtil.putValue( jsonObject, "permissionDescription", permissionDescription );
        JsonUtil.putValue( jsonObject, "cardCategoryName", cardCategoryName );
        JsonUtil.putValue( jsonObject, "cardCategoryDescription", cardCategoryDescription );
        JsonUtil.putValue( jsonObject, "setId", setId);
        JsonUtil.putValue( jsonObject, "latitude", latitude );
        JsonUtil.putValue( jsonObject, "longitude", longitude );
        JsonUtil.putValue( jsonObject, "isNew", isNew );
        JsonUtil.putValue( jsonObject, "brokerSystemCode", brokerSystemCode );
        JsonUtil.putValue( jsonObject, "isWithinIntentRegion", isWithinIntentRegion );
        JsonUtil.putValue( jsonObject, "didEnterIntentRegion", didEnterIntentRegion );
        JsonUtil.putValue( jsonObject, "didExitIntentRegion", didExitIntentRegion );
        JsonUtil.putValue( jsonObject, "has_kdp", hasKdp);
        JsonUtil.putValue( jsonObject, "has_kop", hasKop);
        JsonUtil.putValue( jsonObject, "is_kdp", isKdp);
        JsonUtil.putValue( jsonObject, "is_kop", isKop);
        JsonUtil.putValue( jsonObject, "tethering_enabled", tetheringEnabled);
        JsonUtil.putValue( jsonObject, "tethering_timeout", tetheringTimeout);
        
        // The cookie is stored as its protobuf type plus its bytes in hex; loadFromJson rebuilds
        // the record from these two keys.
        if (authCookie != null) {
            JsonUtil.putValue(jsonObject, "protobuf_cookie_type", authCookie.getProtobufType());
            JsonUtil.putValue( jsonObject, "authCookie", DataConverter.bytesToHex( authCookie.getData() ) );
        }
        
        if( peripheral != null ) {
            JsonUtil.putValue( jsonObject, "peripheral", peripheral.toJson() );
        }
        if( summary != null ) {
            JsonUtil.putValue( jsonObject, "summary", summary.toJson() );
        }
        
        if( metaData != null ) {
            JsonUtil.putValue( jsonObject, "metaData", JsonUtil.toJsonObject(metaData));
        }

        return jsonObject;

    }

    /**
     * Gets a value indicating whether the access device has an authentication cookie.
     */
    public boolean hasAuthCookie() {
        return authCookie != null;
    }

    /**
     * Determines whether the last advertisement reports the door open.
     */
    public boolean isDoorOpen() {
        return peripheral != null && peripheral.isDoorOpen();
    }
    
    /**
     * Determines whether the last advertisement reports the door unlocked.
     */
    public boolean isDoorUnlocked() {
        return peripheral != null && peripheral.isDoorUnlocked();
    }
    
    /**
     * Determines whether the last advertisement reports the deadbolt thrown.
     */
    public boolean isDeadbolt() {
        return peripheral != null && peripheral.isDeadbolt();
    }
    
    /**
     * Determines whether the last advertisement reports that the clock needs resetting.
     */
    public boolean isRtcResetRequired() {
        return peripheral != null && peripheral.isRtcResetRequired();
    }

    TrCookieRecord getAuthCookie() {
        return authCookie;
    }

    public boolean isTetheringEnabled() { return tetheringEnabled; }
    
    /**
     * Describes the contents of the object.
     * @return A bitmask indicating the set of special object types marshalled by the Parcelable.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Determines whether tracking is enabled. A value of true indicates that the peripheral's
     * capabilities report tethering support, otherwise false.
     */
    public boolean isTrackingEnabled() {
        if (peripheral == null) {
            return false;
        }
        DeviceCapabilities caps = DeviceCapabilities.fromMessage(peripheral);
        if (caps == null) {
            return false;
        }
        return caps.tetheringSupported;
    }

    /**
     * Determines whether the device supports mode 6.
     */
    public boolean supportsMode6() {
        if (peripheral == null) {
            return false;
        }
        
        return peripheral.isSixCompatible();
    }
    
    /**
     * Determines whether the device supports mode 7.
     */
    public boolean supportsMode7() {
        if (peripheral == null) {
            return false;
        }
        return peripheral.isSixAndSevenMode();
    }

    /**
     * Determines whether the device supports mode 8.
     */
    public boolean supportsMode8() {
        if (peripheral == null) {
            return false;
        }
        return peripheral.isEightMode();
    }
    
    /**
     * Refreshes only the live values (region flag, RSSI pair, update time, encoded summary) from a
     * newer snapshot, and keeps this device's identity, cookie and frame.
     */
    void updateFrom(AccessDevice newAccessDevice) {
        this.isWithinIntentRegion = newAccessDevice.isWithinIntentRegion;
        this.averageRssiValue = newAccessDevice.averageRssiValue;
        this.lastRssiValue = newAccessDevice.lastRssiValue;
        this.lastUpdated = newAccessDevice.lastUpdated;
        this.encodedSummary = newAccessDevice.encodedSummary;
    }

    /**
     * Replaces the cookie, frame and metadata from a fresh response, copies identity and
     * permission fields from the cookie, then runs the sample update with the new RSSI. A null
     * cookie keeps the previous descriptive fields but clears the stored cookie and the metadata.
     */
    void updateFromResponse(AdvertisementFrame peripheral, TrCookieRecord trCookie, ScanConfig scanConfig) {
        setAuthCookie(trCookie);
        this.peripheral = peripheral;
        this.metaData.clear();

        this.lastRssiValue = -127;
        if (peripheral != null) {
            this.lastRssiValue = peripheral.getRssi();
        }

        if (trCookie != null) {
            String sn = String.valueOf(trCookie.getSerialNumber());
            this.serialNumber = sn;
            this.deviceName = trCookie.getDeviceName();
            this.deviceDescription = trCookie.getDeviceDesc();
            this.accessCategory = trCookie.getAccessCategory();
            this.accessCategoryDescription = trCookie.getAccessCategoryDesc();
            this.ownerName = trCookie.getOwnerName();
            this.permissionId = trCookie.getPermissionId();
            this.permissionName = trCookie.getPermissionName();
            this.permissionDescription = trCookie.getPermissionDesc();
            this.accessStartDate = trCookie.getAccessStart();
            this.accessEndDate = trCookie.getAccessEnd();
            this.cardCategoryName = trCookie.getCardCategoryName();
            this.cardCategoryDescription = trCookie.getCardCategoryDesc();
            this.setId = trCookie.getSetId();
            this.latitude = trCookie.getLatitude();
            this.longitude = trCookie.getLongitude();
            this.metaData.putAll(trCookie.getMetaData());
            this.tetheringEnabled = trCookie.isTetheringEnabled();
            this.tetheringTimeout = trCookie.getTetheringTimeout();

            // A missing cookie type becomes -1, which matches no case. Type 51 marks the device as
            // kop and 52 as kdp. This method only ever sets these flags to true and never back to
            // false, so they persist from earlier responses.
            int cookieDataType = (trCookie.getType() != null) ? trCookie.getType() : -1;
            switch (cookieDataType) {
                case 51:
                    this.isKop = true;
                    break;

                case 52:
                    this.isKdp = true;
                    break;
            }

            // For protobuf cookie type 5 the auth type also applies: 53 marks kdp and 54 marks
            // kop, on top of whatever the check above set.
            Integer cookieType = trCookie.getProtobufType();
            if (cookieType != null && cookieType == 5) {
                Integer authType = trCookie.getProtobufAuthType();
                if (authType != null) {
                    switch (authType) {
                        case 53:
                            this.isKdp = true;
                            break;

                        case 54:
                            this.isKop = true;
                            break;
                    }
                }
            }

            // A kop cookie with serial 0 drops the serial so that the fallback below can supply
            // one.
            if (this.isKop && "0".equalsIgnoreCase(sn)) {
                this.serialNumber = null;
            }
        }

        // When no usable serial came from the cookie, the frame's timestamp becomes the serial.
        if (peripheral != null && HexFormatter.isEmptyString(this.serialNumber)) {
            this.serialNumber = String.valueOf(peripheral.getTimestamp());
        }

        if (peripheral != null && peripheral.isTimeSequenceValid()) {
            this.brokerSystemCode = peripheral.getSequence();
        }

        // Must follow the lastRssiValue assignment so that the average takes in this response's
        // RSSI.
        updateFromSample(lastRssiValue, scanConfig);
    }
    
    void setHasKdp(boolean newValue) {
        hasKdp = newValue;
    }
    
    /**
     * A null average becomes Integer.MIN_VALUE, so a device without readings compares below any
     * measured one.
     */
    int getRssiOrMinValue() {
        Integer rssi = getAverageRssiValue();
        if (rssi != null) {
            return rssi.intValue();
        }
        return Integer.MIN_VALUE;
    }
    
    void setHasKop(boolean newValue) {
        hasKop = newValue;
    }
    
    /**
     * A device that was never updated maps to 0.
     */
    long getLastUpdatedMillis() {
        Long l = getLastUpdated();
        if (l != null) {
            return l.longValue();
        }
        return 0;
    }
    
    AdvertisementFrame getPeripheral() { return peripheral; }

    /**
     * summaryRecord must not be null because its tethering id is dereferenced. encodedSummary is
     * cleared first so that a summary without a tethering id does not keep an older hex value.
     */
    void setSummary(SessionRecord summaryRecord) {
        summary = summaryRecord;
        lastUpdated = System.currentTimeMillis();
        encodedSummary = null;
        if (summaryRecord.tetheringId != null) {
            encodedSummary = DataConverter.bytesToHex(summaryRecord.tetheringId);
        }
    }
    
    void setAuthCookie(TrCookieRecord record) { authCookie = record; }
    
    /**
     * Example: 2500 ms gives 2.5f. A device that was never updated also gives 0.
     */
    float getSecondsSinceUpdate() {
        Long millis = getMillisSinceUpdate();
        if (millis != null) {
            return millis.longValue()/1000f;
        }
        return 0;
    }
    
    /**
     * Overwrites each persisted field from JSON. peripheral and summary are reset to null first,
     * so missing keys clear them. authCookie is replaced only when its key decodes to bytes, and
     * otherwise keeps its old value.
     */
    void loadFromJson(JSONObject jsonObject) {
        serialNumber = JsonUtil.getString( jsonObject, "serialNumber" );
        deviceName = JsonUtil.getString( jsonObject, "deviceName" );
        deviceDescription = JsonUtil.getString( jsonObject, "deviceDescription" );
        lastRssiValue = JsonUtil.getInteger( jsonObject, "lastRssiValue" );
        averageRssiValue = JsonUtil.getInteger( jsonObject, "averageRssiValue" );
        accessCategory = JsonUtil.getString( jsonObject,  "accessCategory" );
        accessCategoryDescription = JsonUtil.getString(jsonObject, "accessCategoryDescription");
        accessStartDate = JsonUtil.getLong( jsonObject,  "accessStartDate" );
        accessEndDate = JsonUtil.getLong( jsonObject,  "accessEndDate" );
        ownerName = JsonUtil.getString( jsonObject, "ownerName" );
        lastUpdated = JsonUtil.getLong( jsonObject, "lastUpdated" );
        permissionId = JsonUtil.getLong( jsonObject, "permissionId" );
        permissionName = JsonUtil.getString( jsonObject, "permissionName" );
        permissionDescription = JsonUtil.getString( jsonObject, "permissionDescription" );
        cardCategoryName = JsonUtil.getString( jsonObject, "cardCategoryName" );
        cardCategoryDescription = JsonUtil.getString( jsonObject, "cardCategoryDescription" );
        setId = JsonUtil.getString(jsonObject, "setId");
        latitude = JsonUtil.getDouble( jsonObject, "latitude", null );
        longitude = JsonUtil.getDouble( jsonObject, "longitude", null );
        isNew = JsonUtil.getBoolean( jsonObject, "isNew" );
        brokerSystemCode = JsonUtil.getLong( jsonObject, "brokerSystemCode" );
        isWithinIntentRegion = JsonUtil.getBoolean( jsonObject, "isWithinIntentRegion" );
        didEnterIntentRegion = JsonUtil.getBoolean( jsonObject, "didEnterIntentRegion" );
        didExitIntentRegion = JsonUtil.getBoolean( jsonObject, "didExitIntentRegion" );
        hasKdp = JsonUtil.getBoolean(jsonObject, "has_kdp");
        hasKop = JsonUtil.getBoolean(jsonObject, "has_kop");
        isKdp = JsonUtil.getBoolean(jsonObject, "is_kdp");
        isKop = JsonUtil.getBoolean(jsonObject, "is_kop");
        tetheringEnabled = JsonUtil.getBoolean(jsonObject, "tethering_enabled");
        // A missing key gives 0 here, not the field default of 120.
        tetheringTimeout = JsonUtil.getIntOrDefault(jsonObject, "tethering_timeout", 0);

        byte[] b = DataConverter.hexToBytes( JsonUtil.getString( jsonObject, "authCookie") );
        if( b != null ) {
            authCookie = new TrCookieRecord();
            // -1 means no type was stored, in which case the type setter is skipped.
            int cookieType = JsonUtil.getIntOrDefault(jsonObject, "protobuf_cookie_type", -1);
            if (cookieType != -1) {
                authCookie.setProtobufType(cookieType);
            }
            authCookie.applyData( b );
        }
        peripheral = null;
        JSONObject o = JsonUtil.getValue(JSONObject.class, jsonObject, "peripheral");
        if( o != null ) {
            peripheral = new AdvertisementFrame();
            peripheral.fromJson( o );
        }
        summary = null;
        o = JsonUtil.getValue(JSONObject.class, jsonObject, "summary");
        if( o != null ) {
            summary = new SessionRecord();
            summary.fromJson(o);
        }

        // The map is cleared before refilling so that entries absent from the JSON do not survive.
        HashMap meta = JsonUtil.toMap(JsonUtil.getRawValue(jsonObject, "metaData"));
        metaData.clear();
        if( meta != null ) {
            metaData.putAll(meta);
        }
    }

    @Override
    public String toString() {
        // Any formatting failure falls back to Object.toString, so a formatting error is not
        // thrown from here.
        try {
            return String.format(Locale.US, "SerialNumber: %s, Name: %s, Desc: %s, AccessCategory: %s, AccessCategoryDesc: %s, Owner: %s, PermissionId: %d, PermissionName: %s, PermissionDesc: %s, CardCategoryName: %s, CardCategoryDescription: %s, SupportsMode6: %s, SupportsMode7: %s, SupportsMode8: %s",
                this.serialNumber, this.deviceName, this.deviceDescription, this.accessCategory, this.accessCategoryDescription, this.ownerName, this.permissionId, this.permissionName, this.permissionDescription, this.cardCategoryName, this.cardCategoryDescription,
                supportsMode6(), supportsMode7(), supportsMode8());
        }
        catch (Exception e) {
            return super.toString();
        }
    }

    /**
     * True when a session with this device has ended and left its summary here.
     */
    boolean hasTrackingHistory() {
        return summary != null;
    }

    /**
     * True when the last session ended by handing the open over to tethering (exit code 39676).
     */
    boolean isLastTrackingTethered() {
        return summary != null && summary.exitCode == 39676;
    }

    /**
     * Stamps lastUpdated without touching the RSSI or region state.
     */
    void markUpdated() {
        lastUpdated = System.currentTimeMillis();
    }

    public String getAccessCategory() {
        return Defaults.orEmpty(accessCategory);
    }

    public String getAccessCategoryDescriptionText() {
        return Defaults.orEmpty(accessCategoryDescription);
    }

    public Long getAccessEndDate() {
        return accessEndDate;
    }
    
    /**
     * Writes the whole device as one JSON string. The Parcel constructor reads exactly one string
     * back, so any extra write here must be mirrored there.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        JSONObject o = toJson();
        String json = o.toString();
        parcel.writeString( json );
    }
}
