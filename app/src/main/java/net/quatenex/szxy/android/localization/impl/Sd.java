/*
 * A BasicResourse subclass whose constructor sets the inherited regionId to a fixed string.
 */
package net.quatenex.szxy.android.localization.impl;

import net.quatenex.szxy.android.localization.BasicResourse;

public class Sd extends BasicResourse {
	
	public Sd() {
		this.regionId = "370000";
	}

}
