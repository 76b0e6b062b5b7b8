/*
 * Names the keys under which cached data is stored, as plain string constants grouped by the role
 * they serve: shared account and school lookups, then teacher, parent,
 * parent-viewing-only-teachers, parent-student and student data, then red-point and new-item flags
 * and feature lists. Most values are lower-case dotted paths that begin with their role or
 * feature. Changing a value means data stored under the old text can no longer be reached through
 * the constant.
 */
package net.quatenex.szxy.android.common;

/**
 * 缓存的id
 * 
 */
public class CacheIdConstants {

	public static final String PROFILE_ACCOUNT_PREKEY = "profile.account";
	public static final String PROVINCE_CITY_COUNTRY = "province.city.country";
	public static final String SECTION_SCHOOL = "section.school";
	public static final String REGION_SCHOOL = "region.school";
	/**
	 * GRADE and CLAZZ carry an open.account prefix in their values, which their short constant
	 * names do not show.
	 */
	public static final String GRADE = "open.account.grade";
	public static final String CLAZZ = "open.account.clazz";

	// 老师
	public static final String TEACHER_CONTACT = "teacher.contact";
	/**
	 * The contact and addressbook pair recurs for each role in this class, each with its role as
	 * the first segment of the value.
	 */
	public static final String TEACHER_ADDRESSBOOK = "teacher.addressbook";
	public static final String TEACHER_HOMEWORK_SUBJECT = "teacher.homework.subject";
	public static final String TEACHER_SCORE_EXAM = "teacher.score.exam";
	public static final String TEACHER_SUBJECT = "teacher.subject";
	public static final String TEACHER_CLASSNOTICE_GRADE = "teacher.classnotice.grade";
	public static final String TEACHER_CLASSNOTICE_CLASS = "teacher.classnotice.class";
	public static final String TEACHER_CLASSNOTICE_TEMPLATE = "teacher.classnotice.template";
	public static final String TEACHER_COLLEAGURMESSAGE = "teacher.colleaguemessage";
	public static final String TEACHER_COLLEAGURMESSAGE_TEACHER = "teacher.colleaguemessage.teacher";
	public static final String TEACHER_COURSE_SCHEDULE = "teacher.course.schedule";
	public static final String TEACHER_LEAD_CLASS = "teacher.lead.class";
	public static final String TEACHER_DAILYPERFORMANCE = "teacher.dailyperformance";
	// 家长
	public static final String PARENT_CONTACT = "parent.contact";
	public static final String PARENT_ADDRESSBOOK = "parent.addressbook";
	public static final String PARENT_COURSE_SCHEDULE = "parent.course.schedule";
	public static final String PARENT_DAILYPERFORMANCE = "parent.dailyperformance";
	/**
	 * The only value written in camel case; keys differ by case, so this is a different key from
	 * any lower-case dailyperformance text.
	 */
	public static final String DAILYPERFORMANCE = "dailyPerformance";
	// 只看老师
	public static final String PARENT_ONLYTEA_CONTACT = "parent.onlytea.contact";
	public static final String PARENT_ONLYTEA_ADDRESSBOOK = "parent.onlytea.addressbook";
	// 家长-学生
	public static final String PARSTU_CLASS = "parstu.class";
	public static final String PARSTU_STUNAME = "parstu.stuname";
	// 学生
	public static final String STUDENT_CONTACT = "student.contact";
	public static final String STUDENT_ADDRESSBOOK = "student.addressbook";
	public static final String LATEST_MSG_COUNT = "latest.msg.count";
	public static final String LATESTMSG = "latestmsg";
	public static final String DAILYPERFORMANCE_CLASS = "dailyperformance.class";

	public static final String ACTION_LIST = "action.list";
	public static final String ACTION_REDPOINT_SHOW = "action.redpoint.show";

	public static final String HOT_THEME_SHOW_NEW = "hot.theme.show.new";
	public static final String HOMEWORK_SHOW_NEW = "homework.show.new";

	public static final String HOT_THEME_REDPOINT_SHOW = "hot.theme.redpoint.show";

	/**
	 * Same text as PreferenceConstants.INIT_SYSTEMGROUP_FIRST_SIGN, so if the cache and the
	 * preferences share one store the two constants address the same entry.
	 */
	public static final String INIT_SYSTEMGROUP_FIRST_SIGN = "init.systemgroup.first.sign";

	public static final String USER_MODULE_ID = "user.module.id";
	public static final String USER_SERVICE_INFO = "user.service.info";

	public static final String MEAL_INFO_LIST = "meal.info.list";
	// 时间差
	public static final String TIME_DIFFERECE = "time.difference";

	// 是否含有同步课堂的账号
	public static final String HAS_ORDERED_SYC_CLASSROOM = "has.ordered.sychronous.classroom";

	// 新闻列表
	public static final String NEWS_LIST = "news.list";
	public static final String BANNER_IMAGE_URL = "banner.image.url";

	public static final String APP_LIST_CACHE = "app.list.cache";

	// 藏汉消息比对
	public static final String MESSAGE_TEMPLATE = "message.template";

	// 藏汉消息
	public static final String TIBETAN_MESSAGE = "tibetan.message";
	
	// 更多创新
	public static final String MORE_INVENT = "more.invent";
	
	// 一对一创新
	public static final String ONE_TO_ONE_INVENT = "one.to.one.invent";
	
	// 已开通费收服务
	public static final String ORDERED_FEE_SERVICE = "ordered.fee.service";
}
