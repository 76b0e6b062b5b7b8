/*
 * Holds just a list of Info items behind one getter.
 */
package com.talrorel.school.add.xxt.jar.bean;

import java.util.List;

/**
 * 家长无忧资讯列表
 */
public class InfoList {
	private List<Info> infos;

	public List<Info> getInfos() {
		return infos;
	}
}
