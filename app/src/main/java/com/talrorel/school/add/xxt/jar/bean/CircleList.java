/*
 * Top-level holder pairing an image domain string with the list of circles.
 */
package com.talrorel.school.add.xxt.jar.bean;

import java.util.List;

/**
 * 学校圈子列表
 */
public class CircleList {
	private String imageDomain;
	private List<Circle> circleList;

	public String getImageDomain() {
		return imageDomain;
	}

	public List<Circle> getCircleList() {
		return circleList;
	}
}
