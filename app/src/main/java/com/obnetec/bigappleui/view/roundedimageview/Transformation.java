/*
 * Declares a bitmap-to-bitmap transform that is paired with a string key.
 */
package com.obnetec.bigappleui.view.roundedimageview;

import android.graphics.Bitmap;

public interface Transformation {
	public abstract Bitmap transform(Bitmap source);

	public abstract String key();
}
