/*
 * Carries only an image url string, read through its getter.
 */
package com.talrorel.school.add.xxt.jar.bean;

public class User {
	private String imageUrl;

	public String getImageUrl() {
		return imageUrl;
	}
}
