/*
 * Holds one school class as a plain serializable record: id, name, code and teacher id, plus an
 * optional subject, subject and user lists, and a selection flag. Callers fill it through
 * constructors or setters; nothing is validated, and getters return the same list references the
 * setters stored.
 */
package net.quatenex.szxy.android.entity.clazz;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import net.quatenex.szxy.android.entity.user.EtohUser;
import net.quatenex.weixinserver.entity.User;

/**
 * Serializing a Clazz also serializes its lists, subject and grade, so every non-null one must
 * hold Serializable objects.
 */
public class Clazz implements Serializable {

	/**
	 * Kept fixed so that previously serialized copies still deserialize after field changes;
	 * changing it makes Java reject them with InvalidClassException.
	 */
	private static final long serialVersionUID = -8816467796038770736L;

	private String id;
	private String name;
	
	private String teacherId;
	
	private String viceTeacherId;
	
	private String schoolId;
	
	private String code;

	private String gradeId;

	private ClazzGrade grade;
	
	private Date creationTime;
	
	private int userNum;
	
	private int displayOrder;
	
	private boolean hasStudent;
	
	private List<User> userList;
	
	private ClazzSubject subject;
	
	private List<ClazzSubject> subjectList;
	
	private List<EtohUser> etohUserList;

	/**
	 * This flag is not transient, so it is part of any serialized copy.
	 */
	private boolean isSelected;
	
	public Clazz() {
	}

	/**
	 * Sets only id and name; every other field keeps its default of null, zero or false.
	 */
	public Clazz(String id, String name) {
		this.id = id;
		this.name = name;
	}

	/**
	 * Leaves id null. Only the two-argument constructor or setId gives it a value.
	 */
	public Clazz(String name) {
		this.name = name;
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTeacherId() {
		return teacherId;
	}

	public void setTeacherId(String teacherId) {
		this.teacherId = teacherId;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * Writes the same field as setId, so whichever is called last wins.
	 */
	public void setClassId(String classId) {
		this.id = classId;
	}

	/**
	 * Writes the same field as setName.
	 */
	public void setClassName(String className) {
		this.name = className;
	}

	public ClazzSubject getSubject() {
		return subject;
	}

	/**
	 * The single subject and subjectList are separate fields; setting one leaves the other
	 * unchanged.
	 */
	public void setSubject(ClazzSubject subject) {
		this.subject = subject;
	}

	public List<ClazzSubject> getSubjectList() {
		return subjectList;
	}

	public void setSubjectList(List<ClazzSubject> subjectList) {
		this.subjectList = subjectList;
	}
	
	public List<EtohUser> getEtohUserList() {
		return etohUserList;
	}

	public void setEtohUserList(List<EtohUser> etohUserList) {
		this.etohUserList = etohUserList;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	
}
