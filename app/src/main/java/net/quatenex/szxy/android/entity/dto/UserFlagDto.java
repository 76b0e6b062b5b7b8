/*
 * Pairs a user with a boolean flag given at construction. The field initializer false is always
 * replaced by the constructor argument.
 */
package net.quatenex.szxy.android.entity.dto;

import net.quatenex.szxy.android.entity.user.EtohUser;

/**
 * @description 用户及其标志位
 *
 */
public class UserFlagDto extends BaseDto{
	private EtohUser user;
	private boolean flag = false;
	
	public UserFlagDto(EtohUser user, boolean flag) {
		super();
		this.user = user;
		this.flag = flag;
	}
	
	public EtohUser getUser() {
		return user;
	}
}
