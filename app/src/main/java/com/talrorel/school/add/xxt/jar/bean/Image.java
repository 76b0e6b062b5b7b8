/*
 * Wraps a single url string, readable only through its getter.
 */
package com.talrorel.school.add.xxt.jar.bean;

public class Image {
	private String url;

	public String getUrl() {
		return url;
	}
}
