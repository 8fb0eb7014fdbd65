/*
 * Holds one credential record and converts it between raw credential bytes, protocol-buffer
 * credential messages, JSON objects or streams, and rows of the tr_cookie SQLite table. Bytes
 * enter through applyData, which picks the path from protobufType. When protobufType is null,
 * parseRawData reads a fixed binary layout. Otherwise fillFromProtobuf parses a message chosen by
 * protobufType and copies out the serial number, system code, authorization type and access
 * window. readFromCursor and toContentValues map the fields to the 27 columns that getColumnNames
 * lists, and the static SqlLines methods return ordered statement lists that add or drop columns
 * for each schema step.
 */
package com.brivono.fs.trframework;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Base64;
import android.util.JsonReader;
import android.util.JsonToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Credential / token record.
 *
 * @see DbRecord
 */
final class TrCookieRecord implements DbRecord, JsonSerializable {

    /**
     * Persistent column values.
     */
    private Integer number;
    private Integer type;
    /**
     * Raw credential bytes: the fixed binary layout read by parseRawData, or an encoded protobuf
     * message when protobufType is set.
     */
    private byte[] data;
    private Long serialNumber;
    private Long systemCode;
    private Long accessStart;
    private Long accessEnd;
    private String deviceName;
    private String deviceDesc;
    private String accessCategory;
    private String accessCategoryDesc;
    private String ownerName;
    private Long permissionId;
    private String permissionName;
    private String permissionDesc;
    private String cardCategoryName;
    private String cardCategoryDesc;
    private String setId;
    private Double latitude;
    private Double longitude;
    private Long ownerId;
    private Boolean systemWide;
    /**
     * A non-null value marks the record as protobuf-based and switches applyData, isAccessTypeKey
     * and isDeviceKeyType to their protobuf branches.
     */
    private Integer protobufType;
    private Integer protobufAuthType;
    /**
     * Assigned only in readFromCursor within this class, so a record filled from JSON keeps
     * whatever row id it already had.
     */
    private Integer rowId;
    private Boolean tetheringEnabled;
    /**
     * A null value here is reported as 120 by getTetheringTimeout.
     */
    private Integer tetheringTimeout;

    /**
     * Non-persistent column content / virtual columns
     */
    private final HashMap metaData = new HashMap<>();

    /**
     * Reads the record from a JSON object.
     */
    @Override
    public final void fromJson(JSONObject jsonCookie) {
        // Data is applied first, so a raw record gets its number, type, serial number, system code
        // and access times from the bytes. A protobuf record needs protobufType set before this
        // call, because this method never sets it.
        applyData(JsonUtil.getByteArray(jsonCookie, "Data"));
        // Only the keys below are read. CredentialType, MetaData and the tethering keys are
        // ignored here, and fields whose keys are absent keep their previous values because
        // nothing is reset first.
        setDeviceName(JsonUtil.getString(jsonCookie, "DeviceName"));
        setDeviceDesc(JsonUtil.getString(jsonCookie, "DeviceNameDescription"));
        setAccessCategory(JsonUtil.getString(jsonCookie, "AccessCategoryName"));
        setAccessCategoryDesc(JsonUtil.getString(jsonCookie, "AccessCategoryDescription"));
        setOwnerName(JsonUtil.getString(jsonCookie, "DeviceOwnerName"));
        setPermissionId(JsonUtil.getLong(jsonCookie, "PermissionId"));
        setPermissionName(JsonUtil.getString(jsonCookie, "PermissionName"));
        setPermissionDesc(JsonUtil.getString(jsonCookie, "PermissionDescription"));
        setCardCategoryName(JsonUtil.getString(jsonCookie, "CardCategoryName"));
        setCardCategoryDesc(JsonUtil.getString(jsonCookie, "CardCategoryDescription"));
        setSetId(JsonUtil.getString(jsonCookie, "SetID"));
        setLatitude(JsonUtil.getDouble(jsonCookie, "GPSLatitude",null));
        setLongitude(JsonUtil.getDouble(jsonCookie, "GPSLongitude",null));
        setOwnerId(JsonUtil.getLong(jsonCookie,"OwnerID"));
        setSystemWide(JsonUtil.getBoolean(jsonCookie,"IsSystemWideAccess"));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final String getTableName() {
        return "tr_cookie";
    }

    /**
     * Default constructor
     */
    public TrCookieRecord() {
    }

    /**
     * The card-category schema plus set_id. It is the target schema when latitude and longitude
     * are dropped, and it is the base that columnTypesWithGps builds on.
     */
    private static Map columnTypesWithSetId() {
        Map columnTypes = TrCookieRecord.columnTypesWithCard();
        columnTypes.put("set_id", "TEXT");
        return columnTypes;
    }

    // Clears all fields except the row id.
    private void resetFields() {
        number = null;
        type = null;
        data = null;
        serialNumber = null;
        systemCode = null;
        accessStart = null;
        accessEnd = null;
        deviceName = null;
        deviceDesc = null;
        accessCategory = null;
        accessCategoryDesc = null;
        ownerName = null;
        permissionId = null;
        permissionName = null;
        permissionDesc = null;
        cardCategoryName = null;
        cardCategoryDesc = null;
        setId = null;
        latitude = null;
        longitude = null;
        protobufAuthType = null;
        protobufType = null;
        ownerId = null;
        systemWide = null;
        tetheringEnabled = null;
        tetheringTimeout = null;

        // Metadata is cleared as well, so entries from an earlier fill do not carry over into the
        // next one.
        metaData.clear();
    }


    // region Migrations

    // Each table rebuild renames the table, recreates it with the given column types,
    // copies the listed columns back and drops the renamed table.

    private static String[] legacyColumnNamesV1() {
        // The 15 columns of baseColumnTypes. Copying only these drops every later column.
        return new String[]{"number", "type", "data", "serial_number",
                "system_code", "access_start", "access_end", "device_name", "device_desc",
                "access_category", "access_category_desc", "owner_name", "permission_id",
                "permission_name", "permission_desc"};
    }

    /**
     * Recreates the table with only the 15 base columns and copies those, so card_category_name
     * and card_category_desc are lost.
     */
    static ArrayList downgradeFromV5SqlLines() {
        final String tmpTableName = "tr_cookie_old";
        ArrayList migrations = new ArrayList();
        // The order is required: the rename frees the name tr_cookie for createTable, and the copy
        // must read the renamed table before dropTable removes it.
        migrations.add(TableMigrations.renameTable("tr_cookie", tmpTableName));
        migrations.add(TableMigrations.createTable("tr_cookie", baseColumnTypes(), null));
        migrations.add(TableMigrations.copyTable(tmpTableName, "tr_cookie", legacyColumnNamesV1()));
        migrations.add(TableMigrations.dropTable(tmpTableName));
        return migrations;
    }


    /**
     * The 25 columns of columnTypesV6, including row_id, so a rebuild that copies these keeps
     * existing row ids.
     */
    private static String[] columnNamesWithProtobuf() {
        return new String[]{"number", "type", "data", "serial_number",
                "system_code", "access_start", "access_end", "device_name", "device_desc",
                "access_category", "access_category_desc", "owner_name", "permission_id",
                "permission_name", "permission_desc", "card_category_name", "card_category_desc",
                "set_id", "latitude", "longitude", "owner_id", "system_wide", "protobuf_type", "protobuf_auth_type", "row_id"};
    }

    /**
     * The target schema and copy list both stop at the card category columns, so set_id is dropped
     * along with everything after it.
     */
    static ArrayList downgradeFromV8SqlLines() {
        final String tmpTableName = "tr_cookie_old_v3";
        ArrayList migrations = new ArrayList();
        migrations.add(TableMigrations.renameTable("tr_cookie", tmpTableName));
        migrations.add(TableMigrations.createTable("tr_cookie", columnTypesWithCard(), null));
        migrations.add(TableMigrations.copyTable(tmpTableName, "tr_cookie", columnNamesWithCard()));
        migrations.add(TableMigrations.dropTable(tmpTableName));
        return migrations;
    }

    /**
     * Copies the 18 columns up to set_id into the set-id schema, which drops latitude and
     * longitude.
     */
    static ArrayList downgradeFromV9SqlLines() {
        final String tmpTableName = "tr_cookie_old_v4";
        ArrayList migrations = new ArrayList();
        migrations.add(TableMigrations.renameTable("tr_cookie", tmpTableName));
        migrations.add(TableMigrations.createTable("tr_cookie", columnTypesWithSetId(), null));
        migrations.add(TableMigrations.copyTable(tmpTableName, "tr_cookie", legacyColumnNames()));
        migrations.add(TableMigrations.dropTable(tmpTableName));
        return migrations;
    }

    /**
     * Copies the 20 columns up to longitude into the GPS schema, which drops owner_id and
     * system_wide.
     */
    static ArrayList downgradeFromV13SqlLines() {
        final String tmpTableName = "tr_cookie_old_v5";
        ArrayList migrations = new ArrayList();
        migrations.add(TableMigrations.renameTable("tr_cookie", tmpTableName));
        migrations.add(TableMigrations.createTable("tr_cookie", columnTypesWithGps(), null));
        migrations.add(TableMigrations.copyTable(tmpTableName, "tr_cookie", columnNamesWithGps()));
        migrations.add(TableMigrations.dropTable(tmpTableName));
        return migrations;
    }

    /**
     * A rebuild is used instead of addColumn because SQLite's ADD COLUMN cannot add a PRIMARY KEY
     * column. The 22 copied columns leave out row_id, so SQLite assigns each existing row a new
     * id, and protobuf_type and protobuf_auth_type start as null.
     */
    static ArrayList upgradeToV14SqlLines() {
        final String tmpTableName = "tr_cookie_old_v4";
        ArrayList migrations = new ArrayList();
        migrations.add(TableMigrations.renameTable("tr_cookie", tmpTableName));
        migrations.add(TableMigrations.createTable("tr_cookie", columnTypesV6(), null));
        migrations.add(TableMigrations.copyTable(tmpTableName, "tr_cookie", columnNamesV6()));
        migrations.add(TableMigrations.dropTable(tmpTableName));
        return migrations;
    }

    /**
     * Recreates the 22-column owner schema and copies those columns, which drops protobuf_type,
     * protobuf_auth_type and row_id.
     */
    static ArrayList downgradeFromV14SqlLines() {
        final String tmpTableName = "tr_cookie_old_v6";
        ArrayList migrations = new ArrayList();
        migrations.add(TableMigrations.renameTable("tr_cookie", tmpTableName));
        migrations.add(TableMigrations.createTable("tr_cookie", columnTypesWithOwner(), null));
        migrations.add(TableMigrations.copyTable(tmpTableName, "tr_cookie", columnNamesV6()));
        migrations.add(TableMigrations.dropTable(tmpTableName));
        return migrations;
    }

    /**
     * Rebuilds with columnTypesV6 and copies all 25 of its columns, row_id included. This drops
     * only tethering_enabled and tethering_timeout and keeps row ids.
     */
    static ArrayList downgradeFromV16SqlLines() {
        final String tmpTableName = "tr_cookie_old_v7";
        ArrayList migrations = new ArrayList();
        migrations.add(TableMigrations.renameTable("tr_cookie", tmpTableName));
        migrations.add(TableMigrations.createTable("tr_cookie", columnTypesV6(), null));
        migrations.add(TableMigrations.copyTable(tmpTableName, "tr_cookie", columnNamesWithProtobuf()));
        migrations.add(TableMigrations.dropTable(tmpTableName));
        return migrations;
    }

    /**
     * ADD COLUMN leaves latitude and longitude null in existing rows, and readFromCursor keeps
     * them null through getDoubleOrNull.
     */
    static ArrayList upgradeToV9SqlLines() {
        ArrayList migrations = new ArrayList();
        migrations.add(TableMigrations.addColumn("tr_cookie",  "latitude", "REAL"));
        migrations.add(TableMigrations.addColumn("tr_cookie", "longitude", "REAL"));
        return migrations;
    }

    /**
     * Existing rows get a null set_id.
     */
    static ArrayList upgradeToV8SqlLines() {
        ArrayList migrations = new ArrayList();
        migrations.add(TableMigrations.addColumn("tr_cookie", "set_id", "TEXT"));
        return migrations;
    }

    /**
     * Existing rows get null card category name and description.
     */
    static ArrayList upgradeToV5SqlLines() {
        ArrayList migrations = new ArrayList();
        migrations.add(TableMigrations.addColumn("tr_cookie", "card_category_name", "TEXT"));
        migrations.add(TableMigrations.addColumn("tr_cookie", "card_category_desc", "TEXT"));
        return migrations;
    }

    /**
     * The sizes follow the INTEGER(8) and INTEGER(4) types used for owner_id and system_wide in
     * columnTypesWithOwner.
     */
    static ArrayList upgradeToV13SqlLines() {
        ArrayList migrations = new ArrayList();
        migrations.add(TableMigrations.addColumn("tr_cookie", "owner_id", "INTEGER(8)"));
        migrations.add(TableMigrations.addColumn("tr_cookie", "system_wide", "INTEGER(4)"));
        return migrations;
    }

    /**
     * Existing rows get null tethering values. For tethering_timeout, readFromCursor turns null
     * into 120.
     */
    static ArrayList upgradeToV16SqlLines() {
        ArrayList migrations = new ArrayList();
        migrations.add(TableMigrations.addColumn("tr_cookie" ,"tethering_enabled","INTEGER(4)"));
        migrations.add(TableMigrations.addColumn("tr_cookie" ,"tethering_timeout","INTEGER(4)"));
        return migrations;
    }

    /**
     * 17 columns, the base set plus the card category pair, matching the keys of
     * columnTypesWithCard.
     */
    private static String[] columnNamesWithCard() {
        return new String[]{"number", "type", "data", "serial_number",
                "system_code", "access_start", "access_end", "device_name", "device_desc",
                "access_category", "access_category_desc", "owner_name", "permission_id",
                "permission_name", "permission_desc",
                "card_category_name", "card_category_desc"};
    }

    /**
     * 18 columns, adding set_id, matching columnTypesWithSetId.
     */
    private static String[] legacyColumnNames() {
        return new String[]{"number", "type", "data", "serial_number",
                "system_code", "access_start", "access_end", "device_name", "device_desc",
                "access_category", "access_category_desc", "owner_name", "permission_id",
                "permission_name", "permission_desc",
                "card_category_name", "card_category_desc", "set_id"};
    }

    /**
     * 20 columns, adding latitude and longitude, matching columnTypesWithGps.
     */
    private static String[] columnNamesWithGps() {
        return new String[]{"number", "type", "data", "serial_number",
                "system_code", "access_start", "access_end", "device_name", "device_desc",
                "access_category", "access_category_desc", "owner_name", "permission_id",
                "permission_name", "permission_desc",
                "card_category_name", "card_category_desc", "set_id", "latitude", "longitude"};
    }


    /**
     * 22 columns, adding owner_id and system_wide, matching columnTypesWithOwner. It holds neither
     * the protobuf columns nor row_id.
     */
    private static String[] columnNamesV6() {
        return new String[]{"number", "type", "data", "serial_number",
                "system_code", "access_start", "access_end", "device_name", "device_desc",
                "access_category", "access_category_desc", "owner_name", "permission_id",
                "permission_name", "permission_desc", "card_category_name", "card_category_desc",
                "set_id", "latitude", "longitude", "owner_id", "system_wide"
        };
    }

    /**
     * Each type builder below starts from the one before and adds columns: base, card, set id,
     * GPS, owner, then V6. A new HashMap is built on every call, so callers can add keys without
     * affecting other callers.
     */
    private static Map baseColumnTypes() {
        Map columnTypes = new HashMap();
        columnTypes.put("number", "INTEGER(4)");
        columnTypes.put("type", "INTEGER(4)");
        columnTypes.put("data", "BLOB");
        columnTypes.put("serial_number", "INTEGER(4)");
        columnTypes.put("system_code", "INTEGER(4)");
        columnTypes.put("access_start", "INTEGER(8)");
        columnTypes.put("access_end", "INTEGER(8)");
        columnTypes.put("device_name", "TEXT");
        columnTypes.put("device_desc", "TEXT");
        columnTypes.put("access_category", "TEXT");
        columnTypes.put("access_category_desc", "TEXT");
        columnTypes.put("owner_name", "TEXT");
        columnTypes.put("permission_id", "INTEGER(4)");
        columnTypes.put("permission_name", "TEXT");
        columnTypes.put("permission_desc", "TEXT");
        return columnTypes;
    }

    /**
     * Set-id schema plus two REAL coordinate columns.
     */
    private static Map columnTypesWithGps() {
        Map columnTypes = TrCookieRecord.columnTypesWithSetId();
        columnTypes.put("latitude", "REAL");
        columnTypes.put("longitude", "REAL");
        return columnTypes;
    }

    /**
     * Owner schema plus the protobuf columns and row_id. Declared as INTEGER PRIMARY KEY, row_id
     * becomes the SQLite rowid alias.
     */
    private static Map columnTypesV6() {
        Map columnTypes = TrCookieRecord.columnTypesWithOwner();
        columnTypes.put("protobuf_type", "INTEGER(4)");
        columnTypes.put("protobuf_auth_type", "INTEGER(4)");
        columnTypes.put("row_id", "INTEGER PRIMARY KEY AUTOINCREMENT");
        return columnTypes;
    }

    /**
     * Base schema plus the two TEXT card category columns.
     */
    private static Map columnTypesWithCard() {
        Map columnTypes = TrCookieRecord.baseColumnTypes();
        columnTypes.put("card_category_name", "TEXT");
        columnTypes.put("card_category_desc", "TEXT");
        return columnTypes;
    }

    /**
     * GPS schema plus owner_id and system_wide.
     */
    private static Map columnTypesWithOwner() {
        Map columnTypes = TrCookieRecord.columnTypesWithGps();
        columnTypes.put("owner_id", "INTEGER(8)");
        columnTypes.put("system_wide", "INTEGER(4)");
        return columnTypes;
    }
    // endregion Migrations

    private int getIntOrDefault(Cursor cursor, String columnName, int defaultValue){
        int index = cursor.getColumnIndex(columnName);
        if(cursor.isNull(index)){
            return defaultValue;
        }
        return cursor.getInt(index);
    }

    /**
     * Keeps a SQL NULL as a Java null, which a plain getDouble call cannot return.
     */
    private Double getDoubleOrNull(Cursor cursor, String columnName) {
        int index = cursor.getColumnIndex(columnName);
        if (cursor.isNull(index)) {
            return null;
        } else {
            return cursor.getDouble(index);
        }
    }
    /**
     * Integer counterpart of getDoubleOrNull, used for type and the two protobuf columns.
     */
    private Integer getIntOrNull(Cursor cursor, String columnName) {
        int index = cursor.getColumnIndex(columnName);
        if (cursor.isNull(index)) {
            return null;
        } else {
            return cursor.getInt(index);
        }
    }

    /**
     * Returns a HexId in string representation for the given value.
     *
     * @param id value
     * @return hexId as upper-case string, left-padded with '0' to 4 chars
     */
    public static String toHexId(long id) {
        // Example: 255 gives "ff", which is padded to "00ff" and upper-cased to "00FF". Values
        // that are already four or more hex digits only change case.
        return DataConverter.padLeft(Long.toHexString(id), '0', 4).toUpperCase();
    }

    /**
     * Replaces the metadata with the key/value pairs of one JSON object, reading every value with
     * nextString. A value that nextString rejects throws, and the exception is logged; the pairs
     * read before it stay in the map.
     */
    private void parseMetaData(JsonReader reader) {
        try {
            if (reader != null) {
                metaData.clear();

                reader.beginObject();

                while (reader.hasNext()) {
                    String key = reader.nextName();
                    String value = reader.nextString();
                    metaData.put(key, value);
                }

                reader.endObject();
            }
        } catch (Exception e) {
            Logger.logException(TrCookieRecord.class, "parseMetaData", e);
        }
    }

    /**
     * Returns a string token's text, consumes a JSON null and returns null, and returns null
     * without consuming any other token type.
     */
    private String readSafeString(JsonReader reader) {
        try {
            JsonToken token = reader.peek();
            if (token == JsonToken.STRING) {
                return reader.nextString();
            } else if (token == JsonToken.NULL) {
                reader.nextNull();
            }
        } catch (Exception e) {
            Logger.logException(TrCookieRecord.class, "safeReadString", e);
        }

        return null;
    }

    /**
     * Does nothing unless both protobufType and data are set. Types 1, 2, 4, 5, 6 and 7 are
     * parsed; any other value leaves the fields unchanged. A parse failure is logged, and fields
     * set before it keep their new values.
     */
    private void fillFromProtobuf() {
        if (protobufType != null && getData() != null) {
            try {
                switch (protobufType) {
                    case 1:
                        NextGenCredential$KeyIdentityCredential class1Credential = NextGenCredential$KeyIdentityCredential.parseFrom(getData());

                        if (class1Credential != null) {
                            setSerialNumber(ByteUtils.toUnsignedLong(class1Credential.getSerialNumber()));
                            setSystemCode(ByteUtils.toUnsignedLong(class1Credential.getSystemCode()));
                        }
                        break;

                    case 2:
                        NextGenCredential$KeyConfigurationCredential configurationCredential = NextGenCredential$KeyConfigurationCredential.parseFrom(getData());

                        if (configurationCredential != null) {
                            // The GMT offset in minutes becomes milliseconds. Example: 120 minutes
                            // gives 7,200,000 ms, which is subtracted from both times.
                            long offsetInMillis = configurationCredential.getTimezoneOffsetInMinutesFromGMT() * 60000L;

                            if (configurationCredential.hasExpirationStartTime()) {
                                setAccessStart(ProtoConverter.toTimestampMillis(configurationCredential.getExpirationStartTime()) - offsetInMillis);
                            }

                            if (configurationCredential.hasExpirationEndTime()) {
                                setAccessEnd(ProtoConverter.toTimestampMillis(configurationCredential.getExpirationEndTime()) - offsetInMillis);
                            }
                        }
                        break;

                    case 4:
                        NextGenCredential$KeyAuthorizationCredential class2Credential = NextGenCredential$KeyAuthorizationCredential.parseFrom(getData());
                        // Types 4 and 5 share applyAuthorizationCredential. Type 5 only unwraps
                        // the inner credential from its signature wrapper first.
                        applyAuthorizationCredential(class2Credential);
                        break;

                    case 5:
                        NextGenCredential$KeyAuthorizationCredentialWithSignature signedCredential = NextGenCredential$KeyAuthorizationCredentialWithSignature.parseFrom(getData());

                        if (signedCredential != null) {
                            applyAuthorizationCredential(signedCredential.getCredential());
                        }
                        break;

                    case 6:
                        NextGenCredential$KeyEnvironmentPublicKeyUpdateCredential protoCredential = NextGenCredential$KeyEnvironmentPublicKeyUpdateCredential.parseFrom(getData());
                        // Types 6 and 7 share the same pattern: 7 unwraps the signed message, and
                        // both set only the serial number.
                        applyKeyUpdateCredential(protoCredential);
                        break;

                    case 7:
                        NextGenCredential$KeyEnvironmentPublicKeyUpdateCredentialWithSignature protoCredentialSigned =
                                NextGenCredential$KeyEnvironmentPublicKeyUpdateCredentialWithSignature.parseFrom(getData());
                        if (protoCredentialSigned != null) {
                            applyKeyUpdateCredential(protoCredentialSigned.getCredential());
                        }
                        break;
                }
            } catch (Exception e) {
                Logger.logException(TrCookieRecord.class, "fillProtobufData", e);
            }
        }
    }

    /**
     * A null input changes nothing. Otherwise number, type, serial number, system code and data
     * are overwritten from the bytes, and the access window is recomputed.
     */
    private void parseRawData(byte[] input) {
        if (input != null) {
            // Per their doc comments, readExpirationStart returns the serial number field and
            // readExpirationEnd the system code field.
            int number = TrCookieRecord.readVersion(input);
            int type = TrCookieRecord.readType(input);
            long serialNumber = TrCookieRecord.readExpirationStart(input);
            long systemCode = TrCookieRecord.readExpirationEnd(input);

            setNumber(number);
            setType(type);
            setSerialNumber(serialNumber);
            setSystemCode(systemCode);
            setData(input);

            // Both times are cleared first, so any type other than 52 or 1 ends with no access
            // window.
            setAccessStart(null);
            setAccessEnd(null);

            long baseTime = DateUtils.toMillis(2000,1,1,0,0,0);

            // Times are stored in 15 minute steps since 2000-01-01
            if(type == 52){
                AdvertisementPacket packet = new AdvertisementPacket();
                packet.parseFields(input);

                // Example: flags of 4 gives an offset of 3,600,000 ms, which moves both times one
                // hour earlier.
                long offset = packet.flags * 900000L;

                if (packet.hasStartTime) {
                    setAccessStart((packet.startOffset * 900000L + baseTime) - offset);
                }
                // The end time is always set for this type. The start time is set only when the
                // packet reports one.
                setAccessEnd((packet.endOffset * 900000L + baseTime) - offset);
            }
            else if(type == 1){
                // Example: byte 25 = 4, a 24-bit start value of 96 and an end value of 192 give
                // start = 86,400,000 + base − 3,600,000 and end = 172,800,000 + base − 3,600,000.
                long offset = ByteUtils.readByte(input, 25) * 900000L;
                setAccessStart((ByteUtils.readUInt24At(1, input, 26) * 900000L + baseTime) - offset);
                setAccessEnd((ByteUtils.readUInt24At(1, input, 29) * 900000L + baseTime) - offset);
            }
        }
    }

    /**
     * Stores the auth type number. For system-wide credentials it sets the shared value as the
     * system code; otherwise it sets it as the serial number. A null auth type skips that part but
     * still applies the expiration times.
     */
    private void applyAuthorizationCredential(NextGenCredential$KeyAuthorizationCredential input) {
        if (input != null) {
            AuthorizationType type = input.getAuthType();

            if (type != null) {
                setAuthType(type.getNumber());

                long systemOrSerial = ByteUtils.toUnsignedLong(input.getDeviceSystemCodeOrSerialNumber());

                if (type == AuthorizationType.Systemwide) {
                    setSystemCode(systemOrSerial);
                    setSystemWide(true);
                } else {
                    setSerialNumber(systemOrSerial);
                    setSystemWide(false);
                }
            }

            // These times are used as converted, with no timezone offset subtracted, unlike the
            // configuration credential path.
            setExpirationTimes(input.getExpirationStartTime(), input.getExpirationEndTime());
        }
    }

    private void applyKeyUpdateCredential(NextGenCredential$KeyEnvironmentPublicKeyUpdateCredential input) {
        if (input != null) {
            setSerialNumber(ByteUtils.toUnsignedLong(input.getSerialNumber()));
        }
    }

    /**
     * Only non-null times overwrite the fields, so a missing start or end keeps its earlier value.
     */
    private void setExpirationTimes(NextGenCredential$DeviceDateTime start, NextGenCredential$DeviceDateTime end) {
        if (start != null) {
            setAccessStart(ProtoConverter.toTimestampMillis(start));
        }

        if (end != null) {
            setAccessEnd(ProtoConverter.toTimestampMillis(end));
        }
    }

    /**
     * Reads the record number from the given data.
     *
     * @param input Source data array
     * @return Number as integer
     */
    public static int readVersion(byte[] input) {
        // The unsigned 16-bit value at byte offset 0.
        return ByteUtils.readUInt16(1, input, 0);
    }

    /**
     * Reads the type from the given data.
     *
     * @param input Source data array
     * @return Type as integer
     */
    public static int readType(byte[] input) {
        // The unsigned byte at offset 2, in the range 0 to 255. readExpirationStart and
        // readExpirationEnd choose their offsets from this value.
        return ByteUtils.readUnsignedByte(input, 2);
    }

    /**
     * Reads the serial number from the given data.
     *
     * @param input Source data array
     * @return Serial number, or 0 if the type carries none
     */
    public static long readExpirationStart(byte[] input) {
        // Types 0, 6, 48 and 52 hold a 32-bit value at offset 4. All other types return 0, which
        // cannot be told apart from a real 0.
        int curEvent = TrCookieRecord.readType(input);
        if (curEvent == 0 || curEvent == 6 ||
                curEvent == 48 || curEvent == 52) {
            return ByteUtils.readUInt32(1, input, 4);
        } else {
            return 0;
        }
    }

    /**
     * Reads the system code from the given data.
     *
     * @param input Source data array
     * @return System code, or 0 if the type carries none
     */
    public static long readExpirationEnd(byte[] input) {
        // Types 5, 49 and 51 hold the system code at offset 4. Type 0 holds it at offset 8,
        // because offset 4 is its serial number.
        int curEvent = TrCookieRecord.readType(input);
        switch (curEvent) {
            case 5:
            case 49:
            case 51:
                return ByteUtils.readUInt32(1, input, 4);
            case 0:
                return ByteUtils.readUInt32(1, input, 8);
            default:
                return 0;
        }
    }

    //
    // Cookie field getters and setters
    //

    public final byte[] getData() {
        // Returns the stored array itself, so changes to it change the record.
        return this.data;
    }

    public final void setData(byte[] value) {
        this.data = value;
    }

    public final Integer getType() {
        return this.type;
    }

    public final void setNumber(Integer value) {
        this.number = value;
    }

    public final void setType(Integer value) {
        this.type = value;
    }

    public final String getAccessCategory() {
        return this.accessCategory;
    }
    public final String getAccessCategoryDesc() {
        return this.accessCategoryDesc;
    }
    public final void setAccessCategory(String value) {
        this.accessCategory = value;
    }
    public final void setAccessCategoryDesc(String value) {
        this.accessCategoryDesc = value;
    }

    public final Long getSystemCode() {
        return systemCode;
    }
    public final void setSystemCode(Long value) {
        this.systemCode = value;
    }

    public final Long getSerialNumber() {
        return this.serialNumber;
    }
    public final void setSerialNumber(Long value) {
        this.serialNumber = value;
    }

    public final Long getAccessStart() {
        return this.accessStart;
    }
    public final void setAccessStart(Long value) {
        this.accessStart = value;
    }

    public final Long getAccessEnd() {
        return this.accessEnd;
    }
    public final void setAccessEnd(Long value) {
        this.accessEnd = value;
    }

    public final String getOwnerName() {
        return this.ownerName;
    }
    public final void setOwnerName(String value) {
        this.ownerName = value;
    }

    public final Long getPermissionId() {
        return this.permissionId;
    }
    public final void setPermissionId(Long value) {
        this.permissionId = value;
    }

    public final String getPermissionName() {
        return this.permissionName;
    }
    public final String getPermissionDesc() {
        return this.permissionDesc;
    }

    public final void setPermissionName(String value) {
        this.permissionName = value;
    }
    public final void setPermissionDesc(String value) {
        this.permissionDesc = value;
    }

    /**
     * @return Number
     */
    public final Integer getNumber() {
        return this.number;
    }

    public final Integer getProtobufType() {
        return this.protobufType;
    }

    public final void setProtobufType(Integer value) {
        this.protobufType = value;
    }

    public final Integer getProtobufAuthType() {
        return this.protobufAuthType;
    }

    /**
     * Writes protobufAuthType, the value that isAccessTypeKey and isDeviceKeyType compare on
     * protobuf records.
     */
    public final void setAuthType(Integer value) {
        this.protobufAuthType = value;
    }

    public final Double getLatitude() {
        return this.latitude;
    }

    public final void setLatitude(Double value) {
        this.latitude = value;
    }

    public final Double getLongitude() {
        return this.longitude;
    }

    public final void setLongitude(Double value) {
        this.longitude = value;
    }

    public final String getDeviceName() {
        return this.deviceName;
    }

    public final String getDeviceDesc() {
        return this.deviceDesc;
    }

    public final void setDeviceDesc(String value) {
        this.deviceDesc = value;
    }

    public final void setDeviceName(String value) {
        this.deviceName = value;
    }

    // region DatabaseRecord

    /**
     * {@inheritDoc}
     */
    @Override
    public final String[] getColumnNames() {
        // When adding a column, extend this list, the type list, readFromCursor, toContentValues,
        // resetFields and the migrations together.
        return new String[]{"number", "type", "data", "serial_number",
                "system_code", "access_start", "access_end", "device_name", "device_desc",
                "access_category", "access_category_desc", "owner_name", "permission_id",
                "permission_name", "permission_desc",
                "card_category_name", "card_category_desc", "set_id", "latitude", "longitude", "owner_id",
                "system_wide", "protobuf_type", "protobuf_auth_type", "row_id",
                "tethering_enabled","tethering_timeout"};
    }

    // Column types, in the order of getColumnNames()
    @Override
    public final String[] getIndexedColumns() {
        return new String[]{
                "INTEGER(4)", "INTEGER(4)", "BLOB", "INTEGER(4)",
                "INTEGER(4)", "INTEGER(8)", "INTEGER(8)", "TEXT", "TEXT",
                "TEXT", "TEXT", "TEXT", "INTEGER(4)",
                "TEXT", "TEXT",
                "TEXT", "TEXT", "TEXT", "REAL", "REAL", "INTEGER(8)", "INTEGER(4)", "INTEGER(4)", "INTEGER(4)", "INTEGER PRIMARY KEY AUTOINCREMENT",
                "INTEGER(4)","INTEGER(4)"};
    }

    @Override
    public final String[] getPrimaryKeys() {
        // The key is the row id rendered as text.
        return new String[]{String.valueOf(getRowId())};
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final String getWhereClause() {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final String getOrderBy() {
        return String.format("%s = ?", "row_id");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void readFromCursor(Cursor cursor) {
        // Each column is looked up by name, so the order of these reads does not matter. Columns
        // not read through a nullable helper are read with plain getInt, getLong or getString.
        setNumber(cursor.getInt(cursor.getColumnIndex("number")));
        setType(getIntOrNull(cursor, "type"));
        setData(cursor.getBlob(cursor.getColumnIndex("data")));
        setSerialNumber(cursor.getLong(cursor.getColumnIndex("serial_number")));
        setSystemCode(cursor.getLong(cursor.getColumnIndex("system_code")));
        setAccessStart(cursor.getLong(cursor.getColumnIndex("access_start")));
        setAccessEnd(cursor.getLong(cursor.getColumnIndex("access_end")));
        setDeviceName(cursor.getString(cursor.getColumnIndex("device_name")));
        setDeviceDesc(cursor.getString(cursor.getColumnIndex("device_desc")));
        setAccessCategory(cursor.getString(cursor.getColumnIndex("access_category")));
        setAccessCategoryDesc(cursor.getString(cursor.getColumnIndex("access_category_desc")));
        setOwnerName(cursor.getString(cursor.getColumnIndex("owner_name")));
        setPermissionId(cursor.getLong(cursor.getColumnIndex("permission_id")));
        setPermissionName(cursor.getString(cursor.getColumnIndex("permission_name")));
        setPermissionDesc(cursor.getString(cursor.getColumnIndex("permission_desc")));
        setCardCategoryName(cursor.getString(cursor.getColumnIndex("card_category_name")));
        setCardCategoryDesc(cursor.getString(cursor.getColumnIndex("card_category_desc")));
        setSetId(cursor.getString(cursor.getColumnIndex("set_id")));
        setLatitude(getDoubleOrNull(cursor,"latitude"));
        setLongitude(getDoubleOrNull(cursor,"longitude"));
        setOwnerId(cursor.getLong(cursor.getColumnIndex("owner_id")));
        // Only a stored 1 reads as true; any other value reads as false.
        setSystemWide(cursor.getInt(cursor.getColumnIndex("system_wide")) == 1);
        setProtobufType(getIntOrNull(cursor, "protobuf_type"));
        setAuthType(getIntOrNull(cursor, "protobuf_auth_type"));
        // The only assignment of rowId in this class.
        rowId = cursor.getInt(cursor.getColumnIndex("row_id"));
        tetheringEnabled = cursor.getInt(cursor.getColumnIndex("tethering_enabled")) == 1;
        // 120 matches the fallback in getTetheringTimeout.
        tetheringTimeout = getIntOrDefault(cursor,"tethering_timeout",120);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final ContentValues toContentValues() {
        // Writes all 27 columns of getColumnNames, row_id included, through ContentValuesHelper.
        ContentValues content = new ContentValues();

        ContentValuesHelper.putInteger(content, "number", getNumber());
        ContentValuesHelper.putInteger(content, "type", getType());
        ContentValuesHelper.putBlob(content, "data", getData());
        ContentValuesHelper.putLong(content, "serial_number", getSerialNumber());
        ContentValuesHelper.putLong(content, "system_code", getSystemCode());
        ContentValuesHelper.putLong(content, "access_start", getAccessStart());
        ContentValuesHelper.putLong(content, "access_end", getAccessEnd());
        ContentValuesHelper.putString(content, "device_name", getDeviceName());
        ContentValuesHelper.putString(content, "device_desc", getDeviceDesc());
        ContentValuesHelper.putString(content, "access_category", getAccessCategory());
        ContentValuesHelper.putString(content, "access_category_desc", getAccessCategoryDesc());
        ContentValuesHelper.putString(content, "owner_name", getOwnerName());
        ContentValuesHelper.putLong(content, "permission_id", getPermissionId());
        ContentValuesHelper.putString(content, "permission_name", getPermissionName());
        ContentValuesHelper.putString(content, "permission_desc", getPermissionDesc());
        ContentValuesHelper.putString(content, "card_category_name", getCardCategoryName());
        ContentValuesHelper.putString(content, "card_category_desc", getCardCategoryDesc());
        ContentValuesHelper.putString(content, "set_id", getSetId());
        ContentValuesHelper.putDouble(content, "latitude", getLatitude());
        ContentValuesHelper.putDouble(content, "longitude", getLongitude());
        ContentValuesHelper.putLong(content, "owner_id", getOwnerId());
        ContentValuesHelper.putBoolean(content, "system_wide", getSystemWide());
        ContentValuesHelper.putInteger(content, "protobuf_type", getProtobufType());
        ContentValuesHelper.putInteger(content, "protobuf_auth_type", getProtobufAuthType());
        ContentValuesHelper.putInteger(content, "row_id", getRowId());
        ContentValuesHelper.putBoolean(content, "tethering_enabled", tetheringEnabled);
        ContentValuesHelper.putInteger(content, "tethering_timeout", tetheringTimeout);
        return content;
    }
    // endregion DatabaseRecord

    /**
     * @return Whether the auth type is 54 for protobuf records, otherwise whether the type is 51.
     */
    public boolean isAccessTypeKey() {
        return hasProtobufType() ? this.protobufAuthType == 54 : this.type == 51;
    }

    /**
     * @return Whether the auth type is 53 for protobuf records, otherwise whether the type is 52.
     */
    public boolean isDeviceKeyType() {
        return hasProtobufType() ? this.protobufAuthType == 53 : this.type == 52;
    }

    /**
     * The switch between raw and protobuf handling, used by applyData and by both key-type checks.
     */
    public boolean hasProtobufType() {
        return this.protobufType != null;
    }

    public Boolean getSystemWide() {
        return systemWide;
    }

    public void setSystemWide(Boolean value) {
        this.systemWide = value;
    }

    public final String getCardCategoryName() {
        return cardCategoryName;
    }
    public final String getCardCategoryDesc() {
        return cardCategoryDesc;
    }

    public final void setCardCategoryName(String value) {
        this.cardCategoryName = value;
    }
    public final void setCardCategoryDesc(String value) {
        this.cardCategoryDesc = value;
    }
    /**
     * @return Set id of the record.
     */
    public final String getSetId() {
        return this.setId;
    }
    public final void setSetId(String value) {
        this.setId = value;
    }

    /**
     * Raw path: parseRawData replaces data and the fields derived from it. Protobuf path: newData
     * is stored only when no data is held yet, and fillFromProtobuf then parses whatever data the
     * record holds.
     */
    public final void applyData(byte[] newData) {
        if (!this.hasProtobufType()) {
            parseRawData(newData);
        } else {
            // Save the raw data, even in a protocol buffers format...
            if (this.data == null) {
                this.data = newData;
            }

            fillFromProtobuf();
        }
    }

    /**
     * @return Data from the meta-data items as <tt>HashMap</tt>.
     */
    public final HashMap getMetaData() {
        // Returns the live map. Callers see later refills and can change the record's metadata
        // through it.
        return this.metaData;
    }

    /**
     * Clears first. Each element is cast to CookieMetaDataRow, and a repeated key keeps the last
     * value.
     */
    protected final void setMetaData(ArrayList values) {
        metaData.clear();
        for (CookieMetaDataRow entry : (ArrayList<CookieMetaDataRow>) values) {
            metaData.put(entry.getKey(), entry.getValue());
        }
    }

    public Long getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(Long value) {
        this.ownerId = value;
    }

    public final Integer getRowId() {
        return this.rowId;
    }

    /**
     * @return Whether to enable automatic key / background tethering
     */
    public boolean isTetheringEnabled() {
        // Null counts as disabled.
        return this.tetheringEnabled != null && this.tetheringEnabled;
    }

    /**
     * @return Automatic background tethering timeout, 120 if not set.
     */
    public int getTetheringTimeout() {
        return this.tetheringTimeout != null ? this.tetheringTimeout : 120;
    }

    /**
     * Rebuilds the record from one JSON object in the stream. Known keys go to their fields and
     * unknown keys are skipped. On any exception the rest of the object is skipped, so the reader
     * ends after this object.
     */
    public void fillFromJsonReader(JsonReader reader) {
        try {
            // Clears everything except rowId first, so keys missing from this object leave their
            // fields null.
            this.resetFields();

            if (reader != null) {
                reader.beginObject();

                while (reader.hasNext()) {
                    switch (reader.nextName()) {
                        case "DeviceName":
                            this.setDeviceName(reader.nextString());
                            break;
                        case "DeviceNameDescription":
                            this.setDeviceDesc(reader.nextString());
                            break;
                        case "AccessCategoryName":
                            this.setAccessCategory(reader.nextString());
                            break;
                        case "AccessCategoryDescription":
                            this.setAccessCategoryDesc(reader.nextString());
                            break;
                        case "DeviceOwnerName":
                            this.setOwnerName(reader.nextString());
                            break;
                        case "PermissionId":
                            this.setPermissionId(reader.nextLong());
                            break;
                        case "PermissionName":
                            this.setPermissionName(reader.nextString());
                            break;
                        case "PermissionDescription":
                            this.setPermissionDesc(reader.nextString());
                            break;
                        case "CardCategoryName":
                            this.setCardCategoryName(reader.nextString());
                            break;
                        case "CardCategoryDescription":
                            this.setCardCategoryDesc(reader.nextString());
                            break;
                        case "SetID":
                            this.setSetId(reader.nextString());
                            break;
                        case "GPSLatitude":
                            this.setLatitude(reader.nextDouble());
                            break;
                        case "GPSLongitude":
                            this.setLongitude(reader.nextDouble());
                            break;
                        case "Data":
                        case "CredentialData":
                            // Both key names fill the same field. A null or non-string value
                            // leaves data unchanged.
                            String dataStr = readSafeString(reader);
                            if (dataStr != null) {
                                // The bytes are stored unparsed. Number, type, serial number and
                                // times come from them only when applyData runs later.
                                this.setData(Base64.decode(dataStr, Base64.NO_WRAP));
                            }
                            break;
                        case "MetaData":
                            parseMetaData(reader);
                            break;
                        case "CredentialType":
                            // Setting this makes a later applyData take the protobuf path.
                            this.setProtobufType(reader.nextInt());
                            break;
                        case "OwnerID":
                            this.setOwnerId(reader.nextLong());
                            break;
                        case "IsSystemWideAccess":
                            this.setSystemWide(reader.nextBoolean());
                            break;
                        case "TetheringEnabled" :
                            // The tethering fields have no setters and are assigned directly.
                            this.tetheringEnabled = reader.nextBoolean();
                            break;
                        case "TetheringTimeOut" :
                            this.tetheringTimeout = reader.nextInt();
                            break;
                        default:
                            reader.skipValue();
                            break;
                    }
                }

                reader.endObject();
            }
        } catch (Exception e) {
            Logger.logException(TrCookieRecord.class, "fillFromJsonReader", e);
            // Skips the values still left in the object and consumes its end, so the next token
            // read is the one after this object.
            skipRemainingObject(reader);
        }
    }

    private void skipRemainingObject(JsonReader reader){
        try{
            while(reader.hasNext() && reader.peek() != JsonToken.END_OBJECT){
                reader.skipValue();
            }
            reader.endObject();
        }
        catch (Exception e){
            Logger.logException(TrCookieRecord.class, "fillFromJsonReader.catch", e);
        }
    }

    /**
     * @return Debug information.
     */
    @Override
    public String toString() {
        // Any exception while formatting falls back to Object's toString, for example unboxing a
        // null type, a null system code passed to toHexId, or a failure inside bytesToHex.
        try {
            return String.format(Locale.US, "rowId=%d, num=%d, type=%s, serial=%d, sys=%s, data=%s", rowId,
                    number, Integer.toHexString(this.type), this.serialNumber, toHexId(this.systemCode),
                    DataConverter.bytesToHex(this.data));
        } catch (Exception e) {
            return super.toString();
        }
    }
}
