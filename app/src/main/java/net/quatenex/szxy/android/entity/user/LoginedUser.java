/*
 * Holds the signed-in user's session state as one serializable bean: identity, school, class and
 * grade placement, credentials and session values, role flags and feature switches. The derived
 * checks read the stored fields on every call and cache nothing. isTeacher, isParent, isStudent,
 * isDefaultHjyUser and isIntegralAllowed follow userType; isOpenUser and getLoginTypeName follow
 * loginedUserType; isAboutNursery follows schoolSection. Each result therefore changes as soon as
 * the matching setter runs. No setter checks its argument, so nulls and out-of-range codes are
 * stored exactly as given and only show up when a derived method reads them.
 */
package net.quatenex.szxy.android.entity.user;

import java.io.Serializable;
import java.util.List;

import net.quatenex.szxy.android.entity.WebsiteConfig;
import net.quatenex.szxy.android.enums.SchoolSection;
import net.quatenex.szxy.android.enums.UserType;

/**
 * 已登陆的用户
 */
public class LoginedUser implements Serializable {

    /**
     * No field is transient, so the password, token and session id are all part of the serialized
     * form. Changing this id makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = -6229047100625035066L;

    /**
     * getDisplayName concatenates this with schoolName and userType, so a null name is printed
     * there as the text "null" rather than causing an exception.
     */
    private String name; // 姓名

    /**
     * The three role checks, isDefaultHjyUser and getDisplayName all read this field.
     * getDisplayName prints it through its toString, so the label shows whatever text the type
     * gives.
     */
    private UserType userType; // 用户类型

    private String userId; // 用户id

    private String schoolId; // 用户所属学校Id

    private String schoolName; // 用户所属学校名称

    private String regionId; // 用户所属地区code

    private String username; // 登录用户名

    private String password; // 登录密码

    private String accountId; // appCenter账户编号

    /**
     * hasClasses looks only at this field: null and the empty string both mean no class, and any
     * other string, even a blank one, means the user has classes.
     */
    private String classId;

    private String className;

    private String gradeId;

    private String gradeNum;

    private String token;

    private String sessionId;

    private WebsiteConfig websiteConfig;

    private boolean allowReplySms;

    /**
     * Defaults to true, unlike the other flags, so sending stays allowed until set to false.
     */
    private boolean isAllowSendTeacherSms = true;

    private String imei;

    private int score; // 积分

    private boolean isSchoolAdmin;

    private boolean isGxtUser;

    /**
     * The charge-teacher and normal-teacher flags are independent; nothing here prevents more than
     * one from being true at once.
     */
    private boolean isGradeChargeTeacher = false;

    /**
     * canChangeSchedule returns this flag unchanged, so setting it alone grants or removes the
     * schedule permission regardless of userType.
     */
    private boolean isClassChargeTeacher = false;

    private boolean isCourseChargeTeacher = false;

    private boolean isNormalTeacher = false;

    private boolean isFaceRecognitionUser;

    /**
     * There is no getGroupsStr. The value set here comes back, unparsed, only through
     * getClassGroupIds.
     */
    private String groupsStr;

    private int schoolSwipeCardMode;

    private int experienceLimitDay;

    private String headIcon;

    private String phone;

    /**
     * Separate from schoolSection. isAboutNursery reads only schoolSection, so setting this field
     * does not change the nursery check.
     */
    private int section;

    /**
     * Stored as the raw int code and converted with SchoolSection.fromValue only when
     * isAboutNursery runs. An instance whose section was never set keeps 0.
     */
    private int schoolSection;

    private String logId;

    private String fileUrlPrefix;

    private List<String> userModuleIdList; // 用户开通的模块id列表

    private String appVersion;

    private String ownerId;

    private String hejyId; // 和家园id

    private String extend;

    private boolean isEasyPwd;

    private boolean isZkRegisterShoolUser;

    /**
     * Several methods branch on this code: isOpenUser tests for 2, isDefaultHjyUser tests for 1,
     * and getLoginTypeName maps 1, 2 and 3. Before any set it is 0, which none of them treats as a
     * known type.
     */
    private int loginedUserType; // 登录用户类型，1-基础用户，2-开放用户，3-第三方用户

    private String service; // 服务标识

    private String relation; // 学生与监护人的关系

    private String studentName;

    private String studentId;

    private String chargeClassId;

    /**
     * isIntegralEnabled returns this same flag, so setHjyUser switches both answers together.
     */
    private boolean isHjyUser;

    private long lastLoginTime; // 最近一次登录时间

    /**
     * Boxed, so unlike lastLoginTime, which starts at 0, this starts as null and setTimestamp may
     * put null back.
     */
    private Long timestamp; // 登录时服务器时间戳

    /**
     * There is a getter but no setter here. Within this class the value stays null unless the
     * field is filled some other way, such as deserialization or reflection.
     */
    private String signature; // 短信签名

    /**
     * Like signature, this has a getter but no setter, so it stays false unless the field is
     * filled some other way.
     */
    private boolean isSmsDisabled;

    private boolean isAuditor; // 审核人

    private boolean isClassInviteEnabled;

    private boolean isInviteGroupEnabled;

    private String inviteGroupId;

    private boolean isWeixinGroupEnabled;

    public String getHeadIcon() {
        return headIcon;
    }

    public void setHeadIcon(String headIcon) {
        this.headIcon = headIcon;
    }

    public String getLogId() {
        return logId;
    }

    public void setLogId(String logId) {
        this.logId = logId;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public UserType getUserType() {
        return userType;
    }

    public void setUserType(UserType userType) {
        this.userType = userType;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getRegionId() {
        return regionId;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public WebsiteConfig getWebsiteConfig() {
        return websiteConfig;
    }

    public void setWebsiteConfig(WebsiteConfig websiteConfig) {
        this.websiteConfig = websiteConfig;
    }

    public boolean isAllowReplySms() {
        return allowReplySms;
    }

    public void setAllowReplySms(boolean allowReplySms) {
        this.allowReplySms = allowReplySms;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public boolean isFaceRecognitionUser() {
        return isFaceRecognitionUser;
    }

    public void setFaceRecognitionUser(boolean isFaceRecognitionUser) {
        this.isFaceRecognitionUser = isFaceRecognitionUser;
    }

    /**
     * Enum constants are compared by reference, so a null userType makes isTeacher, isParent and
     * isStudent all return false instead of throwing.
     */
    public boolean isTeacher() {
        return UserType.TEACHER == userType;
    }

    public boolean isParent() {
        return UserType.PARENT == userType;
    }

    public boolean isStudent() {
        return UserType.STUDENT == userType;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public int getSchoolSwipeCardMode() {
        return schoolSwipeCardMode;
    }

    public void setSchoolSwipeCardMode(int schoolSwipeCardMode) {
        this.schoolSwipeCardMode = schoolSwipeCardMode;
    }

    public void setGroupsStr(String groupsStr) {
        this.groupsStr = groupsStr;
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

    public boolean isSchoolAdmin() {
        return isSchoolAdmin;
    }

    public void setSchoolAdmin(boolean isSchoolAdmin) {
        this.isSchoolAdmin = isSchoolAdmin;
    }

    public boolean isGxtUser() {
        return isGxtUser;
    }

    public void setGxtUser(boolean isGxtUser) {
        this.isGxtUser = isGxtUser;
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

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getGradeId() {
        return gradeId;
    }

    public void setGradeId(String gradeId) {
        this.gradeId = gradeId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getFileUrlPrefix() {
        return fileUrlPrefix;
    }

    public void setFileUrlPrefix(String fileUrlPrefix) {
        this.fileUrlPrefix = fileUrlPrefix;
    }

    public int getSection() {
        return section;
    }

    public void setSection(int section) {
        this.section = section;
    }

    public String getGradeNum() {
        return gradeNum;
    }

    public void setGradeNum(String gradeNum) {
        this.gradeNum = gradeNum;
    }

    public int getExperienceLimitDay() {
        return experienceLimitDay;
    }

    public void setExperienceLimitDay(int experienceLimitDay) {
        this.experienceLimitDay = experienceLimitDay;
    }

    /**
     * Stores the list reference as given, so later changes to the caller's list show through here.
     */
    public void setUserModuleIdList(List<String> userModuleIdList) {
        this.userModuleIdList = userModuleIdList;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getHejyId() {
        return hejyId;
    }

    public void setHejyId(String hejyId) {
        this.hejyId = hejyId;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public String getChargeClassId() {
        return chargeClassId;
    }

    public void setChargeClassId(String chargeClassId) {
        this.chargeClassId = chargeClassId;
    }

    public boolean isZkRegisterShoolUser() {
        return isZkRegisterShoolUser;
    }

    public void setZkRegisterShoolUser(boolean isZkRegisterShoolUser) {
        this.isZkRegisterShoolUser = isZkRegisterShoolUser;
    }

    public int getSchoolSection() {
        return schoolSection;
    }

    public void setSchoolSection(int schoolSection) {
        this.schoolSection = schoolSection;
    }

    /**
     * 是否是幼儿园学段的用户
     */
    public boolean isAboutNursery() {
        // Converts the stored int on each call and compares the returned constant by reference, so
        // the answer always reflects the latest setSchoolSection value.
        return SchoolSection.fromValue(schoolSection) == SchoolSection.NURSERY;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public int getLoginedUserType() {
        return loginedUserType;
    }

    public void setLoginedUserType(int loginedUserType) {
        this.loginedUserType = loginedUserType;
    }

    /**
     * Only type 2 counts as an open user. 0, which remains when the type was never set, and any
     * other value give false.
     */
    public boolean isOpenUser() {
        return loginedUserType == 2;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public boolean isHjyUser() {
        return isHjyUser;
    }

    public void setHjyUser(boolean isHjyUser) {
        this.isHjyUser = isHjyUser;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Maps the login type to a short name: 1 gives base, 2 gives open and 3 gives cp. Any other
     * value, including an unset 0, gives "act".
     */
    public String getLoginTypeName() {
        // Starts from the fallback and overwrites it only inside the three known cases. For
        // example, a stored 3 leaves the switch with "cp", while 4 or -1 reach default and keep
        // "act".
        String name = "act";
        switch (loginedUserType) {
        case 1:
            name = "base";
            break;
        case 2:
            name = "open";
            break;
        case 3:
            name = "cp";
            break;
        default:
            break;
        }
        return name;
    }

    public long getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public boolean isEasyPwd() {
        return isEasyPwd;
    }

    public void setEasyPwd(boolean isEasyPwd) {
        this.isEasyPwd = isEasyPwd;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * A teacher with login type 1 counts as a default HJY user.
     */
    public boolean isDefaultHjyUser() {
        // Both conditions must hold at once: a teacher with type 2, or a parent with type 1, gives
        // false. A null userType also gives false.
        return UserType.TEACHER == userType && loginedUserType == 1;
    }

    /**
     * Label shown when one login matches several accounts.
     */
    public String getDisplayName() {
        // String concatenation turns any null part into "null". For example, name "A", schoolName
        // "S" and a type whose text is "T" give "A(S T)"; with schoolName null the result is
        // "A(null T)".
        return name + "(" + schoolName + " " + userType + ")";
    }

    public boolean hasClasses() {
        // The null check runs before length(), so a null classId returns false instead of
        // throwing. A single space has length 1 and returns true.
        return classId != null && classId.length() > 0;
    }

    public String getClassGroupIds() {
        // Returns the string exactly as passed to setGroupsStr; no splitting into separate ids
        // happens here.
        return groupsStr;
    }

    public String getSignature() {
        return signature;
    }

    public boolean isSmsDisabled() {
        return isSmsDisabled;
    }

    public boolean isAuditor() {
        return isAuditor;
    }

    public void setAuditor(boolean isAuditor) {
        this.isAuditor = isAuditor;
    }

    public boolean isClassInviteEnabled() {
        return isClassInviteEnabled;
    }

    public void setClassInviteEnabled(boolean isClassInviteEnabled) {
        this.isClassInviteEnabled = isClassInviteEnabled;
    }

    public boolean isInviteGroupEnabled() {
        return isInviteGroupEnabled;
    }

    public void setInviteGroupEnabled(boolean isInviteGroupEnabled) {
        this.isInviteGroupEnabled = isInviteGroupEnabled;
    }

    public String getInviteGroupId() {
        return inviteGroupId;
    }

    public void setInviteGroupId(String inviteGroupId) {
        this.inviteGroupId = inviteGroupId;
    }

    /**
     * Points go to parents (the same rule CpItemAdapter and ClassPhotoAdapter apply to the USE_CP and praise points).
     */
    public boolean isIntegralAllowed() {
        // Goes through isParent, so it follows userType alone; a null type gives false.
        return isParent();
    }

    /**
     * Points are part of the subscribed ("hjy") service, as CpItemAdapter checks before the USE_CP points.
     */
    public boolean isIntegralEnabled() {
        // Reads the same field as isHjyUser, so the two methods cannot disagree.
        return isHjyUser;
    }

    public boolean isWeixinGroupEnabled() {
        return isWeixinGroupEnabled;
    }

    public void setWeixinGroupEnabled(boolean isWeixinGroupEnabled) {
        this.isWeixinGroupEnabled = isWeixinGroupEnabled;
    }

    /**
     * The charge teacher of a class may change its schedule.
     */
    public boolean canChangeSchedule() {
        // Only isClassChargeTeacher is read. userType and the grade and course charge flags play
        // no part in the answer.
        return isClassChargeTeacher;
    }
}
