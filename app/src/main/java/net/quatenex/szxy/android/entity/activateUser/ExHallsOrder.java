/*
 * Serializable order record tied to a phone number and a school, with audit fields, a processing
 * state, a region and the classes it can attach to. Outside code can only write id, phone and
 * schoolId, through setters. Service, school name, class list, region name and the isCp flag have
 * both getters and setters. hasNoClasses answers the empty-class-list question for callers.
 */
package net.quatenex.szxy.android.entity.activateUser;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import net.quatenex.szxy.android.entity.clazz.Clazz;

public class ExHallsOrder implements Serializable {

	private static final long serialVersionUID = 1708629905194575634L;
	/**
	 * id
	 */
	private String id;
	/**
	 * 手机号
	 */
	private String phone;
	/**
	 * 创建时间
	 */
	private Date creationTime;
	/**
	 * 学校id
	 */
	private String schoolId;
	/**
	 * 审核人id
	 */
	private String auditorId;
	/**
	 * 审核时间
	 */
	private Date auditTime;
	/**
	 * 学生姓名
	 */
	private String studentName;
	/**
	 * 关联的班级id
	 */
	private String classId;
	/**
	 * 关联的班级名
	 */
	private String className;
	/**
	 * 业务订单
	 */
	private String adcOrderId;
	/**
	 * 学校所在的区的id
	 */
	private String regionId;
	/**
	 * 订单处理的状态
	 */
	private int state;
	
	/**
	 * Read and written only through getSchoolName and setSchoolName.
	 */
	private String schoolName;
	private String serviceName;
	/**
	 * Defaults to 0 until setServiceId is called.
	 */
	private int serviceId;
	/**
	 * May be null until setClassList is called; hasNoClasses covers both null and empty.
	 */
	private List<Clazz> classList;
	/**
	 * 省名
	 */
	private String regionName;
	
	/**
	 * Bean-style accessors drop the prefix: the getter is isCp() and the setter is setCp(boolean).
	 */
	private boolean isCp;
	/**
	 * id
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * 手机号
	 */
	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * 学校id
	 */
	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}
	/**
	 * 业务id
	 */
	public int getServiceId() {
		return serviceId;
	}

	/**
	 * 业务id
	 */
	public void setServiceId(int serviceId) {
		this.serviceId = serviceId;
	}
	/**
	 * 学校名
	 */
	public String getSchoolName() {
		return schoolName;
	}

	/**
	 * 学校名
	 */
	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}
	/**
	 * 业务名
	 */
	public String getServiceName() {
		return serviceName;
	}

	/**
	 * 业务名
	 */
	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}
	/**
	 * 班级列表
	 */
	public List<Clazz> getClassList() {
		return classList;
	}
	/**
	 * 班级列表
	 */
	public void setClassList(List<Clazz> classList) {
		this.classList = classList;
	}

	/**
	 * 省名
	 */
	public String getRegionName() {
		return regionName;
	}

	/**
	 * 省名
	 */
	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}

	public boolean isCp() {
		return isCp;
	}

	public void setCp(boolean isCp) {
		this.isCp = isCp;
	}

	/**
	 * Treats a null list and an empty list alike, so callers need no separate null check. For
	 * example, after setClassList(null) it returns true, and with a list of one Clazz it returns
	 * false.
	 */
	public boolean hasNoClasses() {
		return classList == null || classList.isEmpty();
	}
}
