/*
 * Serializable holder for one user record: its identity, owner role, state, school, phone and
 * payment details, service dates, and role and permission flags. Almost every member is a plain
 * getter and setter pair over a private field, with no checks or copying. Identity rests on id
 * alone, because equals and hashCode both read only that field. The role checks compare ownerType
 * with OwnerType values, and getPassportAccountType builds its code on those checks.
 */
package net.quatenex.weixinserver.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

public class User implements Serializable {

	/**
	 * A fixed stream identifier lets instances serialized before a field change still deserialize;
	 * changing this value makes those older streams fail to load.
	 */
	private static final long serialVersionUID = 2588581381759858238L;

	/** USER_ID的长度. */
    public static final int USER_ID_LENGTH = 12;

    /** 默认密码123456. */
    public static final String DEFAULT_PASSWORD = "123456";
    
    /**
     * Holds the same text as DEFAULT_PASSWORD but is a separate constant, so editing one leaves
     * the other unchanged.
     */
    public static final String DEFAULT_PASSWORD_CQ = "123456";
    
    /**
     * Unlike the two constants above, this default has a different value, so callers that pick a
     * default by variant get different strings.
     */
    public static final String DEFAULT_PASSWORD_SC = "1234abc*";

    public static final String USER_TABLE = "eb_user";

    public static final String POSTFIX_ADMIN = "1000"; // 管理员用户的后缀

    private String id;
    private String accountId;
    private String name;
    /**
     * Stored as a raw int; getSexEnum turns it into a SexEnum on each call, and setSex accepts any
     * int without checking it.
     */
    private int sex;
    private String ownerId;
    /**
     * Left at 0 until set; isParent, isStudent and isTeacher compare it with OwnerType values, so
     * an unset or unmatched value makes all three false.
     */
    private int ownerType;
    
    private String password;
    /**
     * Null until set; isStateNormal then returns false.
     */
    private UserState state;
    private String regionId;
    /**
     * The explicit 0 equals the Java default for an int, so leaving out the initializer would not
     * change behaviour.
     */
    private int fromClientType = 0;
	
    private String userRealName;
    /*微信号*/
    private String userName;
    
    private Date creationTime;
    private Date modifyTime;

	/**
	 * This field name starts with a capital letter, unlike the others, but its accessors still use
	 * the property name studentPassword.
	 */
	private String StudentPassword;

    public String getStudentPassword() {
		return StudentPassword;
	}

	public void setStudentPassword(String studentPassword) {
		this.StudentPassword = studentPassword;
	}

	public int getBalance() {
        return balance;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    private Date startTime;
    private String studentName;

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    /**
     * Accessors for the boolean fields with an "is" prefix are named isX and setX, so the bean
     * property name drops the prefix.
     */
    private boolean isQinQingFreeTasteUser;//是否亲情服务试用用户

    public String getEcCode() {
        return ecCode;
    }

    public String getUserRealName() {
        return userRealName;
    }

    public void setUserRealName(String userRealName) {
        this.userRealName = userRealName;
    }

    public boolean isQinQingFreeTasteUser() {
        return isQinQingFreeTasteUser;
    }

    public void setQinQingFreeTasteUser(boolean isQinQingFreeTasteUser) {
        this.isQinQingFreeTasteUser = isQinQingFreeTasteUser;
    }

    public Date getCanceledTime() {
        return canceledTime;
    }

    public String getSmsSign() {
        return smsSign;
    }

    public void setSmsSign(String smsSign) {
        this.smsSign = smsSign;
    }

    private String smsSign;

    public void setCanceledTime(Date canceledTime) {
        this.canceledTime = canceledTime;
    }

    private Date canceledTime;//注销时间

    public void setEcCode(String ecCode) {
        this.ecCode = ecCode;
    }

    private String ecCode;

    private String phone;

    /**
     * Null until setFeeServiceIdSet is called; the setter stores the caller's set itself, so later
     * changes the caller makes to that set show through the getter.
     */
    private Set<String> feeServiceIdSet;//费用服务账号集合

    public Set<String> getFeeServiceIdSet() {
        return feeServiceIdSet;
    }

    public void setFeeServiceIdSet(Set<String> feeServiceIdSet) {
        this.feeServiceIdSet = feeServiceIdSet;
    }

    public Date getServiceStartTime() {
        return serviceStartTime;
    }

    public void setServiceStartTime(Date serviceStartTime) {
        this.serviceStartTime = serviceStartTime;
    }

    public Date getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }

    public Date getServiceEndTime() {
        return serviceEndTime;
    }

    public void setServiceEndTime(Date serviceEndTime) {
        this.serviceEndTime = serviceEndTime;
    }

    private Date serviceStartTime;
    private Date serviceEndTime;

    public void setBalance(int balance) {
        this.balance = balance;
    }

	/**
	 * An int that defaults to 0; the setter allows any value, including negatives.
	 */
	private int balance;

    private String schoolId;
    private String schoolName;
    private boolean isSchoolAdmin;
    private boolean isSearchAdmin;
    
    private int phoneType;
    private String receivePhone;
    private String hiddenNum ;

    private String payPhone;
    private int payState;
    private String payDescription;
    private String bossId;
    private String message;
    private boolean isBlackPhoneOfPayPhone;
    private boolean isBlackPhoneOfPhone;
    private String studentId;
    private String groupId;
    
    /**是否是错误手机号码*/
    private boolean isWrongPhone;
    /**客户端用户(app用户)*/
    private boolean isClientUser;
    
    /**是否可登录的用户*/
    private boolean isLoginUser;
    
    private String headIcon;
    
    
    private boolean isGxtUser;
    /**
     * The only boolean field that starts as true; every other boolean flag in the class starts as
     * false.
     */
    private boolean isAllowSendTeacherSms=true;
    private boolean isGradeChargeTeacher;
    private boolean isClassChargeTeacher;
    private boolean isCourseChargeTeacher;
    private boolean isNormalTeacher;
    
    private int schoolSwipeCardMode;

    
    private FamilyMemberState familyMemberState;
    
    public String getHeadIcon() {
        return headIcon;
    }

    public void setHeadIcon(String headIcon) {
        this.headIcon = headIcon;
    }

    public boolean isSearchAdmin() {
        return isSearchAdmin;
    }

    public void setSearchAdmin(boolean isSearchAdmin) {
        this.isSearchAdmin = isSearchAdmin;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public void setClientUser(boolean isClientUser){
        this.isClientUser = isClientUser;
    }
    public boolean isClientUser(){
        return this.isClientUser;
    }

    public boolean isLoginUser() {
        return isLoginUser;
    }

    public void setLoginUser(boolean isLoginUser) {
        this.isLoginUser = isLoginUser;
    }

    public boolean isGxtUser() {
        return isGxtUser;
    }

    public void setGxtUser(boolean isGxtUser) {
        this.isGxtUser = isGxtUser;
    }

    public int getFromClientType() {
        return fromClientType;
    }

    public void setFromClientType(int fromClientType) {
        this.fromClientType = fromClientType;
    }

	public boolean isNormalTeacher() {
		return isNormalTeacher;
	}

	public void setNormalTeacher(boolean isNormalTeacher) {
		this.isNormalTeacher = isNormalTeacher;
	}

	public boolean isAllowSendTeacherSms() {
        return isAllowSendTeacherSms;
    }

    public void setAllowSendTeacherSms(boolean isAllowSendTeacherSms) {
        this.isAllowSendTeacherSms = isAllowSendTeacherSms;
    }

    /**
     * 性别
     */
	public SexEnum getSexEnum() {
		// The value is worked out from sex on every call and never cached, so it follows the
		// latest setSex.
		return SexEnum.valueOf(sex);
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}
	
	public int getSchoolSwipeCardMode() {
		return schoolSwipeCardMode;
	}

	public void setSchoolSwipeCardMode(int schoolSwipeCardMode) {
		this.schoolSwipeCardMode = schoolSwipeCardMode;
	}

	public boolean isGradeChargeTeacher() {
		return isGradeChargeTeacher;
	}

	public void setGradeChargeTeacher(boolean isGradeChargeTeacher) {
		this.isGradeChargeTeacher = isGradeChargeTeacher;
	}

	public boolean isClassChargeTeacher() {
		return isClassChargeTeacher;
	}

	public void setClassChargeTeacher(boolean isClassChargeTeacher) {
		this.isClassChargeTeacher = isClassChargeTeacher;
	}

	public boolean isCourseChargeTeacher() {
		return isCourseChargeTeacher;
	}

	public void setCourseChargeTeacher(boolean isCourseChargeTeacher) {
		this.isCourseChargeTeacher = isCourseChargeTeacher;
	}

	public FamilyMemberState getFamilyMemberState() {
		return familyMemberState;
	}

	public void setFamilyMemberState(FamilyMemberState familyMemberState) {
		this.familyMemberState = familyMemberState;
	}
	
	public String getRegionId() {
		return regionId;
	}
	
	public void setRegionId(String regionId) {
		this.regionId = regionId;
	}

	/**
	 * The accessors for this field are named getSubjectStr and setSubjectStr, without the "s", so
	 * property-based mapping sees the name subjectStr.
	 */
	private String subjectsStr;
    private String groupsStr;
    
    
	public String getSubjectStr() {
		return subjectsStr;
	}

	public void setSubjectStr(String subjectsStr) {
		this.subjectsStr = subjectsStr;
	}
	
	public String getGroupsStr() {
		return groupsStr;
	}

	public void setGroupsStr(String groupsStr) {
		this.groupsStr = groupsStr;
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

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public int getOwnerType() {
        return ownerType;
    }

    public void setOwnerType(int ownerType) {
        this.ownerType = ownerType;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public UserState getState() {
        return state;
    }

    public void setState(UserState state) {
        this.state = state;
    }

    public boolean isSchoolAdmin() {
        return isSchoolAdmin;
    }

    public void setSchoolAdmin(boolean isSchoolAdmin) {
        this.isSchoolAdmin = isSchoolAdmin;
    }
    public boolean isStateNormal() {
        // Calling equals on the constant means a null state gives false instead of throwing a
        // NullPointerException.
        return UserState.NORMAL.equals(state);
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
    public String getPayPhone() {
        return payPhone;
    }

    public void setPayPhone(String payPhone) {
        this.payPhone = payPhone;
    }
    public int getPayState() {
        return payState;
    }

    public void setPayState(int payState) {
        this.payState = payState;
    }
    public String getPayDescription() {
        return payDescription;
    }

    public void setPayDescription(String payDescription) {
        this.payDescription = payDescription;
    }
    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }
    public Date getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(Date creationTime) {
        this.creationTime = creationTime;
    }
    public int getPhoneType() {
        return phoneType;
    }

    public void setPhoneType(int phoneType) {
        this.phoneType = phoneType;
    }

    /**
     * Reads only id, which keeps it consistent with equals; e.g. a null id gives 31 * 1 + 0 = 31,
     * so every user without an id lands in the same hash bucket.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    /**
     * Two users with the same id are equal whatever their other fields hold, and two users with
     * null ids are also equal; so a HashSet keeps only one of several unsaved users.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Comparing exact classes instead of using instanceof means an instance of any subclass
        // never equals a plain User, even with the same id.
        if (getClass() != obj.getClass())
            return false;
        User other = (User) obj;
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        return true;
    }

    public boolean isParent() {
        // Compares the stored int with the enum's value, so it depends on both using the same
        // numbering.
        return OwnerType.PARENT.getValue() == this.ownerType;
    }

    public boolean isStudent() {
        return OwnerType.STUDENT.getValue() == this.ownerType;
    }

    public boolean isTeacher() {
        return OwnerType.TEACHER.getValue() == this.ownerType;
    }

    /**
     * The checks run in the order parent, student, teacher and the first match decides; e.g. an
     * ownerType equal to OwnerType.STUDENT's value gives 11, and an ownerType matching none of the
     * three stays 0.
     */
    public int getPassportAccountType() {
        int type = 0;
        if (isParent()) {
            type = 15;
        } else if (isStudent()) {
            type = 11;
        } else if (isTeacher()) {
            type = 12;
        }
        return type;
    }
    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    /**
     * Defaults to 0; nothing in this class reads it besides its own getter.
     */
    private int sequence;
    public String getReceivePhone() {
        return receivePhone;
    }

    public void setReceivePhone(String receivePhone) {
        this.receivePhone = receivePhone;
    }
    /**
     * Holds only what setHiddenNum was given; it is never derived from phone or receivePhone.
     */
    public String getHiddenNum() {
        return hiddenNum;
    }

    public void setHiddenNum(String hiddenNum) {
        this.hiddenNum = hiddenNum;
    }
    public String getBossId() {
        return bossId;
    }

    public void setBossId(String bossId) {
        this.bossId = bossId;
    }
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isBlackPhoneOfPayPhone() {
        return isBlackPhoneOfPayPhone;
    }

    public void setBlackPhoneOfPayPhone(boolean isBlackPhoneOfPayPhone) {
        this.isBlackPhoneOfPayPhone = isBlackPhoneOfPayPhone;
    }

    public boolean isBlackPhoneOfPhone() {
        return isBlackPhoneOfPhone;
    }

    public void setBlackPhoneOfPhone(boolean isBlackPhoneOfPhone) {
        this.isBlackPhoneOfPhone = isBlackPhoneOfPhone;
    }
    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * A separate flag that is never computed from phone here, so it only changes through
     * setWrongPhone.
     */
    public boolean isWrongPhone() {
        return isWrongPhone;
    }

    public void setWrongPhone(boolean isWrongPhone) {
        this.isWrongPhone = isWrongPhone;
    }

}
