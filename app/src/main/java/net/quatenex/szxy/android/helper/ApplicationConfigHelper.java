/*
 * Reads build settings once from the applicationConfig.properties resource into static fields, and
 * reads or writes per-device login state through PreferenceModel. The static initializer runs
 * before any method, so the edition and URL getters only return cached values. The trimmed edition
 * string drives the region checks and the WebsiteConfigs lookup when a saved user is restored.
 * getLastLoginedUserInfo and setLastLoginUserInfo form a pair around one JSON string stored under
 * last.login.user.info, so their key names must stay in step.
 */
package net.quatenex.szxy.android.helper;

import android.content.Context;
import android.util.Log;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;

import java.io.IOException;
import java.util.Properties;

import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.enums.UserType;
import net.quatenex.szxy.android.config.WebsiteConfigs;
import net.quatenex.szxy.android.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加载 applicationConfig.properties 配置文件
 */
public abstract class ApplicationConfigHelper {
    // 自定义版本 区域码
    private static String KEY_CUSTOM_EDITION = "app.custom.edition";
    // 是否是开发模式 1或true为开发
    private static String KEY_IS_DEV_MODE = "app.devMode";
    // 升级检查URL
    private static String KEY_UPGRADE_CHECK_URL = "upgrade.check.url";
    // 中考季页面URL
    private static String KEY_ZHONGKAO_URL = "zhongkao.url";
    // 分享、点赞加红包机会的URL
    private static String KEY_ADD_CHANCE_URL = "add.chance.url";
    
    /**
     * Filled only by the static block and never null, because the lookup supplies "Common" when
     * the key is absent.
     */
    private static String customEdition;
    
    private static boolean isDevMode;
    
    /**
     * This and the two URLs below stay null when their keys are missing from the file, and callers
     * get that null unchanged.
     */
    private static String upgradeCheckUrl;
    
    private static String zhongkaoUrl;
    
    private static String addChanceUrl;
    
    static {
        // A failed read is only logged; the empty Properties then makes every key below fall back
        // to its default or to null.
        Properties properties = new Properties();
        try {
            properties.load(ApplicationConfigHelper.class.getResourceAsStream("/applicationConfig.properties"));
        } catch (IOException e) {
            Log.d(ApplicationConfigHelper.class.getSimpleName(), "", e);
        }
        customEdition = properties.getProperty(KEY_CUSTOM_EDITION, "Common");
        String temp = properties.getProperty(KEY_IS_DEV_MODE, "false");
        // The comparison is case-sensitive: "1" and "true" enable dev mode, while "TRUE", "yes" or
        // a missing key all give false.
        isDevMode = "1".equals(temp) || "true".equals(temp);
        
        upgradeCheckUrl = properties.getProperty(KEY_UPGRADE_CHECK_URL);
        zhongkaoUrl = properties.getProperty(KEY_ZHONGKAO_URL);
        addChanceUrl = properties.getProperty(KEY_ADD_CHANCE_URL);
    }
    
    /**
     * 当前app是否处于已登陆状态
     *
     * @param context
     * @return
     */
    public static boolean isLoginedEdition(Context context) {
        // The stored value is cast to Boolean, so the preference must have been saved as a
        // boolean; false is the default passed for a missing value.
        return (Boolean) PreferenceModel.instance(context).getSystemProperties("has_logined.state", false, Types.BOOLEAN);
    }
    
    /**
     * 自定义版本 区域码
     * @return
     */
    public static String getCustomEdition() {
        // Trimming here means every edition check sees " 140000 " in the file as "140000".
        return customEdition.trim();
    }

    /**
     * 是否是区域码为140000的版本
     *
     * @return
     */
    public static boolean isSxEdition(){
        // Compares the trimmed edition string directly, so a named edition such as "Nx" never
        // matches here.
        return "140000".equals(getCustomEdition());
    }
    
    /**
     * Exact match on the trimmed edition string, like isSxEdition but against a different code.
     */
    public static boolean isSxPre(){
        return "150000".equals(getCustomEdition());
    }

    /**
     * 自定义版本的区域码：版本写成区域码时即为该码，写成本地化类名（如 Nx）时取该类的区域码
     */
    public static String getRegionIdOfCustomEdition(){
        String edition = getCustomEdition();
        // Edition "640000" is numeric and is returned as is; edition "Nx" is not, so the region id
        // comes from LocalizationHelper instead of the properties file.
        return org.apache.commons.lang.StringUtils.isNumeric(edition) ? edition : LocalizationHelper.getRegionId();
    }

    /**
     * 是否是宁夏（区域码640000）的版本
     */
    public static boolean isNxEdition(){
        // Goes through getRegionIdOfCustomEdition, so a named edition can match as well as a
        // numeric one, unlike isSxEdition, which compares the raw edition.
        return "640000".equals(getRegionIdOfCustomEdition());
    }

    /**
     * 是否是西藏（区域码540000）的版本
     */
    public static boolean isXzEdition(){
        return "540000".equals(getRegionIdOfCustomEdition());
    }
    
    /**
     * 获取上次登陆区域
     *
     * @param context
     * @return
     */
    public static String getLastLoginRegionId(Context context){
        PreferenceModel preferenceModel = PreferenceModel.instance(context);
        // With nothing saved, "330000" is the default passed to the lookup; the result is cast to
        // String.
        return (String)preferenceModel.getSystemProperties("szxy.selectedRegion", "330000", Types.STRING);
    }
    
    /**
     * 获取最后一次登录用户信息 
     * @param context
     * @return 如果不存在则返回null 
     */
    public static LoginedUser getLastLoginedUserInfo(Context context) {
        PreferenceModel preferenceModel = PreferenceModel.instance(context);
        // The empty default lets the isEmpty check below treat a missing entry as no saved user.
        String temp = (String)preferenceModel.getSystemProperties("last.login.user.info", "", Types.STRING);
        LoginedUser loginedUser;
        if(Validators.isEmpty(temp)) {
            return null;
        } else {
            loginedUser = new LoginedUser();
            try {
                // Each field is read only if its key exists and otherwise takes a fixed default,
                // so a stored object lacking some keys still loads.
                JSONObject obj = new JSONObject(temp);
                loginedUser.setAccountId(obj.has("accountId") ? obj.getString("accountId") : "");
                loginedUser.setOwnerId(obj.has("ownerId") ? obj.getString("ownerId") : "");
                loginedUser.setSchoolId(obj.has("schoolId") ? obj.getString("schoolId") : "");
                loginedUser.setPassword(obj.has("password") ? obj.getString("password") : "");
                loginedUser.setRegionId(obj.has("regionId") ? obj.getString("regionId") : "");
                loginedUser.setSessionId(obj.has("sessionId") ? obj.getString("sessionId") : "");
                loginedUser.setUserId(obj.has("userId") ? obj.getString("userId") : "");
                // A missing userType falls back to UserType.fromValue(3) rather than to an empty
                // value.
                loginedUser.setUserType(obj.has("userType") ? UserType.fromValue(obj.getInt("userType")) : UserType.fromValue(3));
                loginedUser.setUsername(obj.has("username") ? obj.getString("username") : "");
                loginedUser.setName(obj.has("name") ? obj.getString("name") : "");
                loginedUser.setHeadIcon(obj.has("headIcon") ? obj.getString("headIcon") : "");
                loginedUser.setSchoolName(obj.has("schoolName") ? obj.getString("schoolName") : "");
                loginedUser.setFileUrlPrefix(obj.has("fileUrlPrefix") ? obj.getString("fileUrlPrefix") : "");
                
                // websiteConfig is not read from the JSON; it is looked up again from the current
                // custom edition each time a user is restored.
                WebsiteConfigs websiteConfigs = new WebsiteConfigs();
                
                loginedUser.setWebsiteConfig(websiteConfigs.findConfig(getCustomEdition()));
                loginedUser.setPhone(obj.has("phone") ? obj.getString("phone") : "");
                loginedUser.setSchoolSwipeCardMode(obj.has("schoolSwipeCardMode") ? obj.getInt("schoolSwipeCardMode") : 0);
                loginedUser.setAllowReplySms(obj.has("allowReplySms") ? obj.getBoolean("allowReplySms") : false);
                loginedUser.setSchoolAdmin(obj.has("isSchoolAdmin") ? obj.getBoolean("isSchoolAdmin") : false);
                loginedUser.setGradeChargeTeacher(obj.has("isGradeChargeTeacher") ? obj.getBoolean("isGradeChargeTeacher") : false);
                loginedUser.setClassChargeTeacher(obj.has("isClassChargeTeacher") ? obj.getBoolean("isClassChargeTeacher") : false);
                loginedUser.setCourseChargeTeacher(obj.has("isCourseChargeTeacher") ? obj.getBoolean("isCourseChargeTeacher") : false);
                loginedUser.setNormalTeacher(obj.has("isNormalTeacher") ? obj.getBoolean("isNormalTeacher") : false);
                loginedUser.setAllowSendTeacherSms(obj.has("isAllowSendTeacherSms") ? obj.getBoolean("isAllowSendTeacherSms") : false);
                loginedUser.setScore(obj.has("score") ? obj.getInt("score") : 0);
                loginedUser.setGxtUser(obj.has("isGxtUser") ? obj.getBoolean("isGxtUser") : false);
                loginedUser.setClassId(obj.has("classId") ? obj.getString("classId") : "");
                loginedUser.setGradeId(obj.has("gradeId") ? obj.getString("gradeId") : "");
                loginedUser.setClassName(obj.has("className") ? obj.getString("className") : "");
                // section defaults to 99, not 0 like the other int fields.
                loginedUser.setSection(obj.has("section") ? obj.getInt("section") : 99);
                loginedUser.setGradeNum(obj.has("gradeNum") ? obj.getString("gradeNum") : "");
                loginedUser.setExperienceLimitDay(obj.has("experienceLimitDay") ? obj.getInt("experienceLimitDay")
                        : 0);
                loginedUser.setHejyId(obj.has("hejyId") ? obj.getString("hejyId") : "");
                loginedUser.setRelation(obj.has("relation") ? obj.getString("relation") : "");
                loginedUser.setStudentName(obj.has("studentName") ? obj.getString("studentName") : "");
            } catch (JSONException e) {
                // On a malformed value, such as a non-numeric score, the user is still returned:
                // fields set before the failing key keep their values, and the rest stay as the
                // new LoginedUser had them.
                LogUtils.error(e);
            }
            return loginedUser;
        }
    }
    
    /**
     * 设置最后一次登录用户信息
     * @param context
     * @param loginedUser
     */
    public static void setLastLoginUserInfo(Context context, LoginedUser loginedUser) {
        PreferenceModel preferenceModel = PreferenceModel.instance(context);
        // Key names here must match the ones read in getLastLoginedUserInfo; a key renamed on one
        // side silently takes its default on the other.
        JSONObject obj = new JSONObject();
        try {
            obj.put("accountId", loginedUser.getAccountId());
            obj.put("ownerId", loginedUser.getOwnerId());
            obj.put("schoolId", loginedUser.getSchoolId());
            obj.put("phone", loginedUser.getPhone());
            obj.put("password", loginedUser.getPassword());
            obj.put("regionId", loginedUser.getRegionId());
            obj.put("sessionId", loginedUser.getSessionId());
            obj.put("userId", loginedUser.getUserId());
            obj.put("username", loginedUser.getUsername());
            // getUserType() must not be null, since getValue() is called on it.
            obj.put("userType", loginedUser.getUserType().getValue());
            obj.put("name", loginedUser.getName());
            obj.put("headIcon", loginedUser.getHeadIcon());
            obj.put("schoolName", loginedUser.getSchoolName());
            obj.put("fileUrlPrefix", loginedUser.getFileUrlPrefix());
            
            obj.put("schoolSwipeCardMode", loginedUser.getSchoolSwipeCardMode());
            obj.put("headIcon", loginedUser.getHeadIcon());
            // Written but never read back: the restore path rebuilds websiteConfig from the
            // edition instead.
            obj.put("websiteConfig", loginedUser.getWebsiteConfig());
            obj.put("sessionId", loginedUser.getSessionId());
            obj.put("allowReplySms", loginedUser.isAllowReplySms() ? true : false);
            obj.put("isSchoolAdmin", loginedUser.isSchoolAdmin());
            obj.put("isGradeChargeTeacher", loginedUser.isGradeChargeTeacher());
            obj.put("isClassChargeTeacher", loginedUser.isClassChargeTeacher());
            obj.put("isCourseChargeTeacher", loginedUser.isCourseChargeTeacher());
            obj.put("isNormalTeacher", loginedUser.isNormalTeacher());
            obj.put("isAllowSendTeacherSms", loginedUser.isAllowSendTeacherSms());
            obj.put("score", loginedUser.getScore());
            obj.put("isGxtUser", loginedUser.isGxtUser());
            
            obj.put("classId", loginedUser.getClassId());
            obj.put("gradeId", loginedUser.getGradeId());
            obj.put("className", loginedUser.getClassName());
            obj.put("section", loginedUser.getSection());
            obj.put("regionId", loginedUser.getRegionId());
            obj.put("gradeNum", loginedUser.getGradeNum());
            obj.put("experienceLimitDay", loginedUser.getExperienceLimitDay());
            
            obj.put("relation", loginedUser.getRelation());
            obj.put("studentName", loginedUser.getStudentName());
            obj.put("hejyId", loginedUser.getHejyId());
            
            // The whole user is saved as one JSON string under the same key the restore method
            // reads.
            preferenceModel.saveSystemProperties("last.login.user.info", obj.toString(), Types.STRING);
        } catch (JSONException e) {
            // If a put fails, nothing is saved and the previously stored user stays.
            LogUtils.error(e);
        }
    }
    
    /**
     * The value is cached when the class loads, so a changed properties file takes effect only in
     * a new process.
     */
    public static boolean isDevMode() {
        return isDevMode;
    }
    
    public static String getUpGradeCheckUrl() {
        return upgradeCheckUrl;
    }
    
    public static String getZhongkaoUrl() {
        return zhongkaoUrl;
    }
    
    public static String getAddChanceUrl() {
        return addChanceUrl;
    }
    
}
