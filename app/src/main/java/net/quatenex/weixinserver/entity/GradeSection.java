/*
 * Lists school sections with fixed integer codes 1 to 5 and 99. valueOf(int) converts a stored
 * code back to a constant, and getDescription gives each constant a Chinese label.
 */
package net.quatenex.weixinserver.entity;

public enum GradeSection {
	NURSERY(1), PRIMARY(2), JUNIOR(3), JUNIOR_HIGH(4), COLLEGE(5), OTHER(99);

	private int value;

	private GradeSection(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
    /**
     * Returns the code as text, for example "4" for JUNIOR_HIGH.
     */
    public String getStringValue() {
        return String.valueOf(value);
    }
	/**
	 * Any code outside 1 to 5 maps to OTHER, the same constant as code 99, so valueOf(0) returns
	 * OTHER.
	 */
	public static GradeSection valueOf(int value) {
		GradeSection section = OTHER;
		switch (value) {
		case 1:
			section = NURSERY;
			break;
		case 2:
			section = PRIMARY;
			break;
		case 3:
			section = JUNIOR;
			break;
		case 4:
			section = JUNIOR_HIGH;
			break;
		case 5:
			section = COLLEGE;
			break;
		case 99:
			section = OTHER;
			break;
		default:
			section = OTHER;
			break;
		}
		return section;
	}

	public String getDescription() {
		String desc = "其他";
		switch (this) {
		case NURSERY:
			desc = "幼儿园";
			break;
		case PRIMARY:
			desc = "小学";
			break;
		case JUNIOR:
			desc = "初中";
			break;
		case JUNIOR_HIGH:
			desc = "高中";
			break;
		case COLLEGE:
			desc = "高校";
			break;
		case OTHER:
			desc = "其他";
			break;
		default:
			desc = "其他";
			break;
		}

		return desc;
	}

	/**
	 * This overloads equals(Object) rather than overriding it, so it is chosen only when the
	 * argument's static type is GradeSection.
	 */
	public boolean equals(GradeSection gradeSection) {
		return gradeSection != null && this.value == gradeSection.value;
	}
}
