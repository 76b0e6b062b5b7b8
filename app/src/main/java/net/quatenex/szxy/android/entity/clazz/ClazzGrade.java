/*
 * Groups the classes of one grade under its id and name. The selected flag is only stored here,
 * for callers to read and set.
 */
package net.quatenex.szxy.android.entity.clazz;

import java.util.List;

public class ClazzGrade {

	private String gradeId;
	
	private String gradeName;
	
	/**
	 * Null until setClazzList is called; no list is created here.
	 */
	private List<Clazz> clazzList;
	
	private boolean selected;

	public String getGradeId() {
		return gradeId;
	}

	public void setGradeId(String gradeId) {
		this.gradeId = gradeId;
	}

	public String getGradeName() {
		return gradeName;
	}

	public void setGradeName(String gradeName) {
		this.gradeName = gradeName;
	}

	public List<Clazz> getClazzList() {
		return clazzList;
	}

	public void setClazzList(List<Clazz> clazzList) {
		this.clazzList = clazzList;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
}
