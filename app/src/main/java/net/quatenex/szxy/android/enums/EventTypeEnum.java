/*
 * Page gesture event types with int codes 1–3, where getTypeCode and getValue both return the same
 * stored code.
 */
package net.quatenex.szxy.android.enums;

/** 手势事件类型
 *
 */
public enum EventTypeEnum {
	PAGE_UP(1),PAGE_DOWN(2),PAGE_STATIC(3);
	
	private int name;
	
	private EventTypeEnum(int name) {
		this.name = name;
	}
	
	public int getTypeCode() {
		return name;
	}

	public int getValue() {
		return name;
	}
	
	
}
