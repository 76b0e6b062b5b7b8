/*
 * Holds one student's record as a serializable bean: school and identity fields, preformatted
 * display strings, linked parents and flags set while importing. Most accessors store and return
 * fields as given. getSexEnum and getStudyModeEnum decode the integer codes on each call, and
 * getAccountId replaces an empty id with "无". The three parent getters rebuild semicolon-joined
 * strings from the parents list and cache them in their own fields.
 */
package net.quatenex.weixinserver.entity;

import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import com.selmelia.andframe.bigapple.utils.Validators;
import net.quatenex.weixinserver.entity.unicard.SmsSendOccasionEnum;

public class Student implements Serializable {
	public static final String NEW_STUDENT_CLASS_ID = "00000000000000000000000000000000";

	private static final long serialVersionUID = 8517736278168949880L;
	
	private String id;
	private String schoolId;
	private String accountId;
	private String code;
	private String classId;
	private String name;
	private String phone;
	private String cardNumber;
	private String classInnerCode;
	private String idCard;
	private String nativePlace;
	private Date birthday;
	/**
	 * Integer code read through SexEnum.valueOf in getSexEnum; 1 and 2 are the only codes that
	 * decode to a specific sex, and every other value reads as UNKOWN.
	 */
	private int sex;
	private boolean hasAccount;
	private Date creationTime;
	private String userId;
	private Date graduateDate;
	private String className;
	/**
	 * Created up front, so getClazz returns a non-null object until setClazz is passed null.
	 */
	private Class clazz = new Class();
	
	/**
	 * Integer code read through StudyMode.valueOf in getStudyModeEnum; codes outside 1 to 3 decode
	 * to OTHER.
	 */
	private int studyMode;
	private boolean allowLeave;
	
	private String birthdayStr;
	private String studyModeStr;
	private String sexStr;
	/**
	 * May stay null; getParents then hands back an empty list, while the three joining getters
	 * return an empty string without touching their caches.
	 */
	private List<Parent> parents;
	/**
	 * Written only by getParentName, which recomputes it from parents on every call, so it holds
	 * whatever the last call with a non-null list produced.
	 */
	private String parentName;
	private String parentPhone;
	private String parentRelation;
	private boolean hasNormalAccount;
	
	private String levelStr;
	private String userName;
	
	private String parentPayPhone;
	private SmsSendOccasionEnum smsSendOccasionEnum;
	
	private boolean isAdd = false;//标识该学生是否已经重复导入
	private boolean isNormal = true;//标识该学生是否非法
	private String errorTip;
	private boolean hasPreParentAccount;//标识家长是否已经导入
	
	private String birthdayDate;
	private String parentRealName;//家长姓名
	private int unicardSendOccasion;//发卡方式
	
	private String headIcon;//用户头像
	private MmsAuthorizationAuthType mmsAuthorizationAuthType;
	private boolean isCanAuthorization;
	
	
	public String getId(){
		return id;
	}
	
	public void setId(String id){
		this.id = id;
	}
	
	public String getSchoolId(){
		return schoolId;
	}
	
	public void setSchoolId(String schoolId){
		this.schoolId = schoolId;
	}
	
	public String getCode(){
		return code;
	}
	
	public void setCode(String code){
		this.code = code;
	}
	
	public String getName(){
		return name;
	}
	
	public void setName(String name){
		this.name = name;
	}
	
	public String getPhone(){
		return phone;
	}
	
	public void setPhone(String phone){
		this.phone = phone;
	}
	
	public String getClassId(){
		return classId;
	}
	
	public void setClassId(String classId){
		this.classId = classId;
	}
	
	public String getCardNumber(){
		return cardNumber;
	}
	
	public void setCardNumber(String cardNumber){
		this.cardNumber = cardNumber;
	}
	
	public String getClassInnerCode(){
		return classInnerCode;
	}
	
	public void setClassInnerCode(String classInnerCode){
		this.classInnerCode = classInnerCode;
	}
	
	public String getIdCard(){
		return idCard;
	}
	
	public void setIdCard(String identityCard){
		this.idCard = identityCard;
	}
	
	public String getNativePlace(){
		return nativePlace;
	}
	
	public void setNativePlace(String nativePlace){
		this.nativePlace = nativePlace;
	}
	
	public Date getBirthday(){
		return birthday;
	}
	
	public void setBirthday(Date birthday){
		this.birthday = birthday;
	}
	
	
	public String getBirthdayStr() {
		return birthdayStr;
	}

	public void setBirthdayStr(String birthdayStr) {
		this.birthdayStr = birthdayStr;
	}

	public String getSexStr() {
		return sexStr;
	}

	public void setSexStr(String sexStr) {
		this.sexStr = sexStr;
	}

	public String getStudyModeStr() {
		return studyModeStr;
	}

	public void setStudyModeStr(String studyModeStr) {
		this.studyModeStr = studyModeStr;
	}

	public Class getClazz() {
		return clazz;
	}

	public void setClazz(Class clazz) {
		this.clazz = clazz;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	/**
	 * Decodes on each call: sex 2 gives FEMALE, while 0 or an out-of-range value such as 7 gives
	 * UNKOWN.
	 */
	public SexEnum getSexEnum(){
		return SexEnum.valueOf(sex);
	}
	
	/**
	 * studyMode 3 gives SLEEP_OVER; 9, 0 and any other unlisted code all give OTHER.
	 */
	public StudyMode getStudyModeEnum(){
		return StudyMode.valueOf(studyMode);
	}
	
	public int getStudyMode() {
		return studyMode;
	}

	public void setStudyMode(int studyMode) {
		this.studyMode = studyMode;
	}

	public boolean hasAccount() {
		return hasAccount;
	}

	public void setHasAccount(boolean hasAccount) {
		this.hasAccount = hasAccount;
	}

	public Date getCreationTime() {
		return creationTime;
	}

	public void setCreationTime(Date creationTime) {
		this.creationTime = creationTime;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public Date getGraduateDate() {
		return graduateDate;
	}

	public void setGraduateDate(Date graduateDate) {
		this.graduateDate = graduateDate;
	}

	/**
	 * Returns the literal "无" whenever Validators.isEmpty accepts the stored id, so code that
	 * copies this value back through setAccountId stores that text instead of an empty id.
	 */
	public String getAccountId() {
		return (Validators.isEmpty(accountId)) ? "无" : accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public List<Parent> getParents() {
		// For a null list this returns Collections.EMPTY_LIST, which is immutable and shared, so
		// adding to the result fails. For a set list it returns that same list, and edits to it
		// change this student's parents.
		return (parents == null) ? Collections.EMPTY_LIST : parents;
	}

	public void setParents(List<Parent> parents) {
		this.parents = parents;
	}
	
	/**
	 * Appends each name followed by ';' and then cuts the last character: names A and B build
	 * "A;B;" and return "A;B", and an empty list returns "". The result is also stored in
	 * parentName.
	 */
	public String getParentName() {
		StringBuffer name = new StringBuffer();
		if(parents != null) {
			for (Parent parent : parents) {
				// A null name is appended as the four letters null, as StringBuffer does for null
				// strings.
				name.append(parent.getName());
				name.append(";");
			}
			// Zero length only happens for an empty list, since every loop pass adds at least the
			// separator.
			this.parentName = name.length() == 0 ? "" : name.toString().substring(0,name.toString().length() - 1);
		} else {
			// Early return leaves parentName as stored by any earlier call.
			return "";
		}
		return this.parentName;
	}

	/**
	 * Same join-and-trim steps as getParentName, applied to phone numbers and cached in
	 * parentPhone; two parents with phones P and Q give "P;Q".
	 */
	public String getParentPhone() {
		StringBuffer phone = new StringBuffer();
		if(parents != null) {
			for (Parent parent : parents) {
				phone.append(parent.getPhone());
				phone.append(";");
			}
			this.parentPhone = phone.length() == 0 ? "" : phone.toString().substring(0,phone.toString().length() - 1);
		} else {
			return "";
		}
		return this.parentPhone;
	}

	/**
	 * Joins labels rather than raw codes: each relation value goes through
	 * Parent.RelationEnum.valueOf and getDescription before the ';' is added, and the result is
	 * cached in parentRelation.
	 */
	public String getParentRelation() {
		StringBuffer relation = new StringBuffer();
		if(parents != null) {
			for (Parent parent : parents) {
				relation.append(Parent.RelationEnum.valueOf(parent.getRelation()).getDescription());
				relation.append(";");
			}
			this.parentRelation = relation.length() == 0 ? "" : relation.toString().substring(0,relation.toString().length() - 1);
		} else {
			return "";
		}
		return this.parentRelation;
	}

	public boolean isAllowLeave() {
		return allowLeave;
	}

	public void setAllowLeave(boolean allowLeave) {
		this.allowLeave = allowLeave;
	}

	public boolean isHasNormalAccount() {
		return hasNormalAccount;
	}

	public void setHasNormalAccount(boolean hasNormalAccount) {
		this.hasNormalAccount = hasNormalAccount;
	}

	public String getLevelStr() {
		return levelStr;
	}

	public void setLevelStr(String levelStr) {
		this.levelStr = levelStr;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getParentPayPhone() {
		return parentPayPhone;
	}

	public void setParentPayPhone(String parentPayPhone) {
		this.parentPayPhone = parentPayPhone;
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

    public String getErrorTip() {
        return errorTip;
    }

    public void setErrorTip(String errorTip) {
        this.errorTip = errorTip;
    }

	public boolean isHasPreParentAccount() {
		return hasPreParentAccount;
	}

	public void setHasPreParentAccount(boolean hasPreParentAccount) {
		this.hasPreParentAccount = hasPreParentAccount;
	}

	public String getBirthdayDate() {
		return birthdayDate;
	}

	public void setBirthdayDate(String birthdayDate) {
		this.birthdayDate = birthdayDate;
	}
	
	public int getUnicardSendOccasion() {
		return unicardSendOccasion;
	}

	public void setUnicardSendOccasion(int unicardSendOccasion) {
		this.unicardSendOccasion = unicardSendOccasion;
	}
	

	public SmsSendOccasionEnum getSmsSendOccasionEnum() {
		return smsSendOccasionEnum;
	}

	public void setSmsSendOccasionEnum(SmsSendOccasionEnum smsSendOccasionEnum) {
		this.smsSendOccasionEnum = smsSendOccasionEnum;
	}

	public String getParentRealName() {
		return parentRealName;
	}

	public void setParentRealName(String parentRealName) {
		this.parentRealName = parentRealName;
	}

	public String getHeadIcon() {
		return headIcon;
	}

	public void setHeadIcon(String headIcon) {
		this.headIcon = headIcon;
	}

	public MmsAuthorizationAuthType getMmsAuthorizationAuthType() {
		return mmsAuthorizationAuthType;
	}

	public void setMmsAuthorizationAuthType(MmsAuthorizationAuthType mmsAuthorizationAuthType) {
		this.mmsAuthorizationAuthType = mmsAuthorizationAuthType;
	}

	public boolean isCanAuthorization() {
		return isCanAuthorization;
	}

	public void setCanAuthorization(boolean isCanAuthorization) {
		this.isCanAuthorization = isCanAuthorization;
	}
}
