/*
 * Builds the message-module tiles a teacher sees and sorts any such list by positions from a
 * caller's map. Each tile holds an icon, a label from ModuleType.toString() and the type.
 * getTeaShow tests the LoginedUser role flags in a fixed order and hands off to exactly one
 * private builder; each builder returns a new ArrayList. sortModules first writes each module's
 * weight and then sorts the list in place. The list passed in is therefore changed and must be
 * modifiable.
 */
package net.quatenex.szxy.android.resourse.module;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.entity.EtohShowModule;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.enums.ModuleType;

public class MsgShowModuleResource {

	/**
	 * 获得老师角色的消息模块
	 */
	public static List<EtohShowModule> getTeaShow(LoginedUser loginedUser) {
		// This is both the starting value and the result when no builder runs. For a user who is
		// not a normal teacher and has no admin, grade, class or course flag, control reaches the
		// inner check, which needs class and course charge together, so this empty list is
		// returned.
		List<EtohShowModule> msgShowModules = new ArrayList<EtohShowModule>();

		// The normal-teacher flag is tested first and wins over every other flag, giving only the
		// colleague-message module.
		if (loginedUser.isNormalTeacher()) {
			msgShowModules = getNormalTeaShow();
		} else if (!loginedUser.isSchoolAdmin() && !loginedUser.isGradeChargeTeacher() || loginedUser.isClassChargeTeacher() || loginedUser.isCourseChargeTeacher()) {
			// In the branch above, && binds tighter than ||. It is entered when the user is
			// neither admin nor grade charge, or has class charge, or has course charge. Here,
			// class charge without course charge gives the four-module class list.
			if (loginedUser.isClassChargeTeacher() && !loginedUser.isCourseChargeTeacher()) {
				msgShowModules = getClassTeaShow();
			} else if (!loginedUser.isSchoolAdmin() && !loginedUser.isGradeChargeTeacher() && !loginedUser.isClassChargeTeacher() && loginedUser.isCourseChargeTeacher()) {
				// Course charge alone, with no admin, grade or class flag, gives three modules
				// without the notice module.
				msgShowModules = getCourseTeaShow();
			} else if (!loginedUser.isSchoolAdmin() && !loginedUser.isGradeChargeTeacher() || loginedUser.isClassChargeTeacher() || !loginedUser.isCourseChargeTeacher()) {
				//班主任+任课 显示消息模块
				if (loginedUser.isClassChargeTeacher() && loginedUser.isCourseChargeTeacher()) {
					msgShowModules = getClassCourseTeaShow();
				}
			} else {
				// Reached only when admin or grade charge is set, class charge is not, and course
				// charge is, e.g. an admin who also teaches a course.
				msgShowModules = getAdminGradeCourseTeaShow();
			}
		} else {
			// Reached when admin or grade charge is set and neither class nor course charge is.
			// This gives only colleague message and notice.
			msgShowModules = getAdminGradeTeaShow();
		}
		return msgShowModules;
	}


	/**
	 * Gives the same four modules, in the same order, as getClassTeaShow and
	 * getAdminGradeCourseTeaShow. Each call creates new module objects.
	 */
	private static List<EtohShowModule> getClassCourseTeaShow() {
		List<EtohShowModule> showModoules = new ArrayList<EtohShowModule>();
		showModoules.add(new EtohShowModule(R.drawable.icon_lss_ly,
				ModuleType.COLLEAGUE_MESSAGE.toString(),
				ModuleType.COLLEAGUE_MESSAGE));
		showModoules.add(new EtohShowModule(R.drawable.icon_lss_tz,
				ModuleType.SEND_NOTICE.toString(), ModuleType.SEND_NOTICE));
		showModoules
				.add(new EtohShowModule(R.drawable.icon_lss_zy,
						ModuleType.SEND_HOMEWORK.toString(),
						ModuleType.SEND_HOMEWORK));
		
		showModoules.add(new EtohShowModule(R.drawable.icon_lss_rcbx,
				ModuleType.DAIRLY_PERFORMANCE.toString(), ModuleType.DAIRLY_PERFORMANCE));
		return showModoules;
	}


	private static List<EtohShowModule> getAdminGradeCourseTeaShow() {
		List<EtohShowModule> showModoules = new ArrayList<EtohShowModule>();
		showModoules.add(new EtohShowModule(R.drawable.icon_lss_ly,
				ModuleType.COLLEAGUE_MESSAGE.toString(),
				ModuleType.COLLEAGUE_MESSAGE));
		showModoules.add(new EtohShowModule(R.drawable.icon_lss_tz,
				ModuleType.SEND_NOTICE.toString(), ModuleType.SEND_NOTICE));
		showModoules
				.add(new EtohShowModule(R.drawable.icon_lss_zy,
						ModuleType.SEND_HOMEWORK.toString(),
						ModuleType.SEND_HOMEWORK));
		showModoules.add(new EtohShowModule(R.drawable.icon_lss_rcbx,
				ModuleType.DAIRLY_PERFORMANCE.toString(), ModuleType.DAIRLY_PERFORMANCE));
		return showModoules;
	}


	/**
	 * Three modules, leaving out the notice module that the class-charge lists include.
	 */
	private static List<EtohShowModule> getCourseTeaShow() {
		List<EtohShowModule> showModoules = new ArrayList<EtohShowModule>();
		showModoules.add(new EtohShowModule(R.drawable.icon_lss_ly,
				ModuleType.COLLEAGUE_MESSAGE.toString(),
				ModuleType.COLLEAGUE_MESSAGE));
		showModoules
				.add(new EtohShowModule(R.drawable.icon_lss_zy,
						ModuleType.SEND_HOMEWORK.toString(),
						ModuleType.SEND_HOMEWORK));
		showModoules.add(new EtohShowModule(R.drawable.icon_lss_rcbx,
				ModuleType.DAIRLY_PERFORMANCE.toString(), ModuleType.DAIRLY_PERFORMANCE));
		return showModoules;
	}


	/**
	 * 获得班主任老师角色的消息模块
	 */
	private static List<EtohShowModule> getClassTeaShow() {
		List<EtohShowModule> showModoules = new ArrayList<EtohShowModule>();
		
		showModoules.add(new EtohShowModule(R.drawable.icon_lss_ly,
				ModuleType.COLLEAGUE_MESSAGE.toString(), ModuleType.COLLEAGUE_MESSAGE));
		showModoules.add(new EtohShowModule(R.drawable.icon_lss_tz,
				ModuleType.SEND_NOTICE.toString(), ModuleType.SEND_NOTICE));
		showModoules.add(new EtohShowModule(R.drawable.icon_lss_zy,
				ModuleType.SEND_HOMEWORK.toString(), ModuleType.SEND_HOMEWORK));
		
		
		showModoules.add(new EtohShowModule(R.drawable.icon_lss_rcbx,
				ModuleType.DAIRLY_PERFORMANCE.toString(), ModuleType.DAIRLY_PERFORMANCE));
		return showModoules;
	}

	/**
	 * 获得年级组长/管理员角色的消息模块
	 */
	private static List<EtohShowModule> getAdminGradeTeaShow() {
		// Two modules with no homework or daily-performance entry.
		List<EtohShowModule> showModoules = new ArrayList<EtohShowModule>();
		showModoules.add(new EtohShowModule(R.drawable.icon_lss_ly,
				ModuleType.COLLEAGUE_MESSAGE.toString(), ModuleType.COLLEAGUE_MESSAGE));
		showModoules.add(new EtohShowModule(R.drawable.icon_lss_tz,
				ModuleType.SEND_NOTICE.toString(), ModuleType.SEND_NOTICE));
		return showModoules;
	}
	
	/**
	 * 获得普通老师角色的消息模块
	 */
	private static List<EtohShowModule> getNormalTeaShow() {
		List<EtohShowModule> showModoules = new ArrayList<EtohShowModule>();
		
		showModoules.add(new EtohShowModule(R.drawable.icon_lss_ly,
				ModuleType.COLLEAGUE_MESSAGE.toString(), ModuleType.COLLEAGUE_MESSAGE));
		return showModoules;
	}
	
	/**
	 * The map is keyed by module type value and holds the display position.
	 * Every module in the list must have an entry, because unboxing a missing value throws
	 * NullPointerException.
	 */
	public static void sortModules(List<EtohShowModule> showModoules, Map<Integer, Integer> moduleType2PositionMap) {
		// The first pass stamps each module's weight with its position from the map, looked up by
		// the int value of its module type.
		for (int i = 0; i < showModoules.size(); i++) {
			EtohShowModule etohShowModule = showModoules.get(i);
			
			//实际中模块的类型
			int moduleType = etohShowModule.getAppItemModuleType().getValue();
			
			int modulePosition = moduleType2PositionMap.get(moduleType);
			
			etohShowModule.setWeight(modulePosition);
		}
		
		// Sorts in ascending order of weight. The comparator compares rather than subtracts, so
		// large weights cannot overflow. Collections.sort is stable, so modules with equal
		// positions keep their list order. Example: if the map gives the colleague-message type
		// position 2 and the notice type position 1, [message, notice] becomes [notice, message].
		Collections.sort(showModoules, new Comparator<EtohShowModule>() {

			@Override
			public int compare(EtohShowModule object1, EtohShowModule object2) {
				return object1.getWeight() < object2.getWeight() ? -1 : (object1.getWeight() == object2.getWeight() ? 0 : 1);
			}
		});
	}

}
