package com.brivono.fs.trframework;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * An object representation of the FirmwareSet schema.
 */
class FirmwareSet implements DbRecord, JsonSerializable {
	
	/**
	 * Fills fields from JSON. "Source" defaults to "Server" when absent. recordId, guid and
	 * ownerId are not read here and keep their current values.
	 */
	@Override
	public final void fromJson(JSONObject json){
		firmwareSetId = JsonUtil.readLong(json, "FirmwareSet_ID");
		description = JsonUtil.readString(json, "Description");
		version = JsonUtil.readString(json, "Version");
		modifiedBy = JsonUtil.readString(json, "ModifiedBy");
		modifiedDate = JsonUtil.readDate(json, "ModifedDate");
		product = JsonUtil.readString(json, "Product");
		version = JsonUtil.readString(json, "Version");
		source = JsonUtil.readString(json, "Source");
		if (source == null) {
			source = "Server";
		}
		// Images are replaced, not merged, and a missing "Images" array leaves the list empty.
		images.clear();
		ArrayList<FirmwareImageRecord> allImages = JsonUtil.parseList(FirmwareImageRecord.class, JsonUtil.readArray(json, "Images"));
		if (allImages != null) {
			images.addAll(allImages);
		}
	}
	
	/* Private Fields */
	private String guid;
	private String source;
	private Long recordId;
	private Long firmwareSetId;
	private String description;
	private Long modifiedDate;
	private String modifiedBy;
	private String product;
	private String version;
	private Long ownerId;
	private final ArrayList<FirmwareImageRecord> images = new ArrayList<FirmwareImageRecord>();
    
	/* DbConstants */
	private static String[] createColumns(int version) {
		return TableMigrations.getColumnDefinitions(columnDefinitions(version));
	}
	
	private static String[] columnNames(int version) {
		return TableMigrations.getColumnNames(columnDefinitions(version));
	}
	
	/**
	 * LinkedHashMap keeps insertion order, so definitions and names list the v1 columns first,
	 * then the v2 additions. Each version includes every column of the lower versions: version 1
	 * gives 7 columns, version 2 gives 10.
	 */
	private static Map columnDefinitions(int version) {
		Map columns = new LinkedHashMap();
		if (version >= 1) {
			columns.put("firmware_set_id", "INTEGER(8)");
			columns.put("desc", "TEXT");
			columns.put("modified_date", "INTEGER(8)");			
			columns.put("modified_by", "TEXT");			
			columns.put("product", "TEXT");			
			columns.put("version", "TEXT");
			columns.put("owner_id", "INTEGER(8)");
		}
		if (version >= 2) {
			columns.put("source", "TEXT");
			columns.put("guid", "TEXT");
			columns.put("id", "INTEGER PRIMARY KEY AUTOINCREMENT");
		}
		return columns;
	}

	// Current schema version
	private static final int CURRENT_VERSION = 2;
	
	/**
	 * Gets the schema version of the current class
	 * @return an integer representing current class schema version
	 */
	public final int getSchemaVersion(){
		return CURRENT_VERSION;
	}
	
	@Override
	public final String getTableName(){
		return "tr_firmware_set";
	}
	
	@Override
	public String[] getColumnNames() {
		return columnNames(CURRENT_VERSION);
	}
	
	@Override
	public String[] getIndexedColumns(){
		return createColumns(2);
	}
	
	/**
	 * At schema version 2 this is always recordId. An unset recordId becomes the string "null".
	 */
	@Override
	public final String[] getPrimaryKeys(){
		if (getSchemaVersion() == 1) {
			return new String[] { String.valueOf(firmwareSetId) };
		}
		return new String[] { String.valueOf(recordId) };
	}
	
	@Override
	public final String getWhereClause(){
		if (getSchemaVersion() == 1) {
			return "firmware_set_id";
		} else {
			return null;
		}
	}
	
	@Override
	public final String getOrderBy(){
		if (getSchemaVersion() == 1) {
			return String.format("%s = ?", "firmware_set_id");
		} else {
			return String.format("%s = ?", "id");
		}
	}
		
	/**
	 * Provides a method to read all the properties of the current class from
	 * the provided {@link Cursor} object
	 * 
	 * @param cursor An instance of {@link Cursor} object that has the current
	 * class values
	 */
	@Override
	public void readFromCursor(Cursor cursor) {
		// The version blocks mirror columnDefinitions, so a new column must be added to both
		// places and to toContentValues.
		int version = getSchemaVersion();
		
		if (version >= 1) {
			firmwareSetId = cursor.getLong(cursor.getColumnIndex("firmware_set_id"));
			description = cursor.getString(cursor.getColumnIndex("desc"));
			modifiedDate = cursor.getLong(cursor.getColumnIndex("modified_date"));
			modifiedBy = cursor.getString(cursor.getColumnIndex("modified_by"));
			// Strips the one-character "_" prefix added in toContentValues, so "_ABC" reads back
			// as "ABC"; a stored null reads back as null.
			String storedProduct = CursorReader.getStringObj(cursor, "product");
			product = storedProduct != null ? storedProduct.substring(1) : null;
			this.version = cursor.getString(cursor.getColumnIndex("version"));
			ownerId = cursor.getLong(cursor.getColumnIndex("owner_id"));
		}
		if (version >= 2) {
			source = cursor.getString(cursor.getColumnIndex("source"));
			guid = cursor.getString(cursor.getColumnIndex("guid"));
			recordId = cursor.getLong(cursor.getColumnIndex("id"));
		}
	}
	
	@Override
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
        
		int version = getSchemaVersion();
		if (version >= 1) {
			ContentValuesHelper.putLong(values, "firmware_set_id", this.firmwareSetId);
			ContentValuesHelper.putString(values, "desc", this.description);
			ContentValuesHelper.putLong(values, "modified_date", this.modifiedDate);
			ContentValuesHelper.putString(values, "modified_by", this.modifiedBy);
			// The "_" prefix here pairs with substring(1) in readFromCursor. Changing one requires
			// changing the other. A null product is stored as null.
			ContentValuesHelper.putString(values, "product", this.product != null ? "_" + this.product : null);
			ContentValuesHelper.putString(values, "version", this.version);
			ContentValuesHelper.putLong(values, "owner_id", this.ownerId);
		}
		if (version >= 2) {
			ContentValuesHelper.putString(values, "source", this.source);
			ContentValuesHelper.putString(values, "guid", this.guid);
			ContentValuesHelper.putLong(values, "id", this.recordId);
		}
		return values;
	}
		
	/**
	 * Upgrades a v1 table. The rename must come before the create because both use the same name,
	 * and the copy must come before the drop. Only v1 columns are copied: source and guid start
	 * null, and id is assigned by AUTOINCREMENT.
	 */
	static ArrayList upgradeToV15SqlLines(){
		ArrayList migrations = new ArrayList();

		// Rename the table
		migrations.add(TableMigrations.renameTable("tr_firmware_set", "tr_firmware_set_old_v1"));

		// Create the new table schema with current (v2) columns
		migrations.add(TableMigrations.createTable("tr_firmware_set",
				columnDefinitions(CURRENT_VERSION), null));

		// Copy data from the old table to the new table
		migrations.add(TableMigrations.copyTable("tr_firmware_set_old_v1", "tr_firmware_set", columnNames(1)));

		// Drop the old table
		migrations.add(TableMigrations.dropTable("tr_firmware_set_old_v1"));
		
		return migrations;
	}

	/**
	 * Uses the same rename, create, copy and drop order as upgradeToV15SqlLines, but the rebuilt table has
	 * the v1 schema, so source, guid and id values are not kept.
	 */
	static ArrayList downgradeFromV15SqlLines(){
		ArrayList migrations = new ArrayList();

		// Rename the table
		migrations.add(TableMigrations.renameTable("tr_firmware_set", "tr_firmware_set_old_v2"));

		// Create the new table schema with initial (v1) columns
		migrations.add(TableMigrations.createTable("tr_firmware_set",
				columnDefinitions(1), null));

		// Copy data from the old table to the new table
		migrations.add(TableMigrations.copyTable("tr_firmware_set_old_v2", "tr_firmware_set", columnNames(1)));

		// Drop the old table
		migrations.add(TableMigrations.dropTable("tr_firmware_set_old_v2"));

		return migrations;
	}

	void setOwnerId(Long ownerId) {
		this.ownerId = ownerId;
	}

	/**
	 * Copies the elements into the owned list, so later changes to the argument do not affect this
	 * record. A null argument throws.
	 */
	void setImages(ArrayList <FirmwareImageRecord> images) {
		this.images.clear();
		this.images.addAll(images);
	}

	String getDescription() {
		return description;
	}

	Long getFirmwareSetId() {
		return firmwareSetId;
	}
	
	public String getGuid() {
		return guid;
	}

	/**
	 * Returns the internal list itself, so changes made by callers alter this record.
	 */
	ArrayList <FirmwareImageRecord> getImages() {
		return images;
	}

	String getProduct() {
		return product;
	}

	String getVersion() {
		return version;
	}

	@Override
	public String toString()
	{
		try{
			// Falls back to Object.toString if formatting throws.
			return String.format(Locale.US, "id: %d, version: %s", firmwareSetId, version);
		}
		catch(Exception er){}
		return super.toString();
	}
	public String getSource() {
		return source;
	}
}
