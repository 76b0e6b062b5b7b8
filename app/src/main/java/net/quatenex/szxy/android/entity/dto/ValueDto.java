/*
 * Wraps a single string that is fixed at construction and read through getValue.
 */
package net.quatenex.szxy.android.entity.dto;

/**
 * @description 单个值
 *
 */
public class ValueDto extends BaseDto{
	private String value;

	public ValueDto(String value) {
		super();
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
