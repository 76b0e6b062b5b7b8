/*
 * Links a record id to a column id and turns that pair into ContentValues. number is a separate
 * int, set only by the (String, int) constructor and read through getNumber.
 */
package net.quatenex.szxy.android.entity.column;

import android.content.ContentValues;

public class ColumnRef {
	
	private String recordId;
	private String columnId;
	private int number;
	
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put(Column.ID, recordId);
		// The column id key is a string literal here, not a Column constant.
		values.put("column_id", columnId);
		return values;
	}

	public ColumnRef() {
	}

	public ColumnRef(String recordId, String columnId) {
		this.recordId = recordId;
		this.columnId = columnId;
	}
	
	public ColumnRef(String columnId, int number) {
		this.columnId = columnId;
		this.number = number;
	}

	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}

	public String getColumnId() {
		return columnId;
	}

	public void setColumnId(String columnId) {
		this.columnId = columnId;
	}

	public int getNumber() {
		return number;
	}
	
}
