/*
 * Extends LogEntry with an upload_state column. The column name and the INTEGER(4) type are each
 * appended to the end of the parent's lists, so they stay aligned by position as long as the
 * parent's lists are. toContentValues writes the state after the parent's values, and
 * readFromCursor reads it after the parent's columns.
 */
package com.brivono.fs.trframework;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

class UploadTrackedRow extends LogEntry {

    public UploadTrackedRow() {
    }

    private Integer uploadState;

    public void setUploadState(Integer uploadState) {
        this.uploadState = uploadState;
    }

    public Integer getUploadState() {
        return uploadState;
    }

    public void clearUploadState() {
        // Clearing sets the state to 0 rather than null, so the stored value stays numeric.
        setUploadState(0);
    }

    @Override
    public ContentValues toContentValues() {
        final ContentValues values = super.toContentValues();
        ContentValuesHelper.putInteger(values, "upload_state", getUploadState());
        return values;
    }

    @Override
    public String[] getIndexedColumns() {
        String[] cols = super.getIndexedColumns();
        List<String> list = new ArrayList<>();
        for (String c :  cols) {
            list.add(c);
        }
        // Same position as "upload_state" in getColumnNames, since both are appended last.
        list.add("INTEGER(4)");
        String[] newCols = new String[list.size()];
        for(int i = 0 ; i < newCols.length ; i++){
            newCols[i] = list.get(i);
        }
        return newCols;
    }

    @Override
    public void readFromCursor(final Cursor cursor) {
        super.readFromCursor(cursor);
        // This reads a primitive int, so the state is never null after loading from a cursor.
        setUploadState(cursor.getInt(cursor.getColumnIndex("upload_state")));
    }

    @Override
    public String[] getColumnNames() {
        final String[] cols = super.getColumnNames();
        List<String> list = new ArrayList<>();
        for (String c :  cols) {
            list.add(c);
        }
        list.add("upload_state");
        String[] newCols = new String[list.size()];
        for(int i = 0 ; i < newCols.length ; i++){
            newCols[i] = list.get(i);
        }
        return newCols;
    }
}
