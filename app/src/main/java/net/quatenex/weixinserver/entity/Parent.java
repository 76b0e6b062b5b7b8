/*
 * Holds one parent or guardian record linked to a student: contact phone, relation code, binding
 * scope, account and school ids, fee and payment details, and flags for add, cancel and audit
 * handling. Two records are equal when they share studentId and phone, and hashCode uses the same
 * two fields. A hash set or map of Parent objects therefore keeps one entry per student and phone,
 * whatever the other fields hold. The nested RelationEnum turns the stored relation code into a
 * constant and a Chinese label, which getParentDescription returns.
 */
package net.quatenex.weixinserver.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class Parent implements Serializable {

	/**
	 * These are binding-scope codes. A new Parent starts at BOUND_PROVINCE through the initializer
	 * on bound.
	 */
	public static final int BOUND_PROVINCE = 1;
	public static final int BOUND_ALL = 2;

	/**
	 * These are relation codes stored in relation. RelationEnum.valueOf switches on these same
	 * constants, so a new code must be added both here and in the enum.
	 */
	public static final int RELATION_FATHER = 51;
	public static final int RELATION_MOTHER = 52;
	public static final int RELATION_GRANDPARENT = 60;
	public static final int RELATION_BROTHER_OR_SISTER = 70;
	public static final int RELATION_OTHER = 97;

	private static final long serialVersionUID = -704285744663249825L;

	private String id;
	private String name;
	private String phone;
	private String studentId;
	private int relation;
	private String relationName;
	private int bound = BOUND_PROVINCE;
	private String userId;
	private String schoolId;
	private Date creationTime;
	private Date startTime;
	private String feeServiceString;
	private String studentName;
	private String studentCode;
	private String payPhone;
	private String ecCode;
	private boolean isCancel;
	private boolean isAdd;
	/**
	 * isNormal starts true; isCancel, isAdd, isCanAudit and hasAccount start false.
	 */
	private boolean isNormal = true;
	private boolean isCanAudit = false;
	private String errorTip;

	public String getEcCode() {
		return ecCode;
	}

	public void setEcCode(String ecCode) {
		this.ecCode = ecCode;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}



	public String getStudentName() {
		return studentName;
	}

	public void setStudentName(String studentName) {
		this.studentName = studentName;
	}

	/**
	 * 是否有账户
	 */
	private boolean hasAccount;

	public String getId() {
		return id;
	}

	public int getBound() {
		return bound;
	}

	public void setBound(int bound) {
		this.bound = bound;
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

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getRelation() {
		return relation;
	}

	public void setRelation(int relation) {
		this.relation = relation;
	}

	public String getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	public String getStudentId() {
		return studentId;
	}

	public void setStudentId(String studentId) {
		this.studentId = studentId;
	}

	/**
	 * 通过studentId、 phone判断两个对象是否equals
	 */
	@Override
	public boolean equals(Object obj) {
		// instanceof is false for null, so equals(null) returns false before any field is read.
		// Subclasses of Parent also pass this check.
		if (!(obj instanceof Parent)) {
			return false;
		}

		if (this == obj) {
			return true;
		}

		Parent rhs = (Parent) obj;

		// EqualsBuilder treats two null values as equal. Two records with null studentId and the
		// same phone therefore compare equal.
		return new EqualsBuilder().append(studentId, rhs.getStudentId()).append(phone, rhs.getPhone()).isEquals();
	}

	/**
	 * 通过studentId、 phone生成“hashcode”
	 */
	@Override
	public int hashCode() {
		// Uses the same fields as equals, in the same order, so equal records share a hash code.
		// Changing studentId or phone while a record sits in a hash set leaves it in the wrong
		// bucket.
		return new HashCodeBuilder().append(studentId).append(phone).toHashCode();
	}

	public String getParentDescription() {
		// A relation code that is not one of the RELATION_ constants maps to UNKNOWN. For example,
		// the default relation of 0 gives the unknown-relative label instead of failing.
		return RelationEnum.valueOf(this.relation).getDescription();
	}

	public Date getCreationTime() {
		return creationTime;
	}

	public void setCreationTime(Date creationTime) {
		this.creationTime = creationTime;
	}

	public boolean hasAccount() {
		return hasAccount;
	}

	public void setHasAccount(boolean hasAccount) {
		this.hasAccount = hasAccount;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getFeeServiceString() {
		return feeServiceString;
	}

	public void setFeeServiceString(String feeServiceString) {
		this.feeServiceString = feeServiceString;
	}

	public String getStudentCode() {
		return studentCode;
	}

	public void setStudentCode(String studentCode) {
		this.studentCode = studentCode;
	}

	public String getPayPhone() {
		return payPhone;
	}

	public void setPayPhone(String payPhone) {
		this.payPhone = payPhone;
	}

	public boolean isCancel() {
		return isCancel;
	}

	public void setCancel(boolean isCancel) {
		this.isCancel = isCancel;
	}

	public String getErrorTip() {
		return errorTip;
	}

	public void setErrorTip(String errorTip) {
		this.errorTip = errorTip;
	}

	public String getRelationName() {
		return relationName;
	}

	public void setRelationName(String relationName) {
		this.relationName = relationName;
	}

	public boolean isAdd() {
		return isAdd;
	}

	public void setAdd(boolean isAdd) {
		this.isAdd = isAdd;
	}

	public boolean isNormal() {
		return isNormal;
	}

	public void setNormal(boolean isNormal) {
		this.isNormal = isNormal;
	}

	public boolean isCanAudit() {
		return isCanAudit;
	}

	public void setCanAudit(boolean isCanAudit) {
		this.isCanAudit = isCanAudit;
	}

	public enum RelationEnum {
		/**
		 * UNKNOWN carries -1, which no RELATION_ constant uses. It is only returned for unmatched
		 * codes.
		 */
		UNKNOWN(-1), FATHER(51), MOTHER(52), GRANDPARENT(60), BROTHER_OR_SISTER(70), OTHER(97);
		private int value;

		private RelationEnum(int value) {
			this.value = value;
		}

		/**
		 * This overloads the built-in valueOf(String). For example, valueOf(52) returns MOTHER,
		 * and valueOf(53) returns UNKNOWN.
		 */
		public static RelationEnum valueOf(int status) {
			RelationEnum relation = UNKNOWN;
			switch (status) {
			case RELATION_FATHER:
				relation = FATHER;
				break;
			case RELATION_MOTHER:
				relation = MOTHER;
				break;
			case RELATION_GRANDPARENT:
				relation = GRANDPARENT;
				break;
			case RELATION_BROTHER_OR_SISTER:
				relation = BROTHER_OR_SISTER;
				break;
			case RELATION_OTHER:
				relation = OTHER;
				break;
			default:
				relation = UNKNOWN;
				break;
			}
			return relation;
		}

		public String getDescription() {
			String desc = "未知亲属";
			switch (this) {
			case FATHER:
				desc = "父亲";
				break;
			case MOTHER:
				desc = "母亲";
				break;
			case GRANDPARENT:
				desc = "祖父母或外祖父母";
				break;
			case BROTHER_OR_SISTER:
				desc = "兄弟姐妹";
				break;
			case OTHER:
				desc = "其他亲属";
				break;
			default:
				desc = "未知亲属";
				break;
			}
			return desc;
		}

		/**
		 * This overloads rather than overrides equals(Object), so it is chosen only when the
		 * argument's static type is RelationEnum. It compares the numeric codes.
		 */
		public boolean equals(RelationEnum relation) {
			return relation != null && this.value == relation.value;
		}

		@Override
		public String toString() {
			return getDescription();
		}

		/**
		 * Builds a new list on each call holding the five known relations in code order 51, 52,
		 * 60, 70, 97, without UNKNOWN. Callers can change the returned list without affecting
		 * later calls.
		 */
		public static List<RelationEnum> getValidEnum() {
			List<RelationEnum> resultList = new ArrayList<RelationEnum>();
			resultList.add(FATHER);
			resultList.add(MOTHER);
			resultList.add(GRANDPARENT);
			resultList.add(BROTHER_OR_SISTER);
			resultList.add(OTHER);
			return resultList;
		}

		public int getValue() {
			return value;
		}
	}
}
