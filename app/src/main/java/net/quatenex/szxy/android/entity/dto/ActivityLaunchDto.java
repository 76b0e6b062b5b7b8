/*
 * Bundles a user, a class to launch and a Bundle of extras into one value that has no setters, so
 * all three are fixed at construction. The no-argument constructor leaves all three null.
 */
package net.quatenex.szxy.android.entity.dto;

import android.os.Bundle;

import net.quatenex.szxy.android.entity.user.EtohUser;

public class ActivityLaunchDto extends BaseDto{
	
	private EtohUser user;
	private Class<?> activityClass;
	private Bundle extras;
	public ActivityLaunchDto() {
		super();
	}
	public ActivityLaunchDto(EtohUser user, Class<?> activityClass,
			Bundle extras) {
		super();
		this.user = user;
		this.activityClass = activityClass;
		this.extras = extras;
	}
	public EtohUser getUser() {
		return user;
	}
	public Class<?> getActivityClass() {
		return activityClass;
	}
	public Bundle getExtras() {
		return extras;
	}
}
