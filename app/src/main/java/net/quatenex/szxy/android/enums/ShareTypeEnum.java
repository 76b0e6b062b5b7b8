/*
 * Kinds of share-related activity with integer codes, where UNKNOWN uses -1.
 */
package net.quatenex.szxy.android.enums;

/**
 * 分享类型
 */
public enum ShareTypeEnum {
	
	/**
	 * 分享给出处点赞
	 */
	SHARE(1),
	
	/**
	 * 分享消息的评论
	 */
	COMMENT(2),
	
	/**
	 * 分享点赞
	 */
	PARISE(3),
	
	/**
	 * 群相册评论
	 */
	CLASSPHOTO_COMMENT(4),
	
	/**
	 * 未知
	 */
	UNKNOWN(-1);
	
	private int value;
	
	private ShareTypeEnum(int value) {
		this.value = value;
	}
	
	public int getValue() {
		return this.value;
	}
	
	@Override
	public String toString() {
		// Switches on the stored code; any code that assigns nothing keeps "未知".
		String str = "未知";
		switch (this.value) {
		// 给出处点赞
		case 1:
			str = "分享";
			break;
		// 分享消息的评论
		case 2:
			str = "评论";
			break;
		// 分享点赞
		case 3:
			str = "赞";
			break;
		// 群相册评论
		case 4:
			break;
		default:
			break;
		}
		return str;
	}
}
