/*
 * Three in/out directions, each with a fixed int code and a display label. toString returns the
 * label, so string use shows the Chinese text and not the constant name.
 */
package net.quatenex.szxy.android.entity.kaoqin;

/**
 * @description 进出类型
 *
 */
public enum IoTypeEnum {
	
	/**
	 * ADAPT is 3 and shows "either", IN is 2 and shows "in", OUT is 1 and shows "out".
	 */
	ADAPT(3), IN(2), OUT(1);

	private int value;

	IoTypeEnum(int value) {
		this.value = value;
	}

	public String getLabel() {
		
		String label = "";
		
		switch (this) {
		case ADAPT:
			label = "均可";
			break;
		case IN:
			label = "进";
			break;
		case OUT:
			label = "出";
			break;
		default:
			break;
		}

		return label;
	}

	@Override
	public String toString() {
		return getLabel();
	}

	public int getValue() {
		return value;
	}
}
