/*
 * A BasicResourse subclass whose constructor sets the inherited regionId to a fixed string.
 */
package net.quatenex.szxy.android.localization.impl;

import net.quatenex.szxy.android.localization.BasicResourse;

public class ShanXi extends BasicResourse {
	public ShanXi() {
		this.regionId = "610000";
	}
}
