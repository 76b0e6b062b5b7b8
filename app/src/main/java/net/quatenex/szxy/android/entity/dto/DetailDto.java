/*
 * Serializable name and value pair of strings, set once in the constructor and only readable
 * afterwards because there are no setters.
 */
package net.quatenex.szxy.android.entity.dto;

import java.io.Serializable;

/**
 * @description 键值dto
 *
 */
public class DetailDto implements Serializable{
	
	private static final long serialVersionUID = -3697599038648850800L;
	
	private String name;
	private String value;
	
	public DetailDto(String name, String value) {
		super();
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
