/*
 * Enum of entry grouping types keyed by an upload type code from 1 to 3, convertible both from
 * that code and from its Chinese display name.
 */
package net.quatenex.szxy.android.enums;

public enum EpEntryGroupTypeEnum {
	PERSON(1),
	CLASS(2),
	FAMILY(3);
	
	private int uploadType;
	
	private EpEntryGroupTypeEnum(int uploadType) {
		this.uploadType = uploadType;
	}
	
	/**
	 * Any code outside 1–3 returns null, so callers must check the result.
	 */
	public static EpEntryGroupTypeEnum fromUploadType(int uploadType) {
		switch (uploadType) {
			case 1 : return PERSON;
			case 2 : return CLASS;
			case 3 : return FAMILY;
		}
		return null;
	}

	public String getDisplayName() {
		String str = "";
		switch (this) {
			case PERSON : str = "个人"; break;
			case CLASS : str = "班级"; break;
			case FAMILY : str = "家庭"; break;
		}
		return str;
	}

	@Override
	public String toString() {
		return this.getDisplayName();
	}

	public int getUploadType() {
		return uploadType;
	}
	
	/**
	 * Exact, case-sensitive match against the three labels; null or any other text leaves the
	 * result null.
	 */
	public static EpEntryGroupTypeEnum fromDisplayName(String displayName) {
		EpEntryGroupTypeEnum pufTypeEnum = null;
		if ("个人".equals(displayName)) {
			pufTypeEnum = PERSON;
		}
		if ("班级".equals(displayName)) {
			pufTypeEnum = CLASS;
		}
		if ("家庭".equals(displayName)) {
			pufTypeEnum = FAMILY;
		}
		return pufTypeEnum;
	}
}
