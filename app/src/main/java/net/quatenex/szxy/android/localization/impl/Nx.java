/*
 * A BasicResourse subclass whose constructor sets the inherited regionId to a fixed string.
 */
package net.quatenex.szxy.android.localization.impl;

import net.quatenex.szxy.android.localization.BasicResourse;

public class Nx extends BasicResourse {
	public Nx() {
		this.regionId = "640000";
	}
}
