/*
 * A BasicResourse subclass whose constructor sets the inherited regionId to a fixed string.
 */
package net.quatenex.szxy.android.localization.impl;

import net.quatenex.szxy.android.localization.BasicResourse;

/**
 * 国际化资源
 */
public class Common extends BasicResourse {
	public Common() {
		this.regionId = "999999";
	}
}
