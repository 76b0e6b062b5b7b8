/*
 * Maps integer study-mode codes 1, 2, 3 and 9 to constants with Chinese labels; valueOf(int)
 * starts from OTHER and replaces it only for codes 1 to 3.
 */
package net.quatenex.weixinserver.entity;

public enum StudyMode {
	EXTERN(1), 
	IN_RESIDENCE(2), 
	SLEEP_OVER(3), 
	OTHER(9);
	int value;

	private StudyMode(int value) {
		this.value = value;
	}

	public int getValue() {
		return this.value;
	}

	public static StudyMode valueOf(int value) {
		StudyMode mode = OTHER;
		switch (value) {
		case 1:
			mode = EXTERN;
			break;
		case 2:
			mode = IN_RESIDENCE;
			break;
		case 3:
			mode = SLEEP_OVER;
		}
		return mode;
	}

	public String getDescription() {
		String desc = "";
		switch (this) {
		case EXTERN:
			desc = "走读";
			break;
		case IN_RESIDENCE:
			desc = "住校";
			break;
		case SLEEP_OVER:
			desc = "借宿";
			break;
		case OTHER:
		default:
			desc = "其他";
		}
		return desc;
	}

	/**
	 * Repeats getDescription's switch, so string concatenation shows the label; the two switches
	 * must stay in step.
	 */
	@Override
	public String toString() {
		String desc = "";
		switch (this) {
		case EXTERN:
			desc = "走读";
			break;
		case IN_RESIDENCE:
			desc = "住校";
			break;
		case SLEEP_OVER:
			desc = "借宿";
			break;
		case OTHER:
		default:
			desc = "其他";
		}
		return desc;
	}
}
