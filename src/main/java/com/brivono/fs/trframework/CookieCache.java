/*
 * Holds one process-wide copy of credential and cookie data read from TRDatabase. Each value is
 * loaded on first request and kept until clearCache or reload runs. Single values sit in fields,
 * where null means not yet loaded. Per-keybox keys and cookie lists sit in maps keyed by keybox
 * serial number. reload empties everything and then eagerly refills the single values, leaving the
 * per-keybox maps to fill on demand.
 */
package com.brivono.fs.trframework;

import java.util.ArrayList;
import java.util.HashMap;

class CookieCache {
    /**
     * The instance is created when the class loads, so getInstance only returns it. Only
     * getInstance is synchronized; the getters, the fields and the maps are not.
     */
    private final static CookieCache instance = new CookieCache();

    /**
     * Boxed, so that null can mean not yet read, as distinct from false.
     */
    private Boolean pinCodeEnabled = null;
    private byte[] kPinToken = null;
    private byte[] kPinEncrypted = null;
    private byte[] legacyCookieType0 = null;
    private byte[] legacyCookieType1 = null;

    private NextGenCredential$KeyIdentityCredential keyIdentityCredential = null;
    private NextGenCredential$KeyConfigurationCredential keyConfigurationCredential = null;

    private final HashMap<Long, byte[]> legacyPdaKeys = new HashMap<>();
    private final HashMap<Long, ArrayList> legacyKeyOwnerCookies = new HashMap<>();
    private final HashMap<Long, ArrayList> legacyKeyDeviceCookies = new HashMap<>();
    private final HashMap<Long, ArrayList> protobufKeyDeviceCookies = new HashMap<>();
    private final HashMap<Long, ArrayList> protobufKeyOwnerCookies = new HashMap<>();

    static synchronized CookieCache getInstance() {
        return instance;
    }

    boolean isPinCodeReleaseShackleEnabled() {
        if (pinCodeEnabled == null) {
            pinCodeEnabled = TRDatabase.sharedInstance().isPinCodeReleaseShackleEnabled();
        }

        return pinCodeEnabled;
    }

    byte[] getKPinToken() {
        // A null field is the not-loaded marker, so if the database returns null, every later call
        // queries it again; the other single-value getters behave the same way.
        if (kPinToken == null) {
            kPinToken = TRDatabase.sharedInstance().getKPinToken();
        }

        return kPinToken;
    }

    byte[] getKPinEncrypted() {
        if (kPinEncrypted == null) {
            kPinEncrypted = TRDatabase.sharedInstance().getKPinEncrypted();
        }

        return kPinEncrypted;
    }

    byte[] getFirstRawLegacyCookieType0() {
        if (legacyCookieType0 == null) {
            legacyCookieType0 = TRDatabase.sharedInstance().getFirstRawCookieOfLegacyType(0);
        }

        return legacyCookieType0;
    }

    byte[] getFirstRawLegacyCookieType1() {
        if (legacyCookieType1 == null) {
            legacyCookieType1 = TRDatabase.sharedInstance().getFirstRawCookieOfLegacyType(1);
        }

        return legacyCookieType1;
    }

    NextGenCredential$KeyConfigurationCredential getKeyConfigurationCredential() {
        if (keyConfigurationCredential == null) {
            byte[] rawCredential = TRDatabase.sharedInstance().getFirstRawCookieOfProtobufType(CredentialType.KeyConfiguration);
            // The parsed object is kept only when it is a key configuration credential. Any other
            // result leaves the field null, so the next call reads and parses again.
            Object parsedCredential = ProtoConverter.parseCredentialData(rawCredential, 2);
            if (parsedCredential instanceof NextGenCredential$KeyConfigurationCredential) {
                keyConfigurationCredential = (NextGenCredential$KeyConfigurationCredential) parsedCredential;
            }
        }

        return keyConfigurationCredential;
    }

    NextGenCredential$KeyIdentityCredential getKeyIdentityCredential() {
        if (keyIdentityCredential == null) {
            byte[] rawCredential = TRDatabase.sharedInstance().getFirstRawCookieOfProtobufType(CredentialType.KeyIdentity);
            // Same rule as for the configuration credential: only a parsed key identity credential
            // is cached.
            Object parsedCredential = ProtoConverter.parseCredentialData(rawCredential, 1);
            if (parsedCredential instanceof NextGenCredential$KeyIdentityCredential) {
                keyIdentityCredential = (NextGenCredential$KeyIdentityCredential) parsedCredential;
            }
        }

        return keyIdentityCredential;
    }

    byte[] getLegacyPdaEncryptionKey(long keyboxSerialNumber) {
        // A null key stored by the put below still reads back as null here, so that keybox is
        // queried again on the next call.
        byte[] key = legacyPdaKeys.get(keyboxSerialNumber);

        if (key == null) {
            key = TRDatabase.sharedInstance().fetchLegacyPdaEncryptionKey(keyboxSerialNumber);
            legacyPdaKeys.put(keyboxSerialNumber, key);
        }

        return key;
    }

    ArrayList getLegacyKeyOwnerPermissionCookies(long keyboxSerialNumber) {
        // Same load-once pattern per keybox serial. The list returned is the cached instance
        // itself, so changes a caller makes to it are seen by later callers.
        ArrayList cookies = legacyKeyOwnerCookies.get(keyboxSerialNumber);

        if (cookies == null) {
            cookies = TRDatabase.sharedInstance().listLegacyKeyOwnerPermissionCookies(keyboxSerialNumber);
            legacyKeyOwnerCookies.put(keyboxSerialNumber, cookies);
        }

        return cookies;
    }

    ArrayList getLegacyKeyDevicePermissionCookies(long keyboxSerialNumber) {
        ArrayList cookies = legacyKeyDeviceCookies.get(keyboxSerialNumber);

        if (cookies == null) {
            cookies = TRDatabase.sharedInstance().listLegacyKeyDevicePermissionCookiesForKeyboxSerialNumber(keyboxSerialNumber);
            legacyKeyDeviceCookies.put(keyboxSerialNumber, cookies);
        }

        return cookies;
    }

    ArrayList getProtobufKeyOwnerPermissionCookies(long keyboxSerialNumber) {
        ArrayList cookies = protobufKeyOwnerCookies.get(keyboxSerialNumber);

        if (cookies == null) {
            cookies = TRDatabase.sharedInstance().listProtobufKeyOwnerPermissionCookies(keyboxSerialNumber);
            protobufKeyOwnerCookies.put(keyboxSerialNumber, cookies);
        }

        return cookies;
    }

    ArrayList getProtobufKeyDevicePermissionCookies(long keyboxSerialNumber) {
        ArrayList cookies = protobufKeyDeviceCookies.get(keyboxSerialNumber);

        if (cookies == null) {
            cookies = TRDatabase.sharedInstance().listProtobufKeyDevicePermissionCookiesForKeyboxSerialNumber(keyboxSerialNumber);
            protobufKeyDeviceCookies.put(keyboxSerialNumber, cookies);
        }

        return cookies;
    }

    void reload() {
        // Clears first, so each value below is read fresh from the database rather than served
        // from the old cache. Per-keybox data is not preloaded.
        clearCache();

        isPinCodeReleaseShackleEnabled();
        getKPinToken();
        getKPinEncrypted();
        getFirstRawLegacyCookieType0();
        getFirstRawLegacyCookieType1();
        getKeyIdentityCredential();
        getKeyConfigurationCredential();
    }

    void clearCache() {
        pinCodeEnabled = null;
        kPinToken = null;
        kPinEncrypted = null;
        legacyCookieType0 = null;
        legacyCookieType1 = null;
        keyIdentityCredential = null;
        keyConfigurationCredential = null;

        // Emptying the maps forces each keybox's key and cookie lists to be fetched again on the
        // next request for them.
        legacyPdaKeys.clear();
        legacyKeyOwnerCookies.clear();
        legacyKeyDeviceCookies.clear();
        protobufKeyDeviceCookies.clear();
        protobufKeyOwnerCookies.clear();
    }

}
