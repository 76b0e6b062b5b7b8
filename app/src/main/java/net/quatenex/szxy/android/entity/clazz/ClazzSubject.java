/*
 * Ties one subject, by id and name, to a list of classes, held only through plain getters and
 * setters.
 */
package net.quatenex.szxy.android.entity.clazz;

import java.util.List;

public class ClazzSubject {

	private String subjectId;
	
	private String subjectName;
	
	/**
	 * Stays null until setClazzList is called.
	 */
	private List<Clazz> clazzList;

	public String getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	public List<Clazz> getClazzList() {
		return clazzList;
	}

	public void setClazzList(List<Clazz> clazzList) {
		this.clazzList = clazzList;
	}
	
}
