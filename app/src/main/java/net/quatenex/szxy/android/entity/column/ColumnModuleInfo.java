/*
 * Carries one module record, set field by field, and turns it into ContentValues keyed by the
 * column names defined in Column.
 */
package net.quatenex.szxy.android.entity.column;

import android.content.ContentValues;

public class ColumnModuleInfo {

	private String recordId;
	private String moduleType;
	private String hashCode;
	private String loginedUserId;
	
	/**
	 * Every field is put even when null, so an unset field is written as a null value.
	 */
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put(Column.ID, recordId);
		values.put(Column.MODULE_TYPE, moduleType);
		// hashCode here is a stored string field, unrelated to Object.hashCode.
		values.put(Column.HASH_CODE, hashCode);
		values.put(Column.LOGINED_USER_ID, loginedUserId);
		return values;
	}

	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}

	public void setModuleType(String moduleType) {
		this.moduleType = moduleType;
	}

	public void setHashCode(String hashCode) {
		this.hashCode = hashCode;
	}

	public void setLoginedUserId(String loginedUserId) {
		this.loginedUserId = loginedUserId;
	}
	
}
