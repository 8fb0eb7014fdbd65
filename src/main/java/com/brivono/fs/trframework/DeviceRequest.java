/*
 * Carries one request to operate on a scanned access device: the device, an optional
 * authentication code with the credential derived from it, and connection preferences whose
 * starting values come from SettingsStore. A request crosses process boundaries as JSON.
 * writeToParcel and CREATOR both go through the shared adapter. The adapter's toJson calls toJson
 * here, and its fromJson builds an empty request with the no-argument constructor and then calls
 * readJson. validate runs its checks in a fixed order and returns the first error found, or the
 * result of the authentication code's own validate when every earlier check passes.
 */
package com.brivono.fs.trframework;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

import org.json.JSONObject;

public class DeviceRequest implements Parcelable {

    AccessDevice device;
    AuthCode authentication;
    Double bleBusyTimeout;

    EncryptionMode desiredConnectionMode;
    Integer desiredMtuSize;
    protected boolean shouldDoBackReads;
    protected boolean shouldReadConfig;

    boolean useTethering;
    /**
     * Each new request gets a random id; readJson replaces it with the JSON value, or with null
     * when the key is absent.
     */
    String correlationId = DataConverter.randomUuid();
    boolean pauseDiscovery;
    String intentType;
    /**
     * Key material made from authentication; null without one.
     */
    AccessCredential credential;

    public boolean getPauseDiscovery() {
        return pauseDiscovery;
    }

    /**
     * Leaves authentication and credential null; validate rejects such a request until a code is
     * supplied.
     */
    DeviceRequest(AccessDevice d) {
        pauseDiscovery = true;
        intentType = null;
        device = d;
        initDefaults();
    }

    /**
     * Reads the current settings once at construction, so later settings changes do not affect an
     * existing request.
     */
    private void initDefaults() {
        shouldDoBackReads = false;
        shouldReadConfig = false;
        desiredMtuSize = SettingsStore.getDesiredMtuSize();
        desiredConnectionMode = SettingsStore.getConnectionMode();
        bleBusyTimeout = SettingsStore.getBleBusyTimeout();
    }

    public AuthCode getAuthentication() {
        return authentication;
    }

    /**
     * Runs the device constructor first, then derives the credential only when a code is given.
     */
    DeviceRequest(AccessDevice d, AuthCode authCode) {
        this(d);
        authentication = authCode;
        credential = authCode != null ? new AccessCredential(authCode) : null;
    }

    /**
     * Leaves device null; the adapter uses this before readJson fills the fields.
     */
    DeviceRequest() {
        pauseDiscovery = true;
        intentType = null;
        initDefaults();
    }

    /**
     * Missing keys do not fall back to the SettingsStore values set by initDefaults:
     * desiredMtuSize and bleBusyTimeout become null, the two read flags and useTethering become
     * false, and pauseDiscovery becomes true. The credential is rebuilt only when an
     * authentication object is present.
     */
    protected void readJson(JSONObject o) {
        device = AccessDevice.fromJsonField(o, "device");
        JSONObject authJson = JsonUtil.getOfType(JSONObject.class, o, "authentication");
        if (authJson != null) {
            authentication = (AuthCode) AuthCode.codec.fromJson(authJson);
            credential = new AccessCredential(authentication);
        }
        desiredMtuSize = JsonUtil.optInteger(o, "desiredMtuSize", null);
        desiredConnectionMode = EncryptionMode.fromCode(JsonUtil.optInteger(o, "desiredConnectionMode", null));
        shouldReadConfig = JsonUtil.optBoolean(o, "shouldReadConfig", false);
        shouldDoBackReads = JsonUtil.optBoolean(o, "shouldDoBackReads", false);
        correlationId = JsonUtil.optString(o, "correlationId", null);
        useTethering = JsonUtil.optBoolean(o, "useTethering", false);
        pauseDiscovery = JsonUtil.optBoolean(o, "pauseDiscovery", true);
        intentType = JsonUtil.optString(o, "intentType", null);
        bleBusyTimeout = JsonUtil.optDouble(o, "bleBusyTimeout", null);
    }

    @Override public int describeContents() {
        return 0;
    }

    /**
     * device must be non-null, since its toJson is called unconditionally; authentication and
     * desiredConnectionMode are written only when set, which readJson mirrors by checking for
     * them.
     */
    protected JSONObject toJson() {
        JSONObject o = new JSONObject();
        JsonUtil.put(o, "device", device.toJson());
        AuthCode authentication = getAuthentication();
        if (authentication != null) {
            JsonUtil.put(o, "authentication", AuthCode.codec.toJson(authentication));
        }
        JsonUtil.put(o, "desiredMtuSize", desiredMtuSize);
        if (desiredConnectionMode != null) {
            JsonUtil.put(o, "desiredConnectionMode", desiredConnectionMode.code);
        }
        JsonUtil.put(o, "shouldDoBackReads", shouldDoBackReads);
        JsonUtil.put(o, "shouldReadConfig", shouldReadConfig);
        JsonUtil.put(o, "correlationId", correlationId);
        JsonUtil.put(o, "useTethering", useTethering);
        JsonUtil.put(o, "pauseDiscovery", pauseDiscovery);
        JsonUtil.put(o, "intentType", intentType);
        JsonUtil.put(o, "bleBusyTimeout", bleBusyTimeout);
        return o;
    }

    /**
     * Serializes through the same JSON form that CREATOR reads back.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        adapter.writeToParcel(this, dest, flags);
    }

    // Assumes authentication field is non-null, but does not validate further.
    protected FrameworkError validateAuthentication(AuthCode code) {
        return null;
    }

    /**
     * Needs a non-null authentication, which validate ensures before calling; the access-code
     * check runs first, so a code failing both checks reports accessCode.
     */
    protected FrameworkError validateFilter(DeviceCapabilities filter) {
        if (!filter.accessCodeSupported && authentication.hasAccessCode()) {
            return FrameworkError.invalidParam("accessCode", "Module does not support access code.");
        } else if (!filter.moduleCodeAuthenticationSupported && authentication.isUserPin()) {
            return FrameworkError.invalidParam("authenticationCode", "Module does not support module code authentication.");
        }
        return null;
    }

    /**
     * Check order: authentication present, its own pre-check, a peripheral from scanning, the
     * capability filter, the auth cookie, the intentType length, then the code's validate. An
     * intentType of 15 characters passes and one of 16 fails.
     */
    protected FrameworkError validate() {
        if (authentication == null) {
            return FrameworkError.invalidParam("authentication", "Authentication must not be nil.");
        } else {
            FrameworkError authErr = validateAuthentication(authentication);
            if (authErr != null) return authErr;
        }

        // A null device is reported the same way as a device without a peripheral.
        AdvertisementFrame peripheral = (device != null ? device.getPeripheral() : null);
        if (peripheral == null) {
            return FrameworkError.invalidParam("device", "Must obtain device object from scanning.");
        } else {
            // When no capabilities can be derived from the advertisement, the filter check is
            // skipped.
            DeviceCapabilities cap = DeviceCapabilities.fromMessage(peripheral);
            if (cap != null) {
                FrameworkError filterResults = validateFilter(cap);
                if (filterResults != null) return filterResults;
            }
        }

        // device is non-null here because a peripheral was found through it.
        if (!device.hasAuthCookie()) {
            return FrameworkError.invalidParam("authCookie", "No permission for this device.");
        }

        if (intentType != null && intentType.length() > 15) {
            return FrameworkError.invalidParam("intentType", String.format(Locale.US, "intentType must not be greater than %d characters", 15));
        }

        return authentication.validate();
    }

    /**
     * Needs both device and authentication to be non-null.
     */
    @Override public String toString() {
        return String.format("Device: %s\nAuthentication: %s",
                device.getSerialNumber(), authentication.toString());
    }

    /**
     * Converts between a request and JSON; writeToParcel and CREATOR rely on it.
     */
    static final ParcelableJsonAdapter adapter = new ParcelableJsonAdapter() {
        @Override JSONObject toJson(Object value) {
            return toJsonObject((DeviceRequest) value);
        }

        JSONObject toJsonObject(DeviceRequest v) {
            return v.toJson();
        }

        @Override DeviceRequest fromJson(JSONObject json) {
            DeviceRequest v = new DeviceRequest();
            v.readJson(json);
            return v;
        }
    };

    public static final Parcelable.Creator<DeviceRequest> CREATOR =
            new Parcelable.Creator<DeviceRequest>() {
        @Override public DeviceRequest createFromParcel(Parcel src) {
            return (DeviceRequest) adapter.fromParcel(src);
        }

        @Override public DeviceRequest[] newArray(int size) {
            return new DeviceRequest[size];
        }
    };
}
