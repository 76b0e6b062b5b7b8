/*
 * Read-only bean: its private fields have no setters, so they are set reflectively, as Gson does
 * in StringRequest; an absent JSON key leaves strings and lists null and counts 0.
 */
package com.talrorel.school.add.xxt.jar.bean;

import java.util.List;

public class Circle {
	private String circleId;
	private String circleName;
	private Image image;
	private String newReplayTitle;
	private int postCount;
	private int userCount;
	private List<User> users;

	public String getCircleId() {
		return circleId;
	}

	public String getCircleName() {
		return circleName;
	}

	public Image getImage() {
		return image;
	}

	public String getNewReplayTitle() {
		return newReplayTitle;
	}

	public int getPostCount() {
		return postCount;
	}

	public int getUserCount() {
		return userCount;
	}

	public List<User> getUsers() {
		return users;
	}
}
