/*
 * Builds the data a home screen is filled from: arrays of column type codes, a grid of module
 * entries chosen by login state and user role, and a built-in list of four article columns.
 * getHomeModules is the entry point for the grid. For logged-in teachers it calls getRoleModules,
 * which tests role flags in a fixed order and hands off to one of the role list builders below.
 * Every method is static and returns a newly built list or array. No state is kept between calls,
 * so callers may change a result without affecting later calls.
 */
package net.quatenex.szxy.android.menu.module;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.entity.EtohShowModule;
import net.quatenex.szxy.android.entity.column.Column;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.enums.ColumnTypeEnum;
import net.quatenex.szxy.android.enums.ModuleType;
import net.quatenex.szxy.android.enums.SchoolSwipeCardModeEnum;
import net.quatenex.szxy.android.helper.LoginUserStore;

public class MenuModules {
	/**
	 * 新闻栏目类型码
	 */
	public static String[] getNewsColumnTypes() {
		// These six codes also appear, in the same order, inside getAllColumnTypes, so a news type
		// added here should be added there as well.
		return new String[] { ColumnTypeEnum.APP_XXZX.getCode(),
				ColumnTypeEnum.APP_NEW_JRGZ.getCode(), ColumnTypeEnum.APP_TBYX.getCode(),
				ColumnTypeEnum.APP_STCS.getCode(), ColumnTypeEnum.APP_FJYD.getCode(),
				ColumnTypeEnum.APP_DJCH.getCode() };
	}
	/**
	 * 所有的栏目类型码
	 */
	public static String[] getAllColumnTypes() {
		// Superset of getNewsColumnTypes, 11 codes in all: the two image codes come first, then
		// the six news codes in the same order, then the alert, bottom-ad and RMHD codes.
		return new String[] { ColumnTypeEnum.APP_INIT_IMAGE.getCode(),
				ColumnTypeEnum.BANNER_IMAGES.getCode(),
				ColumnTypeEnum.APP_XXZX.getCode(),
				ColumnTypeEnum.APP_NEW_JRGZ.getCode(), ColumnTypeEnum.APP_TBYX.getCode(),
				ColumnTypeEnum.APP_STCS.getCode(), ColumnTypeEnum.APP_FJYD.getCode(),
				ColumnTypeEnum.APP_DJCH.getCode(), ColumnTypeEnum.APP_ALERT_IMAGE.getCode(),
                ColumnTypeEnum.APP_BOTTOM_AD.getCode(),
                ColumnTypeEnum.APP_RMHD.getCode()};
	}


	/**
	 * Returns the grid in display order. Login is checked through LoginUserStore with the context,
	 * not through user, and user is only dereferenced in the logged-in branch. Each entry takes
	 * its label from ModuleType.toString() and also carries the enum value itself.
	 */
	public static List<EtohShowModule> getHomeModules(Context context,
			LoginedUser user) {
		List<EtohShowModule> result = new ArrayList<EtohShowModule>();
		// When not logged in, the result is a fixed list of 10 entries that no user flag can
		// change.
		if (!LoginUserStore.isLoggedIn(context)) {
			// 未登录时的默认菜单
			result.add(new EtohShowModule(R.drawable.school_icon_bjql,
					ModuleType.CLASS_CHAT_MSG.toString(),
					ModuleType.CLASS_CHAT_MSG));
			result.add(new EtohShowModule(R.drawable.school_icon_bjxc,
					ModuleType.CLASS_PHOTO.toString(), ModuleType.CLASS_PHOTO));
			result.add(new EtohShowModule(R.drawable.school_icon_lss,
					ModuleType.TEACHER_SAID.toString(),ModuleType.TEACHER_SAID));
			result.add(new EtohShowModule(R.drawable.school_icon_rcbx,
					ModuleType.DAIRLY_PERFORMANCE.toString(),
					ModuleType.DAIRLY_PERFORMANCE));
			result.add(new EtohShowModule(R.drawable.school_icon_cjcx,
					ModuleType.SCORE_SEARCH.toString(), ModuleType.SCORE_SEARCH));
			result.add(new EtohShowModule(R.drawable.school_icon_paqd,
					ModuleType.SAFE_SIGN.toString(), ModuleType.SAFE_SIGN));
			result.add(new EtohShowModule(R.drawable.school_icon_tsly,
					ModuleType.COLLEAGUE_MESSAGE.toString(),
					ModuleType.COLLEAGUE_MESSAGE));
			result.add(new EtohShowModule(R.drawable.school_icon_kcb,
					ModuleType.SCHEDULE.toString(), ModuleType.SCHEDULE));
			result.add(new EtohShowModule(R.drawable.school_icon_txl,
					ModuleType.ADDRESS_LIST.toString(), ModuleType.ADDRESS_LIST));

			result.add(new EtohShowModule(R.drawable.school_icon_rrfx,
					ModuleType.PERSON_SHARE.toString(), ModuleType.PERSON_SHARE));
		} else {
			// Teachers get an optional homework entry, then the role entries, then six fixed
			// entries. For example, a class-charge teacher who is neither a normal teacher nor a
			// course-charge teacher gets 1 + 3 + 6 = 10 entries.
			if (user.isTeacher()) {
				if (user.isClassChargeTeacher() || user.isCourseChargeTeacher())// 可给学生发作业
					result.add(new EtohShowModule(R.drawable.school_icon_fzy,
							ModuleType.SEND_HOMEWORK.toString(),
							ModuleType.SEND_HOMEWORK));
				// The role entries sit between the homework entry and the fixed ones. The list
				// returned by getRoleModules may be empty, and then nothing is inserted here.
				result.addAll(getRoleModules(user));
				result.add(new EtohShowModule(R.drawable.school_icon_bjql,
						ModuleType.CLASS_CHAT_MSG.toString(),
						ModuleType.CLASS_CHAT_MSG));
				result.add(new EtohShowModule(R.drawable.school_icon_lss,
						ModuleType.TEACHER_SAID.toString(), ModuleType.TEACHER_SAID));
				result.add(new EtohShowModule(R.drawable.school_icon_bjxc,
						ModuleType.CLASS_PHOTO.toString(), ModuleType.CLASS_PHOTO));

				result.add(new EtohShowModule(R.drawable.school_icon_txl,
						ModuleType.ADDRESS_LIST.toString(), ModuleType.ADDRESS_LIST));
				result.add(new EtohShowModule(R.drawable.school_icon_jfsc,
						ModuleType.INTEGRAL_MALL.toString(),
						ModuleType.INTEGRAL_MALL));
				result.add(new EtohShowModule(R.drawable.school_icon_rrfx,
						ModuleType.PERSON_SHARE.toString(),
						ModuleType.PERSON_SHARE));
			} else {
				// Non-teacher branch: 11 entries, or 13 when isFaceRecognitionUser is true.
				result.add(new EtohShowModule(R.drawable.school_icon_lss,
						ModuleType.TEACHER_SAID.toString(),ModuleType.TEACHER_SAID));
				result.add(new EtohShowModule(R.drawable.school_icon_bjql,
						ModuleType.CLASS_CHAT_MSG.toString(),
						ModuleType.CLASS_CHAT_MSG));
				result.add(new EtohShowModule(R.drawable.school_icon_bjxc,
						ModuleType.CLASS_PHOTO.toString(),ModuleType.CLASS_PHOTO));

				result.add(new EtohShowModule(R.drawable.school_icon_kcb,
						ModuleType.SCHEDULE.toString(),ModuleType.SCHEDULE));
				result.add(new EtohShowModule(R.drawable.school_icon_cjcx,
						ModuleType.SCORE_SEARCH.toString(),ModuleType.SCORE_SEARCH));
				result.add(new EtohShowModule(R.drawable.school_icon_paqd,
						ModuleType.SAFE_SIGN.toString(),ModuleType.SAFE_SIGN));
				// QING_JIA is placed right after SAFE_SIGN. The same flag adds FANG_KE after
				// ADDRESS_LIST further down, so the two appear together or not at all.
				if (user.isFaceRecognitionUser()) {
					result.add(new EtohShowModule(R.drawable.qingjia,
							ModuleType.QING_JIA.toString(), ModuleType.QING_JIA));

				}

				result.add(new EtohShowModule(R.drawable.school_icon_hews,
						ModuleType.HE_WEI_SHI.toString(),ModuleType.HE_WEI_SHI));

				result.add(new EtohShowModule(R.drawable.school_icon_dgcx,
						ModuleType.SERCH_SUBSCRIPTION.toString(),
						ModuleType.SERCH_SUBSCRIPTION));
				result.add(new EtohShowModule(R.drawable.school_icon_txl,
						ModuleType.ADDRESS_LIST.toString(),ModuleType.ADDRESS_LIST));
				if (user.isFaceRecognitionUser()) {
					result.add(new EtohShowModule(R.drawable.fangke,
							ModuleType.FANG_KE.toString(), ModuleType.FANG_KE));
				}
				result.add(new EtohShowModule(R.drawable.school_icon_jfsc,
						ModuleType.INTEGRAL_MALL.toString(),
						ModuleType.INTEGRAL_MALL));
				result.add(new EtohShowModule(R.drawable.school_icon_rrfx,
						ModuleType.PERSON_SHARE.toString(),
						ModuleType.PERSON_SHARE));
			}
		}
		return result;
	}

	/**
	 * 角色菜单选择
	 */
	public static List<EtohShowModule> getRoleModules(LoginedUser user) {
		// This empty list is returned as is when no branch below matches, e.g. a teacher who is
		// not a normal teacher and has none of the admin, grade, class-charge or course-charge
		// flags.
		List<EtohShowModule> result = new ArrayList<EtohShowModule>();
		// Branches are tested in order and the first match wins. Because isNormalTeacher is
		// checked first, it overrides every other flag.
		if (user.isNormalTeacher()) {// 非角色老师
			result = emptyModules();
		} else if ((user.isSchoolAdmin() || user.isGradeChargeTeacher())
				&& !user.isClassChargeTeacher() && !user.isCourseChargeTeacher()) {// 管理员
			// Reached only with admin or grade charge and with neither class charge nor course
			// charge.
			result = noticeOnlyModules(user);
		} else if (user.isClassChargeTeacher()&&!user.isCourseChargeTeacher()) {// 班主任
			// 班主任显示
			if (SchoolSwipeCardModeEnum.CONTACT.getValue()==user.getSchoolSwipeCardMode()) {
				// The int from getSchoolSwipeCardMode is compared with the value of CONTACT. Any
				// other mode falls through to teacherModules.
				result = contactTeacherModules();
			}else {
				result = teacherModules();
			}
		} else if (!user.isSchoolAdmin() &&
				!user.isGradeChargeTeacher()
				&& !user.isClassChargeTeacher()
				&& user.isCourseChargeTeacher()) {// 科任老师
			// 科任老师显示
			result = performanceScheduleModules();
		} else if ((user.isSchoolAdmin() || user.isGradeChargeTeacher())
				&& !user.isClassChargeTeacher() && user.isCourseChargeTeacher()) {// 管理员+科任老师
			// Reached with admin or grade charge plus course charge, but without class charge.
			result = noticeAndScheduleModules(user);
		} else if (user.isClassChargeTeacher() && user.isCourseChargeTeacher()) {// 班主任+科任老师
			// Class charge together with course charge lands here whatever the admin and grade
			// flags are, since the earlier admin branches both require no class charge. For
			// example, admin + class + course ends up here, while admin + class without course
			// already took the class-charge branch.
			if (SchoolSwipeCardModeEnum.CONTACT.getValue()==user.getSchoolSwipeCardMode()) {
				result = contactAdminModules();
			}else {
				result = adminModules();
			}
		}
		return result;
	}

	/**
	 * 空菜单
	 */
	public static List<EtohShowModule> emptyModules() {
		// A fresh mutable list, so a caller that adds to it affects no other call.
		return new ArrayList<EtohShowModule>();
	}

	/**
	 * 管理员菜单
	 */
	public static List<EtohShowModule> noticeOnlyModules(LoginedUser user) {
		// Holds a single SEND_NOTICE entry.
		List<EtohShowModule> menus = new ArrayList<EtohShowModule>();
		menus.add(new EtohShowModule(R.drawable.school_icon_ftz,
				ModuleType.SEND_NOTICE.toString(), ModuleType.SEND_NOTICE));
		return menus;
	}

	/**
	 * 普通人联系方式老师
	 */
	public static List<EtohShowModule> contactTeacherModules() {
		// Builds the same three entries, in the same order, as teacherModules,
		// noticeAndScheduleModules, contactAdminModules and adminModules. A change meant for every
		// one of these role lists has to be repeated in each.
		List<EtohShowModule> menus = new ArrayList<EtohShowModule>();
		menus.add(new EtohShowModule(R.drawable.school_icon_ftz,
				ModuleType.SEND_NOTICE.toString(), ModuleType.SEND_NOTICE));
		menus.add(new EtohShowModule(R.drawable.school_icon_rcbx,
				ModuleType.DAIRLY_PERFORMANCE.toString(),
				ModuleType.DAIRLY_PERFORMANCE));
		menus.add(new EtohShowModule(R.drawable.school_icon_kcb,
				ModuleType.SCHEDULE.toString(), ModuleType.SCHEDULE));
		return menus;
	}

	/**
	 * 班主任菜单
	 */
	public static List<EtohShowModule> teacherModules() {
		List<EtohShowModule> menus = new ArrayList<EtohShowModule>();
		menus.add(new EtohShowModule(R.drawable.school_icon_ftz,
				ModuleType.SEND_NOTICE.toString(), ModuleType.SEND_NOTICE));
		menus.add(new EtohShowModule(R.drawable.school_icon_rcbx,
				ModuleType.DAIRLY_PERFORMANCE.toString(),
				ModuleType.DAIRLY_PERFORMANCE));
		menus.add(new EtohShowModule(R.drawable.school_icon_kcb,
				ModuleType.SCHEDULE.toString(), ModuleType.SCHEDULE));
		return menus;
	}

	/**
	 * 科任老师
	 */
	public static List<EtohShowModule> performanceScheduleModules() {
		// The only role list with entries that has no SEND_NOTICE: it holds just
		// DAIRLY_PERFORMANCE followed by SCHEDULE.
		List<EtohShowModule> menus = new ArrayList<EtohShowModule>();
		menus.add(new EtohShowModule(R.drawable.school_icon_rcbx,
				ModuleType.DAIRLY_PERFORMANCE.toString(),
				ModuleType.DAIRLY_PERFORMANCE));
		menus.add(new EtohShowModule(R.drawable.school_icon_kcb,
				ModuleType.SCHEDULE.toString(), ModuleType.SCHEDULE));
		return menus;
	}

	/**
	 * 管理员+科任老师菜单
	 */
	public static List<EtohShowModule> noticeAndScheduleModules(LoginedUser user) {
		List<EtohShowModule> menus = new ArrayList<EtohShowModule>();
		menus.add(new EtohShowModule(R.drawable.school_icon_ftz,
				ModuleType.SEND_NOTICE.toString(), ModuleType.SEND_NOTICE));
		menus.add(new EtohShowModule(R.drawable.school_icon_rcbx,
				ModuleType.DAIRLY_PERFORMANCE.toString(),
				ModuleType.DAIRLY_PERFORMANCE));
		menus.add(new EtohShowModule(R.drawable.school_icon_kcb,
				ModuleType.SCHEDULE.toString(), ModuleType.SCHEDULE));
		return menus;
	}

	/**
	 * 班主任+科任普通人联系方式
	 */
	public static List<EtohShowModule> contactAdminModules() {
		List<EtohShowModule> menus = new ArrayList<EtohShowModule>();
		menus.add(new EtohShowModule(R.drawable.school_icon_ftz,
				ModuleType.SEND_NOTICE.toString(), ModuleType.SEND_NOTICE));
		menus.add(new EtohShowModule(R.drawable.school_icon_rcbx,
				ModuleType.DAIRLY_PERFORMANCE.toString(),
				ModuleType.DAIRLY_PERFORMANCE));
		menus.add(new EtohShowModule(R.drawable.school_icon_kcb,
				ModuleType.SCHEDULE.toString(), ModuleType.SCHEDULE));
		return menus;
	}

	/**
	 * 班主任+科任菜单
	 */
	public static List<EtohShowModule> adminModules() {
		List<EtohShowModule> menus = new ArrayList<EtohShowModule>();
		menus.add(new EtohShowModule(R.drawable.school_icon_ftz,
				ModuleType.SEND_NOTICE.toString(), ModuleType.SEND_NOTICE));
		menus.add(new EtohShowModule(R.drawable.school_icon_rcbx,
				ModuleType.DAIRLY_PERFORMANCE.toString(),
				ModuleType.DAIRLY_PERFORMANCE));
		menus.add(new EtohShowModule(R.drawable.school_icon_kcb,
				ModuleType.SCHEDULE.toString(), ModuleType.SCHEDULE));
		return menus;
	}

	/**
	 * Four built-in article columns in fixed order. Only title, id and third-party URL are set;
	 * every other Column field keeps whatever the no-argument constructor gives it.
	 */
	public static List<Column> defaultColumns() {
		List<Column> defaultColumns = new ArrayList<Column>();
		Column column1 = new Column();
		Column column2 = new Column();
		Column column3 = new Column();
		Column column4 = new Column();
		column1.setTitle("这19句话，都是班主任最想对家长说的");
		// For each of the four columns, the id matches the file name at the end of its URL,
		// without the .html suffix. Keep the two in step when editing either.
		column1.setId("8A52DCBC52AB02C60152F864D2580E6B");
		column1.setThirdPartUrl("http://www.sx.10086.cn/xxt/html/jrgz/8A52DCBC52AB02C60152F864D2580E6B.html");
		column2.setTitle("太原警方详解“幼升小”十大落户问题");
		column2.setThirdPartUrl("http://www.sx.10086.cn/xxt/html/jrgz/8A52DCBC52AB02C60152F76E1BA30B7D.html");
		column2.setId("8A52DCBC52AB02C60152F76E1BA30B7D");
		column3.setTitle("四年级是孩子的第一道分水岭，千万别错过");
		column3.setThirdPartUrl("http://www.sx.10086.cn/xxt/html/jrgz/8A52DCBC52AB02C60152F76250520B2F.html");
		column3.setId("8A52DCBC52AB02C60152F76250520B2F");
		column4.setTitle("太原一小学居然这样期末考试，孩子们乐翻了！");
		column4.setThirdPartUrl("http://www.sx.10086.cn/xxt/html/jrgz/8A52DCBC52AB02C60152F76512260B35.html");
		column4.setId("8A52DCBC52AB02C60152F76512260B35");
		// The columns are added from column1 to column4, which fixes their order in the returned
		// list.
		defaultColumns.add(column1);
		defaultColumns.add(column2);
		defaultColumns.add(column3);
		defaultColumns.add(column4);
		return defaultColumns;
	}

}
