/*
 * Holds one grade of a school as a serializable bean: its section, name, owning school, teacher
 * ids, display order, lesson counts per part of the day, opening year, structure and the classes
 * under it. Each numeric field has a String twin in a separate field, such as strAmLessonCount
 * beside amLessonCount. No setter here copies one into the other, so each pair is filled
 * independently. The section can be set either from a GradeSection or from its stored integer
 * code.
 */
package net.quatenex.weixinserver.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class Grade implements Serializable {

	/**
	 * This is the fixed version id for Java serialization. Changing it makes previously serialized
	 * Grade objects fail to deserialize.
	 */
	private static final long serialVersionUID = 2286985948000899903L;

	private String id;
	private GradeSection section;
	private String name;
	private String schoolId;
	private String teacherId;
	private int displayOrder;

	/**
	 * These are plain ints, so each lesson count, the opening year and the structure read as 0
	 * until a setter is called.
	 */
	private int amLessonCount;
	private int nightLessonCount;
	private int pmLessonCount;
	private int openYear;
	private int structure;

	/**
	 * These are text copies of the int fields above. Nothing in this class keeps them in step with
	 * their int counterparts.
	 */
	private String strAmLessonCount;
	private String strNightLessonCount;
	private String strPmLessonCount;
	private String strOpenYear;
	private String strStructure;
	private Date creationTime;
	private String viceTeacherId;
    /**
     * This flag is stored on its own and is not derived from classList. The two can disagree
     * unless callers set both.
     */
    private boolean hasClass;

	/**
	 * setClassList stores the given list reference and getClassList returns that same reference.
	 * Changes made through either caller therefore reach this grade.
	 */
	private List<Class> classList;

	public String getStrSection() {
		return strSection;
	}

	private String strSection;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public GradeSection getSection() {
		return section;
	}

	public void setSection(GradeSection section) {
		this.section = section;
	}

	/**
	 * Converts a stored code through GradeSection.valueOf(int). For example, 3 yields JUNIOR,
	 * while an unknown code such as 7 yields OTHER rather than failing.
	 */
	public void setSection(int section) {
		this.section = GradeSection.valueOf(section);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	public String getTeacherId() {
		return teacherId;
	}

	public void setTeacherId(String teacherId) {
		this.teacherId = teacherId;
	}

	public int getDisplayOrder() {
		return displayOrder;
	}

	public void setDisplayOrder(int displayOrder) {
		this.displayOrder = displayOrder;
	}

	public int getAmLessonCount() {
		return amLessonCount;
	}

	public void setAmLessonCount(int amLessonCount) {
		this.amLessonCount = amLessonCount;
	}

	public int getNightLessonCount() {
		return nightLessonCount;
	}

	public void setNightLessonCount(int nightLessonCount) {
		this.nightLessonCount = nightLessonCount;
	}

	public int getPmLessonCount() {
		return pmLessonCount;
	}

	public void setPmLessonCount(int pmLessonCount) {
		this.pmLessonCount = pmLessonCount;
	}

	public int getOpenYear() {
		return openYear;
	}

	public void setOpenYear(int openYear) {
		this.openYear = openYear;
	}

	public int getStructure() {
		return structure;
	}

	public void setStructure(int structure) {
		this.structure = structure;
	}

	public String getStrAmLessonCount() {
		return strAmLessonCount;
	}

	public void setStrAmLessonCount(String strAmLessonCount) {
		this.strAmLessonCount = strAmLessonCount;
	}

	public String getStrNightLessonCount() {
		return strNightLessonCount;
	}

	public void setStrNightLessonCount(String strNightLessonCount) {
		this.strNightLessonCount = strNightLessonCount;
	}

	public String getStrPmLessonCount() {
		return strPmLessonCount;
	}

	public void setStrPmLessonCount(String strPmLessonCount) {
		this.strPmLessonCount = strPmLessonCount;
	}

	public String getStrOpenYear() {
		return strOpenYear;
	}

	public void setStrOpenYear(String strOpenYear) {
		this.strOpenYear = strOpenYear;
	}

	public String getStrStructure() {
		return strStructure;
	}

	public void setStrStructure(String strStructure) {
		this.strStructure = strStructure;
	}

	public Date getCreationTime() {
		return creationTime;
	}

	public void setCreationTime(Date creationTime) {
		this.creationTime = creationTime;
	}

	public String getViceTeacherId() {
		return viceTeacherId;
	}

	public void setViceTeacherId(String viceTeacherId) {
		this.viceTeacherId = viceTeacherId;
	}

	public boolean isHasClass() {
		return hasClass;
	}

	public void setHasClass(boolean hasClass) {
		this.hasClass = hasClass;
	}

	public List<Class> getClassList() {
		return classList;
	}

	public void setClassList(List<Class> classList) {
		this.classList = classList;
	}

}
