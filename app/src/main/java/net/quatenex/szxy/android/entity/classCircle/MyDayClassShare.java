/*
 * Groups one day's shares under a date string. Both fields start null, and the list is kept by
 * reference, so later edits to it show here.
 */
package net.quatenex.szxy.android.entity.classCircle;

import java.util.List;

/**
 * 个人班级圈：某一天的分享
 */
public class MyDayClassShare {

	/**
	 * Kept as text, with no parsing in this class.
	 */
	private String dateStr;

	private List<ShareContentDto> classShareList;

	public String getDateStr() {
		return dateStr;
	}

	public void setDateStr(String dateStr) {
		this.dateStr = dateStr;
	}

	public List<ShareContentDto> getClassShareList() {
		return classShareList;
	}

	public void setClassShareList(List<ShareContentDto> classShareList) {
		this.classShareList = classShareList;
	}
}
