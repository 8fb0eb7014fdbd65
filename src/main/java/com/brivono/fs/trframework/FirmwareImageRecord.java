/*
 * Represents one firmware image that is loaded from JSON, stored as a row of the tr_firmware_image
 * table and split into byte chunks. fromJson fills the fields, derives the component code and
 * image format, and parses the version string into major and minor numbers; readFromCursor and
 * toContentValues move the same fields to and from a row. columnTypeMap defines the columns for
 * each schema version, and both the live column lists and the upgrade and downgrade SQL are built
 * from it. getSchemaVersion fixes the record at version 2, so every version-dependent method takes
 * its version 2 path.
 */
package com.brivono.fs.trframework;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Base64;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

class FirmwareImageRecord implements DbRecord, JsonSerializable {

    private Long firmwareImageId;
    private Long firmwareSetId;
    private String name;
    private String version;
    private Long modifiedDate;
    private String modifiedBy;
    private String image;
    private String imageFormat;
    private Integer firmwareComponent;
    private Integer versionMajor;
    private Integer versionMinor;

    private Long ownerId;
    /**
     * Package-visible rather than private; fromJson sets it to null, so it gets a value only from
     * a database row or by direct assignment.
     */
    String firmwareSetGuid;
    /**
     * Holds the autoincrement id column and serves as the primary key value at schema version 2.
     */
    private Long recordId;

    static ArrayList<String> upgradeToV15SqlLines() {
        // v1 -> v2: move the old table aside, create the v2 table,
        // copy the v1 columns back and drop the old table.
        final String tempTable = "tr_firmware_image_old_v1";
        // Only the v1 names are copied because the renamed table has no v2 columns, so
        // image_format, firmware_set_guid and id receive no copied values.
        String[] oldColumns = columnNamesFor(1);

        // The four statements must run in list order, since each one relies on the table state the
        // previous one leaves behind.
        ArrayList<String> statements = new ArrayList<>();
        statements.add(TableMigrations.renameTable("tr_firmware_image", tempTable));
        statements.add(TableMigrations.createTable("tr_firmware_image", columnTypeMap(2), null));
        statements.add(TableMigrations.copyTable(tempTable, "tr_firmware_image", oldColumns));
        statements.add(TableMigrations.dropTable(tempTable));
        return statements;
    }

    static ArrayList<String> downgradeFromV15SqlLines() {
        // Rebuilds the table with the v1 columns, keeping the v1 column data.
        final String tempTable = "tr_firmware_image_old_v2";
        String[] oldColumns = columnNamesFor(1);

        ArrayList<String> statements = new ArrayList<>();
        statements.add(TableMigrations.renameTable("tr_firmware_image", tempTable));
        // The recreated table has no image_format, firmware_set_guid or id column, so those values
        // are gone once the temp table is dropped.
        statements.add(TableMigrations.createTable("tr_firmware_image", columnTypeMap(1), null));
        statements.add(TableMigrations.copyTable(tempTable, "tr_firmware_image", oldColumns));
        statements.add(TableMigrations.dropTable(tempTable));
        return statements;
    }

    public final int getSchemaVersion() {
        return 2;
    }

    @Override
    public final String getTableName() {
        return "tr_firmware_image";
    }

    /**
     * LinkedHashMap keeps insertion order, so the columns always come out in the same sequence.
     * Versions are cumulative: version 1 gives 11 columns, version 2 gives those 11 plus 3 more,
     * and any version below 1 gives an empty map.
     */
    private static Map<String, String> columnTypeMap(int version) {
        Map<String, String> cols = new LinkedHashMap<>();
        if (version >= 1) {
            cols.put("firmware_image_id", "INTEGER(8)");
            cols.put("firmware_set_id", "INTEGER(8)");
            cols.put("image", "TEXT");
            cols.put("modified_date", "INTEGER(8)");
            cols.put("modified_by", "TEXT");
            cols.put("name", "TEXT");
            cols.put("version", "TEXT");
            cols.put("firmware_component", "INTEGER(1)");
            cols.put("owner_id", "INTEGER(8)");
            cols.put("version_major", "INTEGER(4)");
            cols.put("version_minor", "INTEGER(4)");
        }
        if (version >= 2) {
            cols.put("image_format", "TEXT");
            cols.put("firmware_set_guid", "TEXT");
            cols.put("id", "INTEGER PRIMARY KEY AUTOINCREMENT");
        }
        return cols;
    }

    private static String[] columnNamesFor(int version) {
        return TableMigrations.getColumnNames(columnTypeMap(version));
    }

    /**
     * Returns one decoded chunk for a Binary image, one chunk per CRLF-separated line for an
     * S-Record image, and an empty list for any other format, including null, because
     * equalsIgnoreCase returns false for a null argument.
     */
    final ArrayList<byte[]> getFirmwareChunks() {
        ArrayList<byte[]> chunks = new ArrayList<>();
        if ("Binary".equalsIgnoreCase(imageFormat)) {
            addBinaryChunk(chunks);
        } else if ("S-Record".equalsIgnoreCase(imageFormat)) {
            addSRecordChunks(chunks);
        }
        return chunks;
    }

    private void addBinaryChunk(ArrayList<byte[]> list) {
        // The whole Base64 image decodes into a single chunk; the null check keeps a null result
        // out of the list.
        byte[] raw = Base64.decode(image, Base64.NO_WRAP);
        if (raw != null) list.add(raw);
    }

    private void addSRecordChunks(ArrayList<byte[]> list) {
        // Splits only on CRLF pairs, so a line ended by a bare LF stays joined to the next one;
        // split drops the trailing empty string left after a final CRLF.
        String[] lines = image.split("\\r\\n");
        for (String line : lines) {
            byte[] hex = HexFormatter.hexToBytes(line);
            // Lines for which hexToBytes returns null or zero bytes are skipped.
            if (hex != null && hex.length > 0) list.add(hex);
        }
    }

    @Override
    public final String[] getPrimaryKeys() {
        // At schema version 2 the key is recordId as text, and a null recordId becomes the string
        // "null" through String.valueOf.
        return getSchemaVersion() == 1
                ? new String[]{ String.valueOf(this.firmwareImageId) }
                : new String[]{ String.valueOf(this.recordId) };
    }

    @Override
    public String[] getIndexedColumns() {
        // Built from the same version 2 column map as getColumnNames.
        return columnDefinitionsFor(2);
    }

    private static String[] columnDefinitionsFor(int version) {
        return TableMigrations.getColumnDefinitions(columnTypeMap(version));
    }

    @Override
    public void readFromCursor(Cursor cursor) {
        // The cursor must hold every column of columnTypeMap(2), because each index is looked up
        // by name with no check that the column is present.
        int v = getSchemaVersion();
        if (v >= 1) {
            // Boxed fields are filled from primitive getters, so after a read they are never null,
            // even where the column held no value.
            this.firmwareImageId = cursor.getLong(cursor.getColumnIndex("firmware_image_id"));
            this.firmwareSetId = cursor.getLong(cursor.getColumnIndex("firmware_set_id"));
            this.image = cursor.getString(cursor.getColumnIndex("image"));
            this.modifiedDate = cursor.getLong(cursor.getColumnIndex("modified_date"));
            this.modifiedBy = cursor.getString(cursor.getColumnIndex("modified_by"));
            this.name = cursor.getString(cursor.getColumnIndex("name"));
            this.version = cursor.getString(cursor.getColumnIndex("version"));
            this.firmwareComponent = cursor.getInt(cursor.getColumnIndex("firmware_component"));
            this.ownerId = cursor.getLong(cursor.getColumnIndex("owner_id"));
            this.versionMajor = cursor.getInt(cursor.getColumnIndex("version_major"));
            this.versionMinor = cursor.getInt(cursor.getColumnIndex("version_minor"));
        }
        if (v >= 2) {
            this.imageFormat = cursor.getString(cursor.getColumnIndex("image_format"));
            this.firmwareSetGuid = cursor.getString(cursor.getColumnIndex("firmware_set_guid"));
            this.recordId = cursor.getLong(cursor.getColumnIndex("id"));
        }
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        // Mirrors readFromCursor group by group; a column added to one method must be added to the
        // other and to columnTypeMap.
        int v = getSchemaVersion();
        if (v >= 1) {
            ContentValuesHelper.putLong(values, "firmware_image_id", this.firmwareImageId);
            ContentValuesHelper.putLong(values, "firmware_set_id", this.firmwareSetId);
            ContentValuesHelper.putString(values, "image", this.image);
            ContentValuesHelper.putLong(values, "modified_date", this.modifiedDate);
            ContentValuesHelper.putString(values, "modified_by", this.modifiedBy);
            ContentValuesHelper.putString(values, "name", this.name);
            ContentValuesHelper.putString(values, "version", this.version);
            ContentValuesHelper.putInteger(values, "firmware_component", this.firmwareComponent);
            ContentValuesHelper.putLong(values, "owner_id", this.ownerId);
            ContentValuesHelper.putInteger(values, "version_major", this.versionMajor);
            ContentValuesHelper.putInteger(values, "version_minor", this.versionMinor);
        }
        if (v >= 2) {
            ContentValuesHelper.putString(values, "image_format", this.imageFormat);
            ContentValuesHelper.putString(values, "firmware_set_guid", this.firmwareSetGuid);
            ContentValuesHelper.putLong(values, "id", this.recordId);
        }
        return values;
    }

    @Override
    public String[] getColumnNames() {
        return columnNamesFor(2);
    }

    @Override
    public final String getWhereClause() {
        return getSchemaVersion() == 1 ? "firmware_image_id" : null;
    }

    @Override
    public final String getOrderBy() {
        // Gives "firmware_image_id = ?" at version 1 and "id = ?" at version 2, a placeholder
        // pattern on the same column whose value getPrimaryKeys returns.
        return getSchemaVersion() == 1
                ? String.format("%s = ?", "firmware_image_id")
                : String.format("%s = ?", "id");
    }

    @Override
    public final void fromJson(JSONObject json) {
        setFirmwareImageId(JsonUtil.getLong(json, "FirmwareImage_ID"));
        setFirmwareSetId(JsonUtil.getLong(json, "FirmwareSet_ID"));
        setName(JsonUtil.getString(json, "Name"));
        setVersion(JsonUtil.getString(json, "Version"));
        setModifiedBy(JsonUtil.getString(json, "ModifiedBy"));
        setModifiedDate(JsonUtil.getLongOrNull(json, "ModifedDate"));
        setImage(JsonUtil.getString(json, "Image"));
        // The null default lets the inference below tell that ImageFormat was missing.
        setImageFormat(JsonUtil.getStringOrDefault(json, "ImageFormat", null));

        // The component code is derived from the name; when fromName finds no match, the previous
        // firmwareComponent is kept.
        FirmwareComponent component = FirmwareComponent.fromName(this.name);
        if (component != null) {
            this.firmwareComponent = component.getCode();
        }

        // Without an explicit format, an image containing a CRLF line break is taken as S-Record
        // text, and anything else, including a null image, as Binary.
        if (this.imageFormat == null) {
            if (this.image != null && this.image.contains("\r\n")) {
                this.imageFormat = "S-Record";
            } else {
                this.imageFormat = "Binary";
            }
        }

        // Clears the GUID and the old version numbers so that values from an earlier load do not
        // survive when the new version string fails to parse.
        this.firmwareSetGuid = null;
        setVersionMajor(null);
        setVersionMinor(null);
        parseVersion();
    }

    /**
     * Only a two-part dotted version is parsed: "3.12" gives major 3 and minor 12, while "3.12.1"
     * or "3" leave both null. For "3.x" the major is set to 3 before the minor throws, and the
     * error is logged rather than rethrown.
     */
    private void parseVersion() {
        try {
            String v = getVersion();
            if (v != null && v.length() > 0) {
                String[] parts = v.split("\\.");
                if (parts.length == 2) {
                    // Radix 10 reads a leading zero as decimal, so "1.05" gives minor 5.
                    setVersionMajor(Integer.valueOf(parts[0], 10));
                    setVersionMinor(Integer.valueOf(parts[1], 10));
                }
            }
        } catch (Exception e) {
            Logger.logError(getClass(), "parseVersion", e);
        }
    }

    Long getFirmwareImageId() { return this.firmwareImageId; }
    Integer getFirmwareComponent() { return this.firmwareComponent; }
    String getImageFormat() { return this.imageFormat; }
    Integer getVersionMajor() { return this.versionMajor; }
    Integer getVersionMinor() { return this.versionMinor; }

    String getVersion() { return this.version; }

    void setFirmwareImageId(Long firmwareImageId) { this.firmwareImageId = firmwareImageId; }
    void setFirmwareSetId(Long firmwareSetId) { this.firmwareSetId = firmwareSetId; }
    void setName(String name) { this.name = name; }
    void setVersion(String version) { this.version = version; }
    void setModifiedDate(Long modifiedDate) { this.modifiedDate = modifiedDate; }
    void setModifiedBy(String modifiedBy) { this.modifiedBy = modifiedBy; }
    void setImage(String image) { this.image = image; }
    void setImageFormat(String imageFormat) { this.imageFormat = imageFormat; }
    void setVersionMajor(Integer versionMajor) { this.versionMajor = versionMajor; }
    void setVersionMinor(Integer versionMinor) { this.versionMinor = versionMinor; }

    void setOwnerId(Long ownerId) { this.ownerId = ownerId; }

    @Override
    public String toString() {
        try {
            // Locale.US keeps the digits in ASCII whatever the device locale is, and null ids
            // print as "null".
            return String.format(Locale.US, "id: %d, setId: %d, name: %s, version: %s",
                    this.firmwareImageId, this.firmwareSetId, this.name, this.version);
        } catch (Exception ex) {
            return super.toString();
        }
    }
}
