package com.brivono.fs.trframework;

import java.util.ArrayList;
import java.util.Map;

/**
 * Builds the SQL text of schema steps: create, rename, copy, drop tables, add columns and
 * indexes. Only statements are built here; TRDatabase runs them.
 */
final class TableMigrations {

    private TableMigrations() {
    }

    /** CREATE TABLE for a row class, from its column names, column types and primary key. */
    static String createTableSql(DbRecord record) {
        return buildCreateTableSql(record.getTableName(), record.getColumnNames(),
                record.getIndexedColumns(), record.getWhereClause());
    }

    /**
     * CREATE TABLE from a map of column name to SQL type, in the map's order. extra is a
     * primary-key column list ("a, b") or null.
     */
    static String createTable(String table, Map<String, String> columnTypes, String extra) {
        return buildCreateTableSql(table, getColumnNames(columnTypes),
                getColumnDefinitions(columnTypes), extra);
    }

    private static String buildCreateTableSql(String table, String[] names, String[] types,
                                              String primaryKey) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ").append(table).append(" (");
        for (int i = 0; i < names.length; i++) {
            if (i > 0) {
                sql.append(", ");
            }
            sql.append(names[i]).append(' ').append(types[i]);
        }
        if (primaryKey != null && primaryKey.length() > 0) {
            sql.append(", PRIMARY KEY (").append(primaryKey).append(')');
        }
        sql.append(");");
        return sql.toString();
    }

    static String addColumn(String table, String column, String type) {
        return "ALTER TABLE " + table + " ADD COLUMN " + column + " " + type + ";";
    }

    static String renameTable(String oldName, String newName) {
        return "ALTER TABLE " + oldName + " RENAME TO " + newName + ";";
    }

    /** Copies the named columns of every row of source into destination. */
    static String copyTable(String source, String destination, String[] columns) {
        String list = String.join(", ", columns);
        return "INSERT INTO " + destination + " (" + list + ") SELECT " + list + " FROM " + source + ";";
    }

    static String dropTable(String table) {
        return "DROP TABLE IF EXISTS " + table + ";";
    }

    static String createIndexSql(String table, String index, String column) {
        return "CREATE INDEX IF NOT EXISTS " + index + " ON " + table + " (" + column + ");";
    }

    static String dropIndexSql(String index) {
        return "DROP INDEX IF EXISTS " + index + ";";
    }

    /**
     * Rebuilds a row class's table to its own definition, keeping the values of its columns:
     * rename aside, create, copy, drop the old table.
     */
    static void appendRecreateTableSqlLines(ArrayList<String> sqlLines, DbRecord record) {
        String table = record.getTableName();
        String oldTable = table + "_old";
        sqlLines.add(renameTable(table, oldTable));
        sqlLines.add(createTableSql(record));
        sqlLines.add(copyTable(oldTable, table, record.getColumnNames()));
        sqlLines.add(dropTable(oldTable));
    }

    /** The map's keys (column names) in its order. */
    static String[] getColumnNames(Map<String, String> columnTypes) {
        return columnTypes.keySet().toArray(new String[0]);
    }

    /** The map's values (column types) in its order. */
    static String[] getColumnDefinitions(Map<String, String> columnTypes) {
        return columnTypes.values().toArray(new String[0]);
    }
}
