/*
 * Maps stored relation codes to constants and Chinese display labels; fromValue goes from code to
 * constant, getCode goes back, and toString supplies the label.
 */
package net.quatenex.szxy.android.enums;

/**
 * 亲属关系（开户、个人资料）
 */
public enum RelationSXEnum {

	FATHER(51), MOTHER(52), GRANDPARENT(60), BROTHER_OR_SISTER(70), OTHER(97);

	private int value;

	private RelationSXEnum(int value) {
		this.value = value;
	}

	public int getCode() {
		return value;
	}

	public Integer getRelationId() {
		return value;
	}

	/**
	 * Unrecognised codes give OTHER, never null.
	 */
	public static RelationSXEnum fromValue(int value) {
		for (RelationSXEnum relation : values()) {
			if (relation.value == value) {
				return relation;
			}
		}
		// A code matching no constant, such as 99, falls through the loop and becomes OTHER.
		return OTHER;
	}

	@Override
	public String toString() {
		// This default is the label for OTHER, the one constant without its own case.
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
