/*
 * Chooses which menu entries a logged-in user sees from the role checks on LoginedUser, then
 * builds that list of EtohShowModule items. forUser tests the roles in a fixed order and hands off
 * to one of six private builders. The first branch that matches wins, so reordering the branches
 * changes which users get which menu. Each builder creates a new list of entries, each pairing an
 * icon resource, the ModuleType's string form as its label, and the ModuleType itself.
 */
package net.quatenex.szxy.android.menu;

import java.util.ArrayList;
import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.entity.EtohShowModule;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.enums.ModuleType;

public class ModuleListBuilder {

	/**
	 * 根据登录的用户的角色进行加载对应的模块列表
	 * 
	 * @param user
	 */
	public static List<EtohShowModule> forUser(LoginedUser user) {
		// Starts as an empty list, so a user who matches none of the branches below gets an empty
		// list rather than null; for example, a user for whom every role check is false returns no
		// modules.
		List<EtohShowModule> modules = new ArrayList<EtohShowModule>();
		// Checked first, so a normal teacher gets only the colleague message entry even if other
		// role checks would also be true.
		if (user.isNormalTeacher()) {// 普通老师
			modules = minimalModules();
		} else if ((user.isSchoolAdmin() || user.isGradeChargeTeacher())
				&& !user.isClassChargeTeacher()
				&& !user.isCourseChargeTeacher()) {// 校级管理员||年级组长&&只是年级组长
			modules = basicModules();
		} else if (user.isClassChargeTeacher()
				&& !user.isCourseChargeTeacher()) {// 班主任&&不是任课老师
			// Also reached by a school admin or grade leader who is a class charge teacher but not
			// a course teacher, because the previous branch excludes class charge teachers.
			modules = noticeModules();
		} else if ((!user.isSchoolAdmin() && !user.isGradeChargeTeacher()
				&& !user.isClassChargeTeacher())
				&& user.isCourseChargeTeacher()) {// 非(校级管理员)&&非(年级组长)&&非(班主任)&&任课老师
			// Reached only by a user whose sole role among the four checks in this condition is
			// course teacher.
			modules = homeworkModules();
		} else if ((user.isSchoolAdmin() || user.isGradeChargeTeacher())
				&& !user.isClassChargeTeacher() && user.isCourseChargeTeacher()) {// (校级管理员||年级组长)&&非(班主任)&&任课老师
			// For example, a grade leader who teaches a course but is not a class charge teacher
			// lands here, while one who is also a class charge teacher falls through to the last
			// branch.
			modules = standardModules();
		} else if (user.isClassChargeTeacher() && user.isCourseChargeTeacher()) {// 班主任&&任课老师
			// Catches every remaining user who is both class charge and course teacher, including
			// school admins and grade leaders, because the earlier branches require either no
			// course role or no class charge role.
			modules = teacherModules();
		}
		return modules;
	}

	/**
	 * Adds colleague message, send notice, send homework and daily performance entries.
	 * standardModules and noticeModules add the same four entries in the same order, so changing
	 * only one of them makes those menus differ.
	 */
	private static List<EtohShowModule> teacherModules() {
		List<EtohShowModule> modules;
		modules = new ArrayList<EtohShowModule>();// 几个基本模块
		modules.add(new EtohShowModule(R.drawable.icon_lss_ly,
				ModuleType.COLLEAGUE_MESSAGE.toString(),
				ModuleType.COLLEAGUE_MESSAGE));
		modules.add(new EtohShowModule(R.drawable.icon_lss_tz,
				ModuleType.SEND_NOTICE.toString(), ModuleType.SEND_NOTICE));
		modules.add(new EtohShowModule(R.drawable.icon_lss_zy,
				ModuleType.SEND_HOMEWORK.toString(), ModuleType.SEND_HOMEWORK));
		modules.add(new EtohShowModule(R.drawable.icon_lss_rcbx,
				ModuleType.DAIRLY_PERFORMANCE.toString(),
				ModuleType.DAIRLY_PERFORMANCE));
		return modules;
	}

	private static List<EtohShowModule> standardModules() {
		List<EtohShowModule> modules;
		modules = new ArrayList<EtohShowModule>();

		modules.add(new EtohShowModule(R.drawable.icon_lss_ly,
				ModuleType.COLLEAGUE_MESSAGE.toString(),
				ModuleType.COLLEAGUE_MESSAGE));
		modules.add(new EtohShowModule(R.drawable.icon_lss_tz,
				ModuleType.SEND_NOTICE.toString(), ModuleType.SEND_NOTICE));
		modules.add(new EtohShowModule(R.drawable.icon_lss_zy,
				ModuleType.SEND_HOMEWORK.toString(), ModuleType.SEND_HOMEWORK));
		modules.add(new EtohShowModule(R.drawable.icon_lss_rcbx,
				ModuleType.DAIRLY_PERFORMANCE.toString(),
				ModuleType.DAIRLY_PERFORMANCE));

		return modules;
	}

	/**
	 * Same as the four-entry lists but without SEND_NOTICE, so a course-only teacher's menu has no
	 * notice entry.
	 */
	private static List<EtohShowModule> homeworkModules() {
		List<EtohShowModule> modules;
		modules = new ArrayList<EtohShowModule>();// 几个基本模块
		modules.add(new EtohShowModule(R.drawable.icon_lss_ly,
				ModuleType.COLLEAGUE_MESSAGE.toString(),
				ModuleType.COLLEAGUE_MESSAGE));
		modules.add(new EtohShowModule(R.drawable.icon_lss_zy,
				ModuleType.SEND_HOMEWORK.toString(), ModuleType.SEND_HOMEWORK));
		modules.add(new EtohShowModule(R.drawable.icon_lss_rcbx,
				ModuleType.DAIRLY_PERFORMANCE.toString(),
				ModuleType.DAIRLY_PERFORMANCE));
		return modules;
	}

	private static List<EtohShowModule> noticeModules() {
		List<EtohShowModule> modules;
		modules = new ArrayList<EtohShowModule>();// 几个基本模块
		modules.add(new EtohShowModule(R.drawable.icon_lss_ly,
				ModuleType.COLLEAGUE_MESSAGE.toString(),
				ModuleType.COLLEAGUE_MESSAGE));
		modules.add(new EtohShowModule(R.drawable.icon_lss_tz,
				ModuleType.SEND_NOTICE.toString(), ModuleType.SEND_NOTICE));
		modules.add(new EtohShowModule(R.drawable.icon_lss_zy,
				ModuleType.SEND_HOMEWORK.toString(), ModuleType.SEND_HOMEWORK));
		modules.add(new EtohShowModule(R.drawable.icon_lss_rcbx,
				ModuleType.DAIRLY_PERFORMANCE.toString(),
				ModuleType.DAIRLY_PERFORMANCE));
		return modules;
	}

	/**
	 * Colleague message and send notice only, for admins and grade leaders who have neither class
	 * charge nor course roles.
	 */
	private static List<EtohShowModule> basicModules() {
		List<EtohShowModule> modules;
		modules = new ArrayList<EtohShowModule>();
		modules.add(new EtohShowModule(R.drawable.icon_lss_ly,
				ModuleType.COLLEAGUE_MESSAGE.toString(),
				ModuleType.COLLEAGUE_MESSAGE));
		modules.add(new EtohShowModule(R.drawable.icon_lss_tz,
				ModuleType.SEND_NOTICE.toString(), ModuleType.SEND_NOTICE));
		return modules;
	}

	private static List<EtohShowModule> minimalModules() {
		List<EtohShowModule> modules;// 只有一个同事留言的基本模块
		modules = new ArrayList<EtohShowModule>();
		modules.add(new EtohShowModule(R.drawable.icon_lss_ly,
				ModuleType.COLLEAGUE_MESSAGE.toString(),
				ModuleType.COLLEAGUE_MESSAGE));
		return modules;
	}

}
