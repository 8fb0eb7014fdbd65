/*
 * Maps one owner record between a SQLite row, JSON and files in BinaryDataStore. fromJson fills
 * the fields, pads short system codes and saves logo and photo bytes. toContentValues and
 * readFromCursor move the same fields to and from tr_owner_data. toJson reports only the ID and
 * the logo and photo update dates, zeroing any date whose file is missing. Static helpers return
 * migration lists that add or remove columns between schema versions, and _orderedColumns and
 * _schema must stay aligned by index.
 */
package com.brivono.fs.trframework;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class OwnerRow implements DbRecord, JsonSerializable {
    private Long id;
    private String name;
    private String systemCode;
    private String address;
    private String email;
    private String phone;
    private Boolean inventoryOwner;
    private Boolean meteringRequired;
    /**
     * Primitive, so it is 0 rather than null until set.
     */
    private long logoUpdateDate;
    private String webUrl;

    /**
     * Photos parsed by fromJson; null until fromJson sets it.
     */
    ArrayList<OwnerPhotoRow> images;

    public String getName() {
        return this.name;
    }

    String getPhone() {
        return this.phone;
    }

    String getSystemCode() {
        return this.systemCode;
    }

    String getAddress() {
        return this.address;
    }

    String getEmail() {
        return this.email;
    }

    long getLogoUpdateDate() {
        return this.logoUpdateDate;
    }

    @Override
    public final String getTableName() {
        return _table;
    }

    public Boolean isInventoryOwner() {
        return this.inventoryOwner;
    }

    String getWebUrl() {
        return this.webUrl;
    }

    public Boolean isMeteringRequired() {
        return this.meteringRequired;
    }

    String getLogoFileName() {
        // Derives the stored logo name from the id, e.g. id 42 gives OwnerLogo_42. fromJson saves
        // under this name and toJson checks it, so the id must be set first.
        return String.format(Locale.US, "OwnerLogo_%d", this.id);
    }

    /**
     * Base eight-column layout without web_url or the two flag columns; the v8 downgrade rebuilds
     * the table from it. A HashMap has no fixed order, so the copy step takes its column order
     * from buildColumnNames instead.
     */
    private static Map<String,String> buildColumnDefinitions() {
        Map<String,String> definitions = new HashMap<>();
        definitions.put(_id, "INTEGER PRIMARY KEY AUTOINCREMENT");
        definitions.put(_name, "TEXT");
        definitions.put(_sysCode, "TEXT");
        definitions.put(_address, "TEXT");
        definitions.put(_email, "TEXT");
        definitions.put(_phone, "TEXT");
        definitions.put(_lastLogoUpdate, "INTEGER(8)");
        definitions.put(_logoPath, "TEXT");


        return definitions;
    }

    /**
     * Columns copied back during the v8 downgrade; each must exist in both the backup and the
     * rebuilt table.
     */
    private static String [] buildColumnNames() {
        return new String [] {_id, _name, _sysCode, _address, _email, _phone, _lastLogoUpdate, _logoPath};
    }

    /**
     * Returns one migration that adds web_url as TEXT.
     */
    static ArrayList upgradeToV8SqlLines() {
        ArrayList migrations = new ArrayList();
        migrations.add(TableMigrations.addColumn(_table, _webUrl, "TEXT"));

        return migrations;
    }

    /**
     * Layout between the v8 and v12 changes, the base columns plus web_url, used when undoing the
     * v12 flags.
     */
    private static Map<String,String> buildColumnDefinitionsV3() {
        Map<String,String> definitions = buildColumnDefinitions();
        definitions.put(_webUrl, "TEXT");

        return definitions;
    }

    private static String [] buildColumnNamesV3() {
        return new String [] {_id, _name, _sysCode, _address, _email, _phone, _lastLogoUpdate, _logoPath, _webUrl};
    }

    /**
     * Removes web_url by rebuilding the table: rename to a backup, create the base table, copy the
     * eight base columns, then drop the backup. The order matters, because the create needs the
     * original name free and the copy needs the backup still present. Any web_url values are lost.
     */
    static ArrayList downgradeFromV8SqlLines() {
        ArrayList migrations = new ArrayList();

        // Backup the owner table
        migrations.add(TableMigrations.renameTable(_table, _table + "_old_v2"));

        // Rebuild the owner table
        migrations.add(TableMigrations.createTable(_table, buildColumnDefinitions(), null));

        // Copy the owner data
        migrations.add(TableMigrations.copyTable(_table + "_old_v2", _table, buildColumnNames()));
        migrations.add(TableMigrations.dropTable(_table + "_old_v2"));


        return migrations;
    }

    /**
     * Adds both flag columns as INTEGER(1), which toContentValues fills with 1 or 0.
     */
    static ArrayList upgradeToV12SqlLines() {
        ArrayList migrations = new ArrayList();
        migrations.add(TableMigrations.addColumn(_table, _inventoryOwner, "INTEGER(1)"));
        migrations.add(TableMigrations.addColumn(_table, _meteringRequired, "INTEGER(1)"));

        return migrations;
    }

    /**
     * Same rename, rebuild, copy and drop sequence as the v8 downgrade, but with an _old_v3 backup
     * name. It keeps web_url and discards both flag columns and their values.
     */
    static ArrayList downgradeFromV12SqlLines() {
        ArrayList migrations = new ArrayList();

        // Backup the owner table
        migrations.add(TableMigrations.renameTable(_table, _table + "_old_v3"));

        // Rebuild the owner table
        migrations.add(TableMigrations.createTable(_table, buildColumnDefinitionsV3(), null));

        // Copy the owner data
        migrations.add(TableMigrations.copyTable(_table + "_old_v3", _table, buildColumnNamesV3()));
        migrations.add(TableMigrations.dropTable(_table + "_old_v3"));

        return migrations;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public final String[] getPrimaryKeys() {
        // One value for the single placeholder in getOrderBy; a null id becomes the string null.
        return new String[]{String.valueOf(this.getId())};
    }

    @Override
    public ContentValues toContentValues() {
        // Writes ten columns, leaving logo_path unset. Both flag getters are unboxed below, so
        // each flag must be non-null or this throws NullPointerException. readFromCursor always
        // sets them.
        ContentValues values = new ContentValues();

        ContentValuesHelper.putLong(values, _id, this.getId());
        ContentValuesHelper.putString(values, _name, this.getName());
        ContentValuesHelper.putString(values, _sysCode, this.getSystemCode());
        ContentValuesHelper.putString(values, _address, this.getAddress());
        ContentValuesHelper.putString(values, _webUrl, this.getWebUrl());
        ContentValuesHelper.putString(values, _email, this.getEmail());
        ContentValuesHelper.putString(values, _phone, this.getPhone());
        ContentValuesHelper.putLong(values, _lastLogoUpdate, this.getLogoUpdateDate());
        ContentValuesHelper.putInteger(values, _inventoryOwner, this.isInventoryOwner() ? 1 : 0);
        ContentValuesHelper.putInteger(values, _meteringRequired, this.isMeteringRequired() ? 1 : 0);

        return values;
    }

    @Override
    public String[] getIndexedColumns() {
        // Returns all eleven SQL type strings from _schema, index-aligned with getColumnNames.
        return new String[] {
                _schema[0],
                _schema[1],
                _schema[2],
                _schema[3],
                _schema[4],
                _schema[5],
                _schema[6],
                _schema[7],
                _schema[8],
                _schema[9],
                _schema[10]
        };
    }

    @Override
    public final String getWhereClause() {
        // Returns null, whereas CookieMetaDataRow lists its key columns here.
        return null;
    }

    @Override
    public final String getOrderBy() {
        // Despite the name, yields the condition id = ?, matched by getPrimaryKeys.
        return String.format("%s = ?", _id);
    }

    @Override
    public void readFromCursor(Cursor cursor) {
        // Expects the cursor to carry all ten read columns, including web_url and both flags.
        this.setId(cursor.getLong(cursor.getColumnIndex(_id)));
        this.setName(cursor.getString(cursor.getColumnIndex(_name)));
        this.setSystemCode(cursor.getString(cursor.getColumnIndex(_sysCode)));
        this.setAddress(cursor.getString(cursor.getColumnIndex(_address)));
        this.setWebUrl(cursor.getString(cursor.getColumnIndex(_webUrl)));
        this.setEmail(cursor.getString(cursor.getColumnIndex(_email)));
        this.setPhone(cursor.getString(cursor.getColumnIndex(_phone)));
        this.setLogoUpdateDate(cursor.getLong(cursor.getColumnIndex(_lastLogoUpdate)));
        // Any stored value other than 1 reads as false, so both flags come back non-null.
        this.setInventoryOwner(cursor.getInt(cursor.getColumnIndex(_inventoryOwner)) == 1);
        this.setMeteringRequired(cursor.getInt(cursor.getColumnIndex(_meteringRequired)) == 1);
    }

    @Override
    public String[] getColumnNames() {
        // Returns a copy so callers cannot alter the shared static array.
        return _orderedColumns.clone();
    }

    @Override
    public final JSONObject toJson() {
        JSONObject owner = new JSONObject();
        // Only the ID, the logo date and the image names and dates are serialized. Name, phone and
        // the other fields are not written.
        JsonUtil.put(owner, "ID", this.id);

        long logoUpdate = 0;
        // A logo whose file is missing reports date 0 even when logoUpdateDate is set.
        if (BinaryDataStore.fileExists(getLogoFileName())) {
            logoUpdate = this.logoUpdateDate;
        }
        JSONObject logo = new JSONObject();
        JsonUtil.put(logo, "BinaryUpdateDate", DateUtils.formatJsonDate(logoUpdate));
        JsonUtil.put(owner, "Logo", logo);

        JSONArray images = new JSONArray();
        // With no parsed images, an empty array is still written.
        if (this.images != null) {
            for (OwnerPhotoRow photo : this.images) {
                JSONObject image = new JSONObject();
                JsonUtil.put(image, "Name", photo.name);
                JsonUtil.put(image, "BinaryUpdateDate", DateUtils.formatJsonDate(BinaryDataStore.fileExists(photo.getImageFileName()) ? photo.lastUpdate : 0L));
                images.put(image);
            }
        }
        JsonUtil.put(owner, "Images", images);

        return owner;
    }

    @Override
    public final void fromJson(JSONObject owner) {
        // The ID is read first because getLogoFileName and each photo's ownerId below depend on
        // it.
        this.setId(JsonUtil.readLong(owner, "ID"));

        this.setName(JsonUtil.readString(owner, "Name"));
        this.setSystemCode(JsonUtil.readString(owner, "SystemCode"));
        this.setAddress(JsonUtil.readString(owner, "Address"));
        this.setWebUrl(JsonUtil.readString(owner, "WebUrl"));
        this.setEmail(JsonUtil.readString(owner, "Email"));
        this.setPhone(JsonUtil.readString(owner, "Phone"));
        this.setInventoryOwner(JsonUtil.readBoolean(owner, "IsInventoryOwner"));
        this.setMeteringRequired(JsonUtil.readBoolean(owner, "MeteringRequired"));

        // Pad short system codes to eight hex digits
        if (this.systemCode != null && this.systemCode.length() < 8) {
            // Parses the code as hex and reformats it to eight uppercase digits, e.g. 1a2b becomes
            // 00001A2B. Text that does not parse becomes 00000000. Codes of eight or more
            // characters are kept as they are.
            this.systemCode = String.format(Locale.US, "%08X", StringParser.parseLongRadixOrDefault(this.systemCode, 16, 0L));
        }

        JSONObject logo = JsonUtil.readObject(owner, "Logo");
        if (logo != null) {
            byte [] logoData = JsonUtil.readBytes(logo, "BinaryData");
            // The date is stored even when no BinaryData is present.
            this.setLogoUpdateDate(JsonUtil.readDate(logo, "BinaryUpdateDate"));
            // Without new bytes, any logo file already stored is left as it is.
            if (logoData != null) {
                BinaryDataStore.saveBinary(this.getLogoFileName(), logoData);
            }
        }

        // Replaces any earlier image list; each photo is tied to this owner's id before its bytes
        // are saved.
        images = JsonUtil.parseList(OwnerPhotoRow.class, JsonUtil.readArray(owner, "Images"));
        if (images != null) {
            for (OwnerPhotoRow image : images) {
                image.ownerId = this.id;
                if (image.binaryData != null) {
                    BinaryDataStore.saveBinary(image.getImageFileName(), image.binaryData);
                }
            }
        }
    }

    void setSystemCode(String sysCode) {
        this.systemCode = sysCode;
    }

    void setAddress(String address) {
        this.address = address;
    }

    void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    void setEmail(String email) {
        this.email = email;
    }

    void setPhone(String phone) {
        this.phone = phone;
    }

    public void setInventoryOwner(Boolean inventory) {
        this.inventoryOwner = inventory;
    }

    public void setMeteringRequired(Boolean required) {
        this.meteringRequired = required;
    }

    public Long getId() {
        return this.id;
    }

    void setLogoUpdateDate(long lastLogoUpdate) {
        this.logoUpdateDate = lastLogoUpdate;
    }

    @Override
    public String toString() {
        // A failure while formatting falls back to Object.toString instead of propagating.
        try {
            return String.format(
                    Locale.US, "id: %d, name: %s, systemCode: %s, phone: %s, address: %s, webUrl: %s, " +
                            "inventoryOwner: %s, meteringRequired: %s, " +
                            "lastLogoUpdate: %s", this.id, this.name, this.systemCode, this.phone,
                            this.address, this.webUrl, this.inventoryOwner, this.meteringRequired,
                            DateUtils.formatForLog(this.logoUpdateDate));

        } catch (Exception e) {
            return super.toString();
        }
    }

    private static final String _id = "id";
    private static final String _name = "name";
    private static final String _sysCode = "system_code";
    private static final String _address = "address";
    private static final String _email = "email";
    private static final String _phone = "phone";
    private static final String _lastLogoUpdate = "last_logo_update";
    private static final String _logoPath = "logo_path";
    private static final String _inventoryOwner = "is_inventory_owner";
    private static final String _meteringRequired = "metering_required";
    private static final String _webUrl = "web_url";

    /**
     * Full column order; each index must match the type at the same index in _schema, e.g. index 9
     * is_inventory_owner with INTEGER(1).
     */
    private static final String [] _orderedColumns = new String [] {
            _id,
            _name,
            _sysCode,
            _address,
            _email,
            _phone,
            _lastLogoUpdate,
            _logoPath,
            _webUrl,
            _inventoryOwner,
            _meteringRequired
    };

    /**
     * Types aligned by index with _orderedColumns, so a new column must be added to both arrays at
     * the same position.
     */
    private static final String [] _schema = new String [] {
            "INTEGER PRIMARY KEY AUTOINCREMENT",
            "TEXT",
            "TEXT",
            "TEXT",
            "TEXT",
            "TEXT",
            "INTEGER(8)",
            "TEXT",
            "TEXT",
            "INTEGER(1)",
            "INTEGER(1)"
    };

    private static final String _table = "tr_owner_data";
}
