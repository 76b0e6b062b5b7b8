/*
 * Serializable holder of an image URL and an x, y point, all set once in the constructor with no
 * setters. defaultBitmap is never assigned in this class, so getDefaultBitmap returns null unless
 * something else sets the field.
 */
package com.obbelix.common.model;

import android.graphics.Bitmap;

import java.io.Serializable;

public class ImageArg implements Serializable {

	private static final long serialVersionUID = -7112723918146170277L;

	private String url;

	private float pointX;

	private float pointY;

	private Bitmap defaultBitmap;

	public ImageArg(String url, float pointX, float pointY) {
		this.url = url;
		this.pointX = pointX;
		this.pointY = pointY;
	}

	public String getUrl() {
		return url;
	}

	public float getPointX() {
		return pointX;
	}

	public float getPointY() {
		return pointY;
	}

	public Bitmap getDefaultBitmap() {
		return defaultBitmap;
	}
}
