/*
 * Plain holder of a name, a description and a count: the name can only be given through the
 * three-argument constructor, while description and count have setters.
 */
package net.quatenex.szxy.android.entity;

public class LabeledItem {

	private String name;
	private String description;
	/**
	 * Stays 0 when the no-argument constructor is used and setCount is never called.
	 */
	private int count;

	public LabeledItem() {
		super();
	}

	public LabeledItem(String name, String description, int count) {
		super();
		this.name = name;
		this.description = description;
		this.count = count;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

}
