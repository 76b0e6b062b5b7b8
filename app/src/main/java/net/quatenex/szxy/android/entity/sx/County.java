/*
 * Leaf of the province, city and county tree, holding an id and a name.
 */
package net.quatenex.szxy.android.entity.sx;

import java.io.Serializable;

/**
 * 县/区
 */
public class County implements Serializable {
	private static final long serialVersionUID = 6602184473917290511L;
	private String id;
	private String name;

	/**
	 * The id can be set, but this class has no getter for it.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
