/*
 * Converts school stages between stored integer codes and enum constants, and gives each stage its
 * Chinese display label.
 */
package net.quatenex.szxy.android.enums;

/**
 * 学校学段
 */
public enum SchoolSection {
	
	/** 幼儿园 1 */
	NURSERY(1), 
	
	/** 小学 2 */
	PRIMARY(2), 
	
	/** 中学 3 */
	MIDDLE(3),
	
	/** 高校 4 */
	COLLEGE(4), 
	
	/** 其他 */
	OTHER(99);
	
	private int value;
	
	private SchoolSection(int value) {
		this.value = value;
	}
	
	/**
	 * Codes 1 to 4 pick the matching stage; 99 and any other code, such as 0 or 5, fall back to
	 * OTHER, so the result is never null.
	 */
	public static SchoolSection fromValue(int value) {
		switch (value) {
		case 1:
			return SchoolSection.NURSERY;
		case 2:
			return SchoolSection.PRIMARY;
		case 3:
			return SchoolSection.MIDDLE;
		case 4:
			return SchoolSection.COLLEGE;
		case 99:
			return SchoolSection.OTHER;
		default:
			return SchoolSection.OTHER;
		}
	}
	
	public String getLabel() {
		String label;
		
		switch (this) {
		case NURSERY:
			label = "幼儿园";
			break;
		case PRIMARY:
			label = "小学";
			break;
		case MIDDLE:
			label = "中学";
			break;
		case COLLEGE:
			label = "高校";
			break;
		case OTHER:
			label = "其他";
			break;
		default:
			label = "其他";
			break;
		}
		
		return label;
	}
}
