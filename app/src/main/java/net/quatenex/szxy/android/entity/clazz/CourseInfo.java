/*
 * Describes one timetable slot, a day of the week and a section number, with the subject, class
 * and teacher for that slot; it implements Serializable.
 */
package net.quatenex.szxy.android.entity.clazz;

import java.io.Serializable;

public class CourseInfo implements Serializable {

	private static final long serialVersionUID = -8818349058486909394L;
	
	/**
	 * dayOfWeek and section are plain ints with no range check; callers decide what their values
	 * mean.
	 */
	private int dayOfWeek;
	
	private int section;
	
	private String subjectId;
	
	private String subjectName;

	private String className;

	private String teacherName;
	
	private String classId;
	
	public CourseInfo() {
	}

	/**
	 * Sets only the display fields, leaving subjectId and classId null until their setters run;
	 * className and teacherName can be set nowhere else.
	 */
	public CourseInfo(int dayOfWeek, int section, String subjectName, String className, String teacherName) {
		this.dayOfWeek = dayOfWeek;
		this.section = section;
		this.subjectName = subjectName;
		this.className = className;
		this.teacherName = teacherName;
	}

	public int getDayOfWeek() {
		return dayOfWeek;
	}

	public void setDayOfWeek(int dayOfWeek) {
		this.dayOfWeek = dayOfWeek;
	}

	public int getSection() {
		return section;
	}

	public void setSection(int section) {
		this.section = section;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	public String getClassName() {
		return className;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getClassId() {
		return classId;
	}

	public String getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}
	
}
