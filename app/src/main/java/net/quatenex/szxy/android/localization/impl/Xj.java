/*
 * A BasicResourse subclass whose constructor sets the inherited regionId to a fixed string.
 */
package net.quatenex.szxy.android.localization.impl;

import net.quatenex.szxy.android.localization.BasicResourse;

public class Xj extends BasicResourse {
	public Xj() {
		this.regionId = "650000";
	}
}
