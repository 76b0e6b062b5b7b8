/*
 * Read-only, serializable bundle of a user's phone, school, student and class names, a family
 * group type, fee services and service item types. There are no setters, so the seven-argument
 * constructor is the only public way to fill it.
 */
package net.quatenex.szxy.android.entity.sx;

import java.io.Serializable;
import java.util.List;

public class UserService implements Serializable {
	private static final long serialVersionUID = -662830633304657549L;
	private String phone;
	private String schoolName;
	private String studentName;
	private String className;
	private int familyGroupType;
	/**
	 * These two lists have no access modifier, so code in the same package can read or replace
	 * them directly.
	 */
	List<FeeService> feeServiceList;
	List<Integer> serviceItemTypeList;

	/**
	 * Leaves every field null or 0. With no setters, only same-package code can fill the lists
	 * later.
	 */
	public UserService() {
	}

	/**
	 * familyGroupType comes last in the parameters but is declared before the lists. Both lists
	 * are kept by reference. Serializing an instance also needs the list implementations to be
	 * Serializable.
	 */
	public UserService(String phone, String schoolName, String studentName,
			String className, List<FeeService> feeServiceList,
			List<Integer> serviceItemTypeList, int familyGroupType) {
		this.phone = phone;
		this.schoolName = schoolName;
		this.studentName = studentName;
		this.className = className;
		this.feeServiceList = feeServiceList;
		this.serviceItemTypeList = serviceItemTypeList;
		this.familyGroupType = familyGroupType;
	}

	public String getPhone() {
		return phone;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public String getStudentName() {
		return studentName;
	}

	public String getClassName() {
		return className;
	}

	public List<FeeService> getFeeServiceList() {
		return feeServiceList;
	}

	public List<Integer> getServiceItemTypeList() {
		return serviceItemTypeList;
	}

	public int getFamilyGroupType() {
		return familyGroupType;
	}
}
