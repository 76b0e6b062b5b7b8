/*
 * Builds the ordered list of feature tiles (drawable icon, label text, module type) to show a
 * logged-in user, picked by the user's role flags and the app edition. getTeaShow sorts a teacher
 * into one role case and hands off to one per-role builder, then appends the NX-edition teacher
 * extras; getParShow and getStuShow build the parent and student lists directly. Each builder
 * makes a fresh ArrayList on every call, so callers get a list they can append to. Edition checks
 * go through ApplicationConfigHelper each time, and no state is kept between calls. The order of
 * the add calls is the order of the returned list.
 */
package net.quatenex.szxy.android.resourse;

import java.util.ArrayList;
import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.entity.EtohShowModule;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.enums.ModuleType;
import net.quatenex.szxy.android.enums.SchoolSwipeCardModeEnum;
import net.quatenex.szxy.android.helper.ApplicationConfigHelper;

/**
 * Only static methods, no fields, so results depend only on the given user and the edition helper
 * at call time.
 */
public class EtohShowModuleResource {
	
	/**
	 * Tests the role cases in order and the first match wins. With A = school admin or
	 * grade-charge teacher, C = class-charge teacher and K = course-charge teacher, the later
	 * cases split up as A&&!C&&!K, C&&!K, !A&&!C&&K, A&&!C&&K and C&&K. When none of A, C and K is
	 * set and the user is not a normal teacher, no case matches. Worked example: a grade-charge
	 * teacher who also teaches a course has A true, C false and K true, so the first three cases
	 * fail and getAdminGradeCourseTeaShow is used.
	 */
	public static List<EtohShowModule> getTeaShow(LoginedUser loginedUser){
		
		// Stays as the result when no role case matches, so a teacher with none of the role flags
		// gets an empty list, plus any NX extras. It is an ArrayList, so the NX tiles can be
		// appended to it.
		List<EtohShowModule> etohShowModules=new ArrayList<EtohShowModule>();
		
		// Checked first, so a normal teacher gets this short list whatever the other role flags
		// say.
		if(loginedUser.isNormalTeacher()){ //普通教师
			
			// The two-tile list for a normal teacher.
			etohShowModules=getNormalTeaShow();
			
		}else if((loginedUser.isSchoolAdmin() || loginedUser.isGradeChargeTeacher()) &&  !loginedUser.isClassChargeTeacher() && !loginedUser.isCourseChargeTeacher()){//德育主管老师
			
			// The user is passed through so the builder can tell a school admin from a
			// grade-charge teacher in the XZ edition.
			etohShowModules=getAdminGradeTeaShow(loginedUser);
			
		}else if(loginedUser.isClassChargeTeacher() && !loginedUser.isCourseChargeTeacher()){ //班主任
			
			// Only the CONTACT swipe-card mode picks the connected list. Any other mode value,
			// including one that was never set, falls to the not-connected list, which has no
			// ATTENDANCE_STATISTICS tile.
			if(SchoolSwipeCardModeEnum.CONTACT.getValue()==loginedUser.getSchoolSwipeCardMode()){ //连接
				// Class-charge teacher, not a course teacher, with CONTACT swipe-card mode.
				etohShowModules=getContactClassTeaShow();
			}else{ //未连接
				// Class-charge teacher, not a course teacher, with any other swipe-card mode.
				etohShowModules=getNotContactClassTeaShow();
			}
			
		}else if(!loginedUser.isSchoolAdmin() && !loginedUser.isGradeChargeTeacher() &&  !loginedUser.isClassChargeTeacher() && loginedUser.isCourseChargeTeacher()){//科任教师
			
			// Reached only for a pure course-charge teacher: not admin, not grade-charge and not
			// class-charge.
			etohShowModules=getCourseTeaShow();
			
		}else if((loginedUser.isSchoolAdmin() || loginedUser.isGradeChargeTeacher()) &&  !loginedUser.isClassChargeTeacher() && loginedUser.isCourseChargeTeacher()){//年级主任科任
			
			// Admin or grade-charge teacher who also teaches a course but has no class charge. The
			// user is passed so the XZ school-admin check can run.
			etohShowModules=getAdminGradeCourseTeaShow(loginedUser);
			
		}else if(loginedUser.isClassChargeTeacher() && loginedUser.isCourseChargeTeacher()){ //班主任科任
			
			// The same swipe-card mode test as for a plain class-charge teacher. It decides
			// whether ATTENDANCE_STATISTICS appears for a class-charge teacher who also teaches a
			// course.
			if(SchoolSwipeCardModeEnum.CONTACT.getValue()==loginedUser.getSchoolSwipeCardMode()){
				// Class-charge plus course teacher with CONTACT swipe-card mode.
				etohShowModules=getContactClassCourseTeaShow();
			}else{
				// Class-charge plus course teacher with any other swipe-card mode.
				etohShowModules=getNotContactClassCourseTeaShow();
			}
			
		}
		//教师的电子签到和每周食谱功能
		if(ApplicationConfigHelper.isNxEdition()) {
			// Runs after the role builder, so the NX tiles always come last. WEEK_RECIPE is added
			// only for nursery-related users, and ELECTRONIC_SIGN for every teacher in the NX
			// edition, even one whose role list was empty.
			if (loginedUser.isAboutNursery()) {
				// Weekly recipe tile, only for nursery-related teachers in the NX edition.
				etohShowModules.add(new EtohShowModule(R.drawable.icon_edit_mrsp, ModuleType.WEEK_RECIPE.toString(), ModuleType.WEEK_RECIPE));
			}
			// Electronic sign tile for every NX-edition teacher.
			etohShowModules.add(new EtohShowModule(R.drawable.icon_edit_dzqd, ModuleType.ELECTRONIC_SIGN.toString(), ModuleType.ELECTRONIC_SIGN));
		}
		
		// Either a list from a role builder with the NX extras appended, or the initial list if no
		// role case matched.
		return etohShowModules;
	}
	
	
	/**
	 * 普通教师显示的模块
	 * @return
	 */
	public static List<EtohShowModule> getNormalTeaShow(){
		// No edition or user check, so every normal teacher gets exactly these two tiles.
		List<EtohShowModule> showModoules=new ArrayList<EtohShowModule>();
		
		// The label text for each tile is whatever ModuleType.toString() returns for its type, so
		// changing that method changes the visible labels.
		showModoules.add(new EtohShowModule(R.drawable.icon_edit_message,ModuleType.COLLEAGUE_MESSAGE.toString(),ModuleType.COLLEAGUE_MESSAGE));
		showModoules.add(new EtohShowModule(R.drawable.icon_edit_weixin ,ModuleType.SEND_WEIXIN.toString(),ModuleType.SEND_WEIXIN));
		return showModoules;
	}
	
	/**
	 * 德育主管老师显示的模块，XZ版本的学校管理员另有SEND_TIBETAN_SMS
	 * @param loginedUser
	 * @return
	 */
	public static List<EtohShowModule> getAdminGradeTeaShow(LoginedUser loginedUser){
		// The user is read only for isSchoolAdmin in the XZ test.
		List<EtohShowModule> showModoules=new ArrayList<EtohShowModule>();
		// Both conditions must hold. An XZ grade-charge teacher who is not a school admin takes
		// the else branch and gets 3 tiles, while an XZ school admin gets 4, with SEND_TIBETAN_SMS
		// placed third between COLLEAGUE_MESSAGE and SEND_WEIXIN.
		if(ApplicationConfigHelper.isXzEdition()&&loginedUser.isSchoolAdmin()){
			showModoules.add(new EtohShowModule(R.drawable.icon_edit_notice ,ModuleType.SEND_NOTICE.toString(),ModuleType.SEND_NOTICE));
			showModoules.add(new EtohShowModule(R.drawable.icon_edit_message,ModuleType.COLLEAGUE_MESSAGE.toString(),ModuleType.COLLEAGUE_MESSAGE));
			showModoules.add(new EtohShowModule(R.drawable.app_fzydx,ModuleType.SEND_TIBETAN_SMS.toString(),ModuleType.SEND_TIBETAN_SMS));
			showModoules.add(new EtohShowModule(R.drawable.icon_edit_weixin,ModuleType.SEND_WEIXIN.toString(),ModuleType.SEND_WEIXIN));
		}else{
			showModoules.add(new EtohShowModule(R.drawable.icon_edit_notice ,ModuleType.SEND_NOTICE.toString(),ModuleType.SEND_NOTICE));
			showModoules.add(new EtohShowModule(R.drawable.icon_edit_message,ModuleType.COLLEAGUE_MESSAGE.toString(),ModuleType.COLLEAGUE_MESSAGE));
			showModoules.add(new EtohShowModule(R.drawable.icon_edit_weixin,ModuleType.SEND_WEIXIN.toString(),ModuleType.SEND_WEIXIN));
		}

		// Returns 4 tiles for an XZ school admin and 3 for every other user.
		return showModoules;
	}
	
	/**
	 * 连接刷卡班主任显示的模块
	 * @return
	 */
	public static List<EtohShowModule> getContactClassTeaShow(){
		// List for a class-charge teacher with CONTACT swipe-card mode.
		List<EtohShowModule> showModoules=new ArrayList<EtohShowModule>();
		// Unlike the admin builders, this XZ test does not look at the user, so every class-charge
		// teacher in XZ gets SEND_TIBETAN_SMS. That gives 8 tiles in XZ against 7 otherwise, with
		// the extra tile inserted before ATTENDANCE_STATISTICS.
		if(ApplicationConfigHelper.isXzEdition()) {
			showModoules.add(new EtohShowModule(R.drawable.icon_edit_operation, ModuleType.SEND_HOMEWORK.toString(), ModuleType.SEND_HOMEWORK));
			showModoules.add(new EtohShowModule(R.drawable.icon_edit_notice, ModuleType.SEND_NOTICE.toString(), ModuleType.SEND_NOTICE));
			showModoules.add(new EtohShowModule(R.drawable.icon_edit_daily, ModuleType.DAIRLY_PERFORMANCE.toString(), ModuleType.DAIRLY_PERFORMANCE));
			showModoules.add(new EtohShowModule(R.drawable.icon_edit_score, ModuleType.SEND_SCORE.toString(), ModuleType.SEND_SCORE));
			showModoules.add(new EtohShowModule(R.drawable.icon_edit_message, ModuleType.COLLEAGUE_MESSAGE.toString(), ModuleType.COLLEAGUE_MESSAGE));
			showModoules.add(new EtohShowModule(R.drawable.app_fzydx, ModuleType.SEND_TIBETAN_SMS.toString(), ModuleType.SEND_TIBETAN_SMS));
			// ATTENDANCE_STATISTICS appears only in the connected swipe-card lists.
			showModoules.add(new EtohShowModule(R.drawable.icon_edit_query_cheak, ModuleType.ATTENDANCE_STATISTICS.toString(), ModuleType.ATTENDANCE_STATISTICS));
			showModoules.add(new EtohShowModule(R.drawable.icon_edit_weixin, ModuleType.SEND_WEIXIN.toString(), ModuleType.SEND_WEIXIN));
		}else{
			showModoules.add(new EtohShowModule(R.drawable.icon_edit_operation,ModuleType.SEND_HOMEWORK.toString(),ModuleType.SEND_HOMEWORK));
			showModoules.add(new EtohShowModule(R.drawable.icon_edit_notice ,ModuleType.SEND_NOTICE.toString(),ModuleType.SEND_NOTICE));
			showModoules.add(new EtohShowModule(R.drawable.icon_edit_daily ,ModuleType.DAIRLY_PERFORMANCE.toString(),ModuleType.DAIRLY_PERFORMANCE));
			showModoules.add(new EtohShowModule(R.drawable.icon_edit_score ,ModuleType.SEND_SCORE.toString(),ModuleType.SEND_SCORE));
			showModoules.add(new EtohShowModule(R.drawable.icon_edit_message,ModuleType.COLLEAGUE_MESSAGE.toString(),ModuleType.COLLEAGUE_MESSAGE));
			showModoules.add(new EtohShowModule(R.drawable.icon_edit_query_cheak ,ModuleType.ATTENDANCE_STATISTICS.toString(),ModuleType.ATTENDANCE_STATISTICS));
			showModoules.add(new EtohShowModule(R.drawable.icon_edit_weixin ,ModuleType.SEND_WEIXIN.toString(),ModuleType.SEND_WEIXIN));
		}

		// 8 tiles in XZ, 7 otherwise.
		return showModoules;
	}
	
	/**
	 * 未连接刷卡班主任显示的模块
	 * @return
	 */
	public static List<EtohShowModule> getNotContactClassTeaShow(){
		// Same as the connected list minus ATTENDANCE_STATISTICS: 7 tiles in XZ, 6 otherwise.
		List<EtohShowModule> showModoules=new ArrayList<EtohShowModule>();
		// Edition-only check, as in the connected list, so SEND_TIBETAN_SMS goes to every XZ
		// class-charge teacher.
		if(ApplicationConfigHelper.isXzEdition()) {
			showModoules.add(new EtohShowModule(R.drawable.icon_edit_operation, ModuleType.SEND_HOMEWORK.toString(), ModuleType.SEND_HOMEWORK));
			showModoules.add(new EtohShowModule(R.drawable.icon_edit_notice, ModuleType.SEND_NOTICE.toString(), ModuleType.SEND_NOTICE));
			showModoules.add(new EtohShowModule(R.drawable.icon_edit_daily, ModuleType.DAIRLY_PERFORMANCE.toString(), ModuleType.DAIRLY_PERFORMANCE));
			showModoules.add(new EtohShowModule(R.drawable.icon_edit_score, ModuleType.SEND_SCORE.toString(), ModuleType.SEND_SCORE));
			showModoules.add(new EtohShowModule(R.drawable.icon_edit_message, ModuleType.COLLEAGUE_MESSAGE.toString(), ModuleType.COLLEAGUE_MESSAGE));
			showModoules.add(new EtohShowModule(R.drawable.app_fzydx, ModuleType.SEND_TIBETAN_SMS.toString(), ModuleType.SEND_TIBETAN_SMS));
			showModoules.add(new EtohShowModule(R.drawable.icon_edit_weixin, ModuleType.SEND_WEIXIN.toString(), ModuleType.SEND_WEIXIN));
		}else{
			showModoules.add(new EtohShowModule(R.drawable.icon_edit_operation,ModuleType.SEND_HOMEWORK.toString(),ModuleType.SEND_HOMEWORK));
			showModoules.add(new EtohShowModule(R.drawable.icon_edit_notice ,ModuleType.SEND_NOTICE.toString(),ModuleType.SEND_NOTICE));
			showModoules.add(new EtohShowModule(R.drawable.icon_edit_daily ,ModuleType.DAIRLY_PERFORMANCE.toString(),ModuleType.DAIRLY_PERFORMANCE));
			showModoules.add(new EtohShowModule(R.drawable.icon_edit_score ,ModuleType.SEND_SCORE.toString(),ModuleType.SEND_SCORE));
			showModoules.add(new EtohShowModule(R.drawable.icon_edit_message,ModuleType.COLLEAGUE_MESSAGE.toString(),ModuleType.COLLEAGUE_MESSAGE));
			showModoules.add(new EtohShowModule(R.drawable.icon_edit_weixin ,ModuleType.SEND_WEIXIN.toString(),ModuleType.SEND_WEIXIN));
		}

		// 7 tiles in XZ, 6 otherwise.
		return showModoules;
	}

	/**
	 * 科任教师显示的模块
	 * @return
	 */
	public static List<EtohShowModule> getCourseTeaShow(){
		// No edition check, so a pure course teacher never gets SEND_TIBETAN_SMS. This is the only
		// teacher builder with no SEND_NOTICE tile, and it adds SCHEDULE.
		List<EtohShowModule> showModoules=new ArrayList<EtohShowModule>();

		showModoules.add(new EtohShowModule(R.drawable.icon_edit_operation,ModuleType.SEND_HOMEWORK.toString(),ModuleType.SEND_HOMEWORK));
		showModoules.add(new EtohShowModule(R.drawable.icon_edit_daily ,ModuleType.DAIRLY_PERFORMANCE.toString(),ModuleType.DAIRLY_PERFORMANCE));
		showModoules.add(new EtohShowModule(R.drawable.icon_edit_score ,ModuleType.SEND_SCORE.toString(),ModuleType.SEND_SCORE));
		showModoules.add(new EtohShowModule(R.drawable.icon_edit_message,ModuleType.COLLEAGUE_MESSAGE.toString(),ModuleType.COLLEAGUE_MESSAGE));
		// Timetable tile, which also appears in every builder for a course-charge teacher.
		showModoules.add(new EtohShowModule(R.drawable.icon_edit_curriculum ,ModuleType.SCHEDULE.toString(),ModuleType.SCHEDULE));
		showModoules.add(new EtohShowModule(R.drawable.icon_edit_weixin ,ModuleType.SEND_WEIXIN.toString(),ModuleType.SEND_WEIXIN));

		// Always the same 6 tiles.
		return showModoules;
	}

	/**
	 * 德育主管老师 + 科任教师显示的模块，XZ版本的学校管理员另有SEND_TIBETAN_SMS
	 * @param loginedUser
	 * @return
	 */
	public static List<EtohShowModule> getAdminGradeCourseTeaShow(LoginedUser loginedUser){
		// Combines the admin/grade tiles with the course-teacher tiles: homework, notice, daily
		// performance, score, message, schedule and WeChat.
		List<EtohShowModule> showModoules=new ArrayList<EtohShowModule>();

		// Same admin-only XZ test as getAdminGradeTeaShow. Here SEND_TIBETAN_SMS goes after
		// COLLEAGUE_MESSAGE and before SCHEDULE, giving 8 tiles against 7.
		if(ApplicationConfigHelper.isXzEdition()&&loginedUser.isSchoolAdmin()){
			showModoules.add(new EtohShowModule(R.drawable.icon_edit_operation, ModuleType.SEND_HOMEWORK.toString(), ModuleType.SEND_HOMEWORK));
			showModoules.add(new EtohShowModule(R.drawable.icon_edit_notice, ModuleType.SEND_NOTICE.toString(), ModuleType.SEND_NOTICE));
			showModoules.add(new EtohShowModule(R.drawable.icon_edit_daily, ModuleType.DAIRLY_PERFORMANCE.toString(), ModuleType.DAIRLY_PERFORMANCE));
			showModoules.add(new EtohShowModule(R.drawable.icon_edit_score, ModuleType.SEND_SCORE.toString(), ModuleType.SEND_SCORE));
			showModoules.add(new EtohShowModule(R.drawable.icon_edit_message, ModuleType.COLLEAGUE_MESSAGE.toString(), ModuleType.COLLEAGUE_MESSAGE));
			showModoules.add(new EtohShowModule(R.drawable.app_fzydx, ModuleType.SEND_TIBETAN_SMS.toString(), ModuleType.SEND_TIBETAN_SMS));
			// Schedule tile for the course-teaching part of this role.
			showModoules.add(new EtohShowModule(R.drawable.icon_edit_curriculum, ModuleType.SCHEDULE.toString(), ModuleType.SCHEDULE));
			showModoules.add(new EtohShowModule(R.drawable.icon_edit_weixin, ModuleType.SEND_WEIXIN.toString(), ModuleType.SEND_WEIXIN));
		}else{
			showModoules.add(new EtohShowModule(R.drawable.icon_edit_operation,ModuleType.SEND_HOMEWORK.toString(),ModuleType.SEND_HOMEWORK));
			showModoules.add(new EtohShowModule(R.drawable.icon_edit_notice ,ModuleType.SEND_NOTICE.toString(),ModuleType.SEND_NOTICE));
			showModoules.add(new EtohShowModule(R.drawable.icon_edit_daily ,ModuleType.DAIRLY_PERFORMANCE.toString(),ModuleType.DAIRLY_PERFORMANCE));
			showModoules.add(new EtohShowModule(R.drawable.icon_edit_score ,ModuleType.SEND_SCORE.toString(),ModuleType.SEND_SCORE));
			showModoules.add(new EtohShowModule(R.drawable.icon_edit_message,ModuleType.COLLEAGUE_MESSAGE.toString(),ModuleType.COLLEAGUE_MESSAGE));
			showModoules.add(new EtohShowModule(R.drawable.icon_edit_curriculum ,ModuleType.SCHEDULE.toString(),ModuleType.SCHEDULE));
			showModoules.add(new EtohShowModule(R.drawable.icon_edit_weixin ,ModuleType.SEND_WEIXIN.toString(),ModuleType.SEND_WEIXIN));
		}

		// 8 tiles for an XZ school admin, 7 for every other user.
		return showModoules;
	}

	/**
	 * 连接刷卡班主任 + 科任教师显示的模块
	 * @return
	 */
	public static List<EtohShowModule> getContactClassCourseTeaShow(){
		// Class-charge plus course teacher with CONTACT swipe-card mode: the course-teacher tiles
		// plus notice and attendance statistics.
		List<EtohShowModule> showModoules=new ArrayList<EtohShowModule>();
		// In the XZ branch ATTENDANCE_STATISTICS is added last, after SEND_WEIXIN. In the other
		// branch it comes before SEND_WEIXIN, so the tile order differs between editions, not just
		// the count (9 against 8).
		if(ApplicationConfigHelper.isXzEdition()) {
			showModoules.add(new EtohShowModule(R.drawable.icon_edit_operation, ModuleType.SEND_HOMEWORK.toString(), ModuleType.SEND_HOMEWORK));
			showModoules.add(new EtohShowModule(R.drawable.icon_edit_notice, ModuleType.SEND_NOTICE.toString(), ModuleType.SEND_NOTICE));
			showModoules.add(new EtohShowModule(R.drawable.icon_edit_daily, ModuleType.DAIRLY_PERFORMANCE.toString(), ModuleType.DAIRLY_PERFORMANCE));
			showModoules.add(new EtohShowModule(R.drawable.icon_edit_score, ModuleType.SEND_SCORE.toString(), ModuleType.SEND_SCORE));
			showModoules.add(new EtohShowModule(R.drawable.icon_edit_message, ModuleType.COLLEAGUE_MESSAGE.toString(), ModuleType.COLLEAGUE_MESSAGE));
			showModoules.add(new EtohShowModule(R.drawable.app_fzydx, ModuleType.SEND_TIBETAN_SMS.toString(), ModuleType.SEND_TIBETAN_SMS));
			showModoules.add(new EtohShowModule(R.drawable.icon_edit_curriculum, ModuleType.SCHEDULE.toString(), ModuleType.SCHEDULE));
			showModoules.add(new EtohShowModule(R.drawable.icon_edit_weixin, ModuleType.SEND_WEIXIN.toString(), ModuleType.SEND_WEIXIN));
			// Last tile in the XZ order, after the WeChat tile.
			showModoules.add(new EtohShowModule(R.drawable.icon_edit_query_cheak, ModuleType.ATTENDANCE_STATISTICS.toString(), ModuleType.ATTENDANCE_STATISTICS));
		}else{
			showModoules.add(new EtohShowModule(R.drawable.icon_edit_operation,ModuleType.SEND_HOMEWORK.toString(),ModuleType.SEND_HOMEWORK));
			showModoules.add(new EtohShowModule(R.drawable.icon_edit_notice ,ModuleType.SEND_NOTICE.toString(),ModuleType.SEND_NOTICE));
			showModoules.add(new EtohShowModule(R.drawable.icon_edit_daily ,ModuleType.DAIRLY_PERFORMANCE.toString(),ModuleType.DAIRLY_PERFORMANCE));
			showModoules.add(new EtohShowModule(R.drawable.icon_edit_score ,ModuleType.SEND_SCORE.toString(),ModuleType.SEND_SCORE));
			showModoules.add(new EtohShowModule(R.drawable.icon_edit_message,ModuleType.COLLEAGUE_MESSAGE.toString(),ModuleType.COLLEAGUE_MESSAGE));
			showModoules.add(new EtohShowModule(R.drawable.icon_edit_curriculum ,ModuleType.SCHEDULE.toString(),ModuleType.SCHEDULE));
			// Comes before the WeChat tile in this edition.
			showModoules.add(new EtohShowModule(R.drawable.icon_edit_query_cheak ,ModuleType.ATTENDANCE_STATISTICS.toString(),ModuleType.ATTENDANCE_STATISTICS));
			showModoules.add(new EtohShowModule(R.drawable.icon_edit_weixin ,ModuleType.SEND_WEIXIN.toString(),ModuleType.SEND_WEIXIN));
		}

		// 9 tiles in XZ, 8 otherwise.
		return showModoules;
	}

	/**
	 * 未连接刷卡班主任 + 科任教师显示的模块
	 * @return
	 */
	public static List<EtohShowModule> getNotContactClassCourseTeaShow(){
		// Same as the connected class-plus-course list without ATTENDANCE_STATISTICS: 8 tiles in
		// XZ, 7 otherwise.
		List<EtohShowModule> showModoules=new ArrayList<EtohShowModule>();
		// Edition-only test, so every XZ user routed here gets SEND_TIBETAN_SMS, placed after
		// COLLEAGUE_MESSAGE.
		if(ApplicationConfigHelper.isXzEdition()) {
			showModoules.add(new EtohShowModule(R.drawable.icon_edit_operation, ModuleType.SEND_HOMEWORK.toString(), ModuleType.SEND_HOMEWORK));
			showModoules.add(new EtohShowModule(R.drawable.icon_edit_notice, ModuleType.SEND_NOTICE.toString(), ModuleType.SEND_NOTICE));
			showModoules.add(new EtohShowModule(R.drawable.icon_edit_daily, ModuleType.DAIRLY_PERFORMANCE.toString(), ModuleType.DAIRLY_PERFORMANCE));
			showModoules.add(new EtohShowModule(R.drawable.icon_edit_score, ModuleType.SEND_SCORE.toString(), ModuleType.SEND_SCORE));
			showModoules.add(new EtohShowModule(R.drawable.icon_edit_message, ModuleType.COLLEAGUE_MESSAGE.toString(), ModuleType.COLLEAGUE_MESSAGE));
			showModoules.add(new EtohShowModule(R.drawable.app_fzydx, ModuleType.SEND_TIBETAN_SMS.toString(), ModuleType.SEND_TIBETAN_SMS));
			showModoules.add(new EtohShowModule(R.drawable.icon_edit_curriculum, ModuleType.SCHEDULE.toString(), ModuleType.SCHEDULE));
			showModoules.add(new EtohShowModule(R.drawable.icon_edit_weixin, ModuleType.SEND_WEIXIN.toString(), ModuleType.SEND_WEIXIN));
		}else{
			showModoules.add(new EtohShowModule(R.drawable.icon_edit_operation,ModuleType.SEND_HOMEWORK.toString(),ModuleType.SEND_HOMEWORK));
			showModoules.add(new EtohShowModule(R.drawable.icon_edit_notice ,ModuleType.SEND_NOTICE.toString(),ModuleType.SEND_NOTICE));
			showModoules.add(new EtohShowModule(R.drawable.icon_edit_daily ,ModuleType.DAIRLY_PERFORMANCE.toString(),ModuleType.DAIRLY_PERFORMANCE));
			showModoules.add(new EtohShowModule(R.drawable.icon_edit_score ,ModuleType.SEND_SCORE.toString(),ModuleType.SEND_SCORE));
			showModoules.add(new EtohShowModule(R.drawable.icon_edit_message,ModuleType.COLLEAGUE_MESSAGE.toString(),ModuleType.COLLEAGUE_MESSAGE));
			showModoules.add(new EtohShowModule(R.drawable.icon_edit_curriculum ,ModuleType.SCHEDULE.toString(),ModuleType.SCHEDULE));
			showModoules.add(new EtohShowModule(R.drawable.icon_edit_weixin ,ModuleType.SEND_WEIXIN.toString(),ModuleType.SEND_WEIXIN));
		}

		// 8 tiles in XZ, 7 otherwise.
		return showModoules;
	}
	
	/**
	 * 家长显示的模块，NX版本且与幼儿园相关时另有WEEK_RECIPE
	 * @param loginedUser
	 * @return
	 */
	public static List<EtohShowModule> getParShow(LoginedUser loginedUser){
		// Parents get search tiles (ATTENDANCE_SEARCH, SCORE_SEARCH) in place of the teacher send
		// and statistics tiles. ATTENDANCE_SEARCH reuses the same drawable as the teacher
		// ATTENDANCE_STATISTICS tile.
		List<EtohShowModule> showModoules=new ArrayList<EtohShowModule>();
		// First parent tile: contact teacher.
		showModoules.add(new EtohShowModule(R.drawable.icon_edit_contact_teacher,ModuleType.CONTACT_TEACHER.toString(),ModuleType.CONTACT_TEACHER));
		showModoules.add(new EtohShowModule(R.drawable.icon_edit_curriculum ,ModuleType.SCHEDULE.toString(),ModuleType.SCHEDULE));
		showModoules.add(new EtohShowModule(R.drawable.icon_edit_query_cheak ,ModuleType.ATTENDANCE_SEARCH.toString(),ModuleType.ATTENDANCE_SEARCH));
		showModoules.add(new EtohShowModule(R.drawable.icon_edit_weixin,ModuleType.SEND_WEIXIN.toString(),ModuleType.SEND_WEIXIN));
		// Score search tile, with its own query-results icon.
		showModoules.add(new EtohShowModule(R.drawable.icon_edit_query_results,ModuleType.SCORE_SEARCH.toString(),ModuleType.SCORE_SEARCH));
		// The user is read only for this test. Unlike getTeaShow, there is no ELECTRONIC_SIGN tile
		// for parents, so an NX nursery parent gets 6 tiles and any other parent gets 5.
		if(ApplicationConfigHelper.isNxEdition() && loginedUser.isAboutNursery()){
			// Added last, so WEEK_RECIPE always follows the five fixed parent tiles.
			showModoules.add(new EtohShowModule(R.drawable.icon_edit_mrsp, ModuleType.WEEK_RECIPE.toString(), ModuleType.WEEK_RECIPE));
		}
		// 6 tiles for an NX nursery-related parent, 5 for every other parent.
		return showModoules;
	}
	
	/**
	 * 学生显示的模块
	 * @return
	 */
	public static List<EtohShowModule> getStuShow(){
		// Takes no user and checks no edition, so every student gets the same two tiles: schedule
		// and WeChat.
		List<EtohShowModule> showModoules=new ArrayList<EtohShowModule>();
		showModoules.add(new EtohShowModule(R.drawable.icon_edit_curriculum ,ModuleType.SCHEDULE.toString(),ModuleType.SCHEDULE));
		showModoules.add(new EtohShowModule(R.drawable.icon_edit_weixin,ModuleType.SEND_WEIXIN.toString(),ModuleType.SEND_WEIXIN));
		// Always the same 2 tiles.
		return showModoules;
	}
}
