/*
 * Grade sections, each built with an int code: 1–5 in declaration order and 99 for OTHER.
 */
package net.quatenex.szxy.android.enums;

public enum  GradeSection {
	NURSERY(1) , PRIMARY(2) , JUNIOR(3) , JUNIOR_HIGH(4) , COLLEGE(5) , OTHER(99);
	private int value;
	
	private GradeSection(int value) {
		this.value = value;
	}
}
