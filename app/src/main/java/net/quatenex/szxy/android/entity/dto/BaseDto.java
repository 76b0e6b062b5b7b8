package net.quatenex.szxy.android.entity.dto;

/**
 * @description dto的公共基类
 *
 */
public class BaseDto {
	
}
