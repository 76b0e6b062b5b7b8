/*
 * A BasicResourse subclass with no constructor of its own, so regionId keeps whatever the base
 * class assigns.
 */
package net.quatenex.szxy.android.localization.impl;

import net.quatenex.szxy.android.localization.BasicResourse;

public class Jxhl extends BasicResourse {
}
