package net.quatenex.szxy.android.enums;

/**
 * 亲属关系
 */
public enum RelationTypeEnum {

	FATHER(51), MOTHER(52), GRANDPARENT(60), BROTHER_OR_SISTER(70), OTHER(97);

	private int value;

	private RelationTypeEnum(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public int getCode() {
		return value;
	}

	@Override
	public String toString() {
		String desc = "其他亲属";
		switch (this) {
		case FATHER:
			desc = "父亲";
			break;
		case MOTHER:
			desc = "母亲";
			break;
		case GRANDPARENT:
			desc = "祖父母或外祖父母";
			break;
		case BROTHER_OR_SISTER:
			desc = "兄弟姐妹";
			break;
		default:
			break;
		}
		return desc;
	}
}
