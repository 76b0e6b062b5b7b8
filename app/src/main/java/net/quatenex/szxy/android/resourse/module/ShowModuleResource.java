/*
 * Builds the lists of EtohShowModule entries that the app's menus and tool grids show. Entries are
 * chosen from the LoginedUser role flags and, for class-charge teachers, from the school's
 * swipe-card mode. The class has no fields, and each list builder creates a new ArrayList on every
 * call, so a caller may add, remove or reorder entries without affecting later calls.
 * getMoreToolList hands its teacher part to getTeaModuleShow, which picks exactly one of the
 * per-role builders below it. getStudyStr2Module and getLocalAppList take their introduction text
 * from TextsResource.getAppIntroduceMap(), and two methods expose ColumnTypeEnum values, one as an
 * array and one as a comma-joined string.
 */
package net.quatenex.szxy.android.resourse.module;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.entity.EtohShowModule;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.enums.ColumnTypeEnum;
import net.quatenex.szxy.android.enums.ModuleType;
import net.quatenex.szxy.android.enums.SchoolSwipeCardModeEnum;
import net.quatenex.szxy.android.resourse.TextsResource;

/**
 * Every member is a static factory, so the class is used without an instance and keeps no state
 * between calls.
 */
public class ShowModuleResource {
	
	/**
	 * 获取更多页面的多出来的item 
	 * @param loginedUser
	 * @return
	 */
	public static List<EtohShowModule> getMoreShowModules(LoginedUser loginedUser){
		// The third constructor argument is an integer id, not the entry's position. A parent's
		// list carries the ids 9, 1, 5, 6, 3, 4, 2, 8, 7 in that order, so an entry's id generally
		// differs from its index.
		List<EtohShowModule>showModoules=new ArrayList<EtohShowModule>();
		//班主任或家长显示班级二维码
		if(loginedUser.isClassChargeTeacher() || loginedUser.isParent()){
			// This entry is added first, so a class-charge teacher or a parent gets nine entries
			// and every later entry moves down one index. Any other user gets eight, starting with
			// the id 1 entry.
			showModoules.add(new EtohShowModule(R.drawable.icon_erweima, "班级二维码", 9));
		}
		
		showModoules.add(new EtohShowModule(R.drawable.icon_menu_user, "个人信息", 1));
		showModoules.add(new EtohShowModule(R.drawable.icon_menu_dxsz, "短信设置", 5));
		showModoules.add(new EtohShowModule(R.drawable.icon_menu_switch, "切换账号", 6));
		showModoules.add(new EtohShowModule(R.drawable.icon_menu_clear, "清理缓存", 3));
		showModoules.add(new EtohShowModule(R.drawable.icon_menu_edit, "意见反馈", 4));
		showModoules.add(new EtohShowModule(R.drawable.icon_menu_version_inf, "版本信息", 2));
		showModoules.add(new EtohShowModule(R.drawable.icon_menu_yyfx, "客户端分享", 8));
		showModoules.add(new EtohShowModule(R.drawable.icon_menu_quit, "退出登录", 7));
		return showModoules;
	}
	
	
	
	/**
	 * 根据身份获取底部二级tab的内容
	 * @param loginedUser
	 * @return
	 */
	public static List<EtohShowModule> getEtohItem(LoginedUser loginedUser){
		// Five fixed entries with MODULE_MORE last. Each label is the ModuleType's toString(), so
		// changing that enum's text changes what is displayed.
		List<EtohShowModule>showModoules=new ArrayList<EtohShowModule>();
		showModoules.add(new EtohShowModule(R.drawable.icon_moretools_lss, ModuleType.TEACHER_SAID.toString(),ModuleType.TEACHER_SAID));
		showModoules.add(new EtohShowModule(R.drawable.icon_moretools_bjql, ModuleType.CLASS_CHAT_MSG.toString(),ModuleType.CLASS_CHAT_MSG));
		showModoules.add(new EtohShowModule(R.drawable.icon_moretools_txl, ModuleType.ADDRESS_LIST.toString(),ModuleType.ADDRESS_LIST));
		showModoules.add(new EtohShowModule(R.drawable.icon_moretools_bjxc, ModuleType.CLASS_PHOTO.toString(),ModuleType.CLASS_PHOTO));
		showModoules.add(new EtohShowModule(R.drawable.icon_moretools_more, ModuleType.MODULE_MORE.toString(),ModuleType.MODULE_MORE));
		return showModoules;
	}
	/**
	 * 获取更多页面
	 * @param loginedUser
	 * @return
	 */
	public static List<EtohShowModule> getMoreToolList(LoginedUser loginedUser){
		List<EtohShowModule> moreToolList = new ArrayList<EtohShowModule>();
		// The teacher block comes first: PERSON_SHARE, then the role-specific entries from
		// getTeaModuleShow. Example: a teacher with course charge only gets PERSON_SHARE,
		// SEND_HOMEWORK, DAIRLY_PERFORMANCE, COLLEAGUE_MESSAGE and SCHEDULE.
		if(loginedUser.isTeacher()){
			moreToolList.add(new EtohShowModule(R.drawable.icon_moretools_rrfx, ModuleType.PERSON_SHARE.toString(),ModuleType.PERSON_SHARE));
			List<EtohShowModule> teaModuleShow = getTeaModuleShow(loginedUser);
			moreToolList.addAll(teaModuleShow);
		}
		// This is not an else. When isTeacher and isParent both hold, the seven parent entries are
		// appended after the teacher block, and each block has its own PERSON_SHARE entry. When
		// neither holds, the result is an empty list.
		if(loginedUser.isParent()){
			moreToolList.add(new EtohShowModule(R.drawable.icon_moretools_zzs, ModuleType.KONWLEAGE_FLOW.toString(),ModuleType.KONWLEAGE_FLOW));
			moreToolList.add(new EtohShowModule(R.drawable.icon_moretools_rrfx, ModuleType.PERSON_SHARE.toString(),ModuleType.PERSON_SHARE));
			moreToolList.add(new EtohShowModule(R.drawable.icon_moretools_dgcx, ModuleType.SERCH_SUBSCRIPTION.toString(),ModuleType.SERCH_SUBSCRIPTION));
			moreToolList.add(new EtohShowModule(R.drawable.icon_moretools_paqd, ModuleType.SAFE_SIGN.toString(),ModuleType.SAFE_SIGN));
			moreToolList.add(new EtohShowModule(R.drawable.icon_moretools_cjcx, ModuleType.SCORE_SEARCH.toString(),ModuleType.SCORE_SEARCH));
			moreToolList.add(new EtohShowModule(R.drawable.icon_moretools_kcb, ModuleType.SCHEDULE.toString(),ModuleType.SCHEDULE));
			moreToolList.add(new EtohShowModule(R.drawable.icon_moretools_qqdw, ModuleType.FAMILY_ORIENTATION.toString(),ModuleType.FAMILY_ORIENTATION));
		}
		return moreToolList;
	}
	
	
	
	/**
	 * 根据老师身份获取底部二级tab内容
	 * @param loginedUser
	 * @return
	 */
	public static List<EtohShowModule>getTeaModuleShow(LoginedUser loginedUser){
		// This list is returned as is only when no branch below matches, for example a teacher who
		// is not a normal teacher and has none of the admin, grade, class or course charge flags;
		// the caller then gets an empty list.
		List<EtohShowModule>showModoules=new ArrayList<EtohShowModule>();
		// Branch order matters: isNormalTeacher is tested first, so it wins over every other flag.
		// The later branches split on class charge and course charge. Trace for admin plus class
		// charge plus course charge: branches two and five need no class charge, branch three
		// needs no course charge, branch four needs no admin, so only the last branch matches.
		if(loginedUser.isNormalTeacher()){
			showModoules=getNormalTeaShow();
		}else if((loginedUser.isSchoolAdmin() || loginedUser.isGradeChargeTeacher()) && !loginedUser.isClassChargeTeacher()
				&& !loginedUser.isCourseChargeTeacher()){
			showModoules=getAdminGradeTeaShow(loginedUser);
		}else if(loginedUser.isClassChargeTeacher() && !loginedUser.isCourseChargeTeacher()){
			// The swipe-card mode is consulted only for class-charge teachers, where it picks
			// between the contact and the non-contact builder.
			if(SchoolSwipeCardModeEnum.CONTACT.getValue()==loginedUser.getSchoolSwipeCardMode()){
				showModoules=getContactClassTeaShow();
			}else{
				showModoules=getNotContactClassTeaShow();
			}
		}else if(!loginedUser.isSchoolAdmin() && !loginedUser.isGradeChargeTeacher() && !loginedUser.isClassChargeTeacher()
				&& loginedUser.isCourseChargeTeacher()){
			// A pure course teacher: none of admin, grade charge or class charge.
			showModoules=getCourseTeaShow();
		}else if((loginedUser.isSchoolAdmin() || loginedUser.isGradeChargeTeacher()) && !loginedUser.isClassChargeTeacher()
				&& loginedUser.isCourseChargeTeacher()){
			// An admin or grade-charge teacher who also has course charge but no class charge gets
			// the five-entry list that ends with SCHEDULE.
			showModoules=getAdminGradeCourseTeaShow(loginedUser);
		}else if(loginedUser.isClassChargeTeacher() && loginedUser.isCourseChargeTeacher()){
			// Class charge plus course charge, whatever the admin or grade flags; the swipe-card
			// mode again selects the builder.
			if(SchoolSwipeCardModeEnum.CONTACT.getValue()==loginedUser.getSchoolSwipeCardMode()){
				showModoules=getContactClassCourseTeaShow();
			}else{
				showModoules=getNotContactClassCourseTeaShow();
			}
		}
		return showModoules;
	}
	
	
	/**
	 * 普通老师 
	 * @return
	 */
	public static List<EtohShowModule>getNormalTeaShow(){
		// A single COLLEAGUE_MESSAGE entry, the smallest teacher list.
		List<EtohShowModule>showModoules=new ArrayList<EtohShowModule>();
		showModoules.add(new EtohShowModule(R.drawable.icon_moretools_tsly, ModuleType.COLLEAGUE_MESSAGE.toString(),ModuleType.COLLEAGUE_MESSAGE));
		return showModoules;
	}
	
	/**
	 * 学校管理员,年级组长
	 * @return
	 */
	public static List<EtohShowModule>getAdminGradeTeaShow(LoginedUser loginedUser){
		// Two entries: COLLEAGUE_MESSAGE, then SEND_NOTICE.
		List<EtohShowModule>showModoules=new ArrayList<EtohShowModule>();
		showModoules.add(new EtohShowModule(R.drawable.icon_moretools_tsly, ModuleType.COLLEAGUE_MESSAGE.toString(),ModuleType.COLLEAGUE_MESSAGE));
		showModoules.add(new EtohShowModule(R.drawable.icon_moretools_ftz, ModuleType.SEND_NOTICE.toString(),ModuleType.SEND_NOTICE));
		return showModoules;
	}
	
	/**
	 * 接触式班级老师
	 * @return
	 */
	public static List<EtohShowModule>getContactClassTeaShow(){
		// Four entries in the order SEND_HOMEWORK, SEND_NOTICE, DAIRLY_PERFORMANCE,
		// COLLEAGUE_MESSAGE.
		List<EtohShowModule>showModoules=new ArrayList<EtohShowModule>();
		showModoules.add(new EtohShowModule(R.drawable.icon_moretools_fzy, ModuleType.SEND_HOMEWORK.toString(),ModuleType.SEND_HOMEWORK));
		showModoules.add(new EtohShowModule(R.drawable.icon_moretools_ftz, ModuleType.SEND_NOTICE.toString(),ModuleType.SEND_NOTICE));
		showModoules.add(new EtohShowModule(R.drawable.icon_moretools_rcbx, ModuleType.DAIRLY_PERFORMANCE.toString(),ModuleType.DAIRLY_PERFORMANCE));
		showModoules.add(new EtohShowModule(R.drawable.icon_moretools_tsly, ModuleType.COLLEAGUE_MESSAGE.toString(),ModuleType.COLLEAGUE_MESSAGE));
		return showModoules;
	}
	
	/**
	 * 非接触式班级老师
	 * @return
	 */
	public static List<EtohShowModule>getNotContactClassTeaShow(){
		// Four entries in the order SEND_HOMEWORK, SEND_NOTICE, DAIRLY_PERFORMANCE,
		// COLLEAGUE_MESSAGE.
		List<EtohShowModule>showModoules=new ArrayList<EtohShowModule>();
		showModoules.add(new EtohShowModule(R.drawable.icon_moretools_fzy, ModuleType.SEND_HOMEWORK.toString(),ModuleType.SEND_HOMEWORK));
		showModoules.add(new EtohShowModule(R.drawable.icon_moretools_ftz, ModuleType.SEND_NOTICE.toString(),ModuleType.SEND_NOTICE));
		showModoules.add(new EtohShowModule(R.drawable.icon_moretools_rcbx, ModuleType.DAIRLY_PERFORMANCE.toString(),ModuleType.DAIRLY_PERFORMANCE));
		showModoules.add(new EtohShowModule(R.drawable.icon_moretools_tsly, ModuleType.COLLEAGUE_MESSAGE.toString(),ModuleType.COLLEAGUE_MESSAGE));
		return showModoules;
	}
	
	/**
	 * 任课老师
	 * @return
	 */
	public static List<EtohShowModule>getCourseTeaShow(){
		// Like getNormalTeaShow, this builder has no SEND_NOTICE entry. It is the only four-entry
		// teacher list that ends with SCHEDULE.
		List<EtohShowModule>showModoules=new ArrayList<EtohShowModule>();
		showModoules.add(new EtohShowModule(R.drawable.icon_moretools_fzy, ModuleType.SEND_HOMEWORK.toString(),ModuleType.SEND_HOMEWORK));
		showModoules.add(new EtohShowModule(R.drawable.icon_moretools_rcbx, ModuleType.DAIRLY_PERFORMANCE.toString(),ModuleType.DAIRLY_PERFORMANCE));
		showModoules.add(new EtohShowModule(R.drawable.icon_moretools_tsly, ModuleType.COLLEAGUE_MESSAGE.toString(),ModuleType.COLLEAGUE_MESSAGE));
		showModoules.add(new EtohShowModule(R.drawable.icon_moretools_kcb, ModuleType.SCHEDULE.toString(),ModuleType.SCHEDULE));
		return showModoules;
	}
	/**
	 * 管理员年级组长任课老师
	 * @param loginedUser
	 * @return
	 */
	public static List<EtohShowModule> getAdminGradeCourseTeaShow(LoginedUser loginedUser){
		// Five entries, SEND_HOMEWORK first and SCHEDULE last.
		List<EtohShowModule>showModoules=new ArrayList<EtohShowModule>();
		showModoules.add(new EtohShowModule(R.drawable.icon_moretools_fzy, ModuleType.SEND_HOMEWORK.toString(),ModuleType.SEND_HOMEWORK));
		showModoules.add(new EtohShowModule(R.drawable.icon_moretools_ftz, ModuleType.SEND_NOTICE.toString(),ModuleType.SEND_NOTICE));
		showModoules.add(new EtohShowModule(R.drawable.icon_moretools_rcbx, ModuleType.DAIRLY_PERFORMANCE.toString(),ModuleType.DAIRLY_PERFORMANCE));
		showModoules.add(new EtohShowModule(R.drawable.icon_moretools_tsly, ModuleType.COLLEAGUE_MESSAGE.toString(),ModuleType.COLLEAGUE_MESSAGE));
		showModoules.add(new EtohShowModule(R.drawable.icon_moretools_kcb, ModuleType.SCHEDULE.toString(),ModuleType.SCHEDULE));
		return showModoules;
	}
	
	/**
	 * 接触式班级任课老师
	 * @return
	 */
	public static List<EtohShowModule>getContactClassCourseTeaShow(){
		// Five entries, SEND_HOMEWORK first and SCHEDULE last.
		List<EtohShowModule>showModoules=new ArrayList<EtohShowModule>();
		showModoules.add(new EtohShowModule(R.drawable.icon_moretools_fzy, ModuleType.SEND_HOMEWORK.toString(),ModuleType.SEND_HOMEWORK));
		showModoules.add(new EtohShowModule(R.drawable.icon_moretools_ftz, ModuleType.SEND_NOTICE.toString(),ModuleType.SEND_NOTICE));
		showModoules.add(new EtohShowModule(R.drawable.icon_moretools_rcbx, ModuleType.DAIRLY_PERFORMANCE.toString(),ModuleType.DAIRLY_PERFORMANCE));
		showModoules.add(new EtohShowModule(R.drawable.icon_moretools_tsly, ModuleType.COLLEAGUE_MESSAGE.toString(),ModuleType.COLLEAGUE_MESSAGE));
		showModoules.add(new EtohShowModule(R.drawable.icon_moretools_kcb, ModuleType.SCHEDULE.toString(),ModuleType.SCHEDULE));
		return showModoules;
	}
	
	/**
	 * 非接触班级任课老师
	 * @return
	 */
	public static List<EtohShowModule>getNotContactClassCourseTeaShow(){
		// Five entries, SEND_HOMEWORK first and SCHEDULE last.
		List<EtohShowModule>showModoules=new ArrayList<EtohShowModule>();
		showModoules.add(new EtohShowModule(R.drawable.icon_moretools_fzy, ModuleType.SEND_HOMEWORK.toString(),ModuleType.SEND_HOMEWORK));
		showModoules.add(new EtohShowModule(R.drawable.icon_moretools_ftz, ModuleType.SEND_NOTICE.toString(),ModuleType.SEND_NOTICE));
		showModoules.add(new EtohShowModule(R.drawable.icon_moretools_rcbx, ModuleType.DAIRLY_PERFORMANCE.toString(),ModuleType.DAIRLY_PERFORMANCE));
		showModoules.add(new EtohShowModule(R.drawable.icon_moretools_tsly, ModuleType.COLLEAGUE_MESSAGE.toString(),ModuleType.COLLEAGUE_MESSAGE));
		showModoules.add(new EtohShowModule(R.drawable.icon_moretools_kcb, ModuleType.SCHEDULE.toString(),ModuleType.SCHEDULE));
		return showModoules;
	}
	
	
	/**
	 * 获取优学堂首页的图文
	 * @return
	 */
	public static Integer[] getEtohColumnType(){
		// The array order is FJYD, STCS, BANNER_IMAGES, TBYX, JRGZ, THIRD_PART_APP. A new array is
		// built on each call, so writing into the returned array does not change later results.
		Integer[] etohColumnType={ColumnTypeEnum.APP_FJYD.getValue(),ColumnTypeEnum.APP_STCS.getValue()
				,ColumnTypeEnum.BANNER_IMAGES.getValue(),ColumnTypeEnum.APP_TBYX.getValue()
				,ColumnTypeEnum.APP_JRGZ.getValue(),ColumnTypeEnum.APP_THIRD_PART_APP.getValue()};
		return etohColumnType;
	}
	
	/**
	 * 获取优学堂首页的图文的更多链接的type
	 * @return
	 */
	public static String getEtohTypeStr(){
		// The integer values are turned into decimal text by string concatenation and joined with
		// commas, with no spaces and no trailing comma, giving five numbers. BANNER_IMAGES is left
		// out, and the order differs from getEtohColumnType: TBYX comes first and FJYD last, so
		// the two results must not be paired up by position.
		return ColumnTypeEnum.APP_TBYX.getValue()+","+ColumnTypeEnum.APP_STCS.getValue()+","
				+ColumnTypeEnum.APP_JRGZ.getValue()+","+ColumnTypeEnum.APP_THIRD_PART_APP.getValue()+","
				+ColumnTypeEnum.APP_FJYD.getValue();
	}
	
	
	
	
	
	
	
	
	/**
	 * 学习页面的特权模块 字符串转实体
	 * @return
	 */
	public static EtohShowModule getStudyStr2Module(String str){
		// The intro text is looked up by ModuleType.getValue(). If the map holds no entry for that
		// value, get returns null and the module is built with a null intro.
		Map<Integer, String> appIntroduceMap = TextsResource.getAppIntroduceMap();
		EtohShowModule showModoule;
		// Keys are matched exactly and case-sensitively, with the literal on the left. A null str
		// therefore matches nothing and falls through to the default constructor instead of
		// throwing.
		if("ymf".equals(str)){
			// The five-argument form takes the icon drawable, the ModuleType, a second drawable,
			// the intro text and the label, in that order.
			showModoule = new EtohShowModule(R.drawable.icon_czly_ymfty, ModuleType.EXCELLENT_FULLMARKS,R.drawable.banner_study_youmanfen
					,appIntroduceMap.get(ModuleType.EXCELLENT_FULLMARKS.getValue()),ModuleType.EXCELLENT_FULLMARKS.toString());
		}else if("ywb".equals(str)){
			showModoule = new EtohShowModule(R.drawable.icon_czly_ywb, ModuleType.CHINESE_PAPER,R.drawable.banner_study_ywb
					,appIntroduceMap.get(ModuleType.CHINESE_PAPER.getValue()),ModuleType.CHINESE_PAPER.toString());
		}else if("tbkt".equals(str)){
			showModoule = new EtohShowModule(R.drawable.icon_czly_tbkt, ModuleType.SYCHRONOUS_CLASSROOM,R.drawable.banner_study_tbkd
					,appIntroduceMap.get(ModuleType.SYCHRONOUS_CLASSROOM.getValue()),ModuleType.SYCHRONOUS_CLASSROOM.toString());
		}else if("zxb".equals(str)){
			showModoule = new EtohShowModule(R.drawable.icon_czly_zxb_ty, ModuleType.WISDOM_STUDY,R.drawable.banner_study_zxb
					,appIntroduceMap.get(ModuleType.WISDOM_STUDY.getValue()),ModuleType.WISDOM_STUDY.toString());
		}else if("jzbd".equals(str)){
			showModoule = new EtohShowModule(R.drawable.icon_czly_jzbd, ModuleType.PARENT_COLLECTION,R.drawable.banner_study_jzbd
					,appIntroduceMap.get(ModuleType.PARENT_COLLECTION.getValue()),ModuleType.PARENT_COLLECTION.toString());
		}else{
			// An unknown or null key yields a module from the no-argument constructor, never null.
			// Callers need no null check, but they get whatever defaults that constructor sets.
			showModoule = new EtohShowModule();
		}
		
		return showModoule;
	}
	
	
	/**
	 * 本地的APP数据
	 * @return
	 */
	public static List<EtohShowModule>getLocalAppList(){
		List<EtohShowModule>showModoules=new ArrayList<EtohShowModule>();
		// This uses the same five-argument form as getStudyStr2Module, but with no key to choose
		// from. The two entries always come in the order PARENT_LISTEN, then E_COACH.
		Map<Integer, String> appIntroduceMap = TextsResource.getAppIntroduceMap();
		showModoules.add(new EtohShowModule(R.drawable.icon_czly_qzts, ModuleType.PARENT_LISTEN,R.drawable.banner_study_qzts
				,appIntroduceMap.get(ModuleType.PARENT_LISTEN.getValue()),ModuleType.PARENT_LISTEN.toString()));
		showModoules.add(new EtohShowModule(R.drawable.icon_czly_yfdty, ModuleType.E_COACH,R.drawable.banner_study_efd
				,appIntroduceMap.get(ModuleType.E_COACH.getValue()),ModuleType.E_COACH.toString()));
		return showModoules;
	}
	
	/**
	 * 流动答题的四个item
	 * @return
	 */
	public static List<EtohShowModule>getFlowQueItems(){
		// Four fixed entries in the order NOW_QUESTION, ANSWER_QUESTION, CLASS_RANK, SCHOOL_RANK.
		List<EtohShowModule>showModoules=new ArrayList<EtohShowModule>();
		showModoules.add(new EtohShowModule(R.drawable.icon_lldt_dqtm, ModuleType.NOW_QUESTION.toString(),ModuleType.NOW_QUESTION));
		showModoules.add(new EtohShowModule(R.drawable.icon_lldt_ydtm, ModuleType.ANSWER_QUESTION.toString(),ModuleType.ANSWER_QUESTION));
		showModoules.add(new EtohShowModule(R.drawable.icon_lldt_bjpm, ModuleType.CLASS_RANK.toString(),ModuleType.CLASS_RANK));
		showModoules.add(new EtohShowModule(R.drawable.icon_lldt_xxpm, ModuleType.SCHOOL_RANK.toString(),ModuleType.SCHOOL_RANK));
		return showModoules;
	}

	/**
	 * "成长天地"列表的item（ParadiseListViewItemClickListener 打开的三项）
	 * @return
	 */
	public static List<EtohShowModule>getParadiseShow(){
		List<EtohShowModule>showModoules=new ArrayList<EtohShowModule>();
		// SYCHRONOUS_CLASSROOM uses the same icon that getStudyStr2Module gives the "tbkt" key,
		// and the two education entries below share one icon.
		showModoules.add(new EtohShowModule(R.drawable.icon_czly_tbkt, ModuleType.SYCHRONOUS_CLASSROOM.toString(),ModuleType.SYCHRONOUS_CLASSROOM));
		showModoules.add(new EtohShowModule(R.drawable.icon_czly_jyzx, ModuleType.EDUCATION_MOBULE_NEWS.toString(),ModuleType.EDUCATION_MOBULE_NEWS));
		showModoules.add(new EtohShowModule(R.drawable.icon_czly_jyzx, ModuleType.EDUCATION_DYNAMIC.toString(),ModuleType.EDUCATION_DYNAMIC));
		return showModoules;
	}
	/**
	 * 获取互娱读APP展示的模块
	 * @param loginedUser
	 * @return
	 */
	public static List<EtohShowModule> getHjyAppItems(LoginedUser loginedUser){
		List<EtohShowModule>showModoules=new ArrayList<EtohShowModule>();
		// Parent is tested before teacher, so a user with both flags gets the six parent entries.
		// A user with neither flag gets an empty list.
		if(loginedUser.isParent()){
			showModoules.add(new EtohShowModule(R.drawable.icon_czly_zxzy, ModuleType.ONLINE_WORK.toString(),ModuleType.ONLINE_WORK));
			showModoules.add(new EtohShowModule(R.drawable.icon_czly_xdfkdjj, ModuleType.NEW_EAST_POINT.toString(),ModuleType.NEW_EAST_POINT));
			showModoules.add(new EtohShowModule(R.drawable.icon_czly_xdfmsyk, ModuleType.NEW_EAST_LESSON.toString(),ModuleType.NEW_EAST_LESSON));
			showModoules.add(new EtohShowModule(R.drawable.icon_czly_zxdy, ModuleType.ONLINE_ANSWER.toString(),ModuleType.ONLINE_ANSWER));
			showModoules.add(new EtohShowModule(R.drawable.icon_czly_jyzx, ModuleType.EXAM_MSG.toString(),ModuleType.EXAM_MSG));
			showModoules.add(new EtohShowModule(R.drawable.icon_czly_xkzy, ModuleType.STUDY_RESOURCE.toString(),ModuleType.STUDY_RESOURCE));
		}else if(loginedUser.isTeacher()){
			// The teacher list is the parent list without NEW_EAST_POINT and NEW_EAST_LESSON, with
			// the other four entries in the same relative order.
			showModoules.add(new EtohShowModule(R.drawable.icon_czly_zxzy, ModuleType.ONLINE_WORK.toString(),ModuleType.ONLINE_WORK));
			showModoules.add(new EtohShowModule(R.drawable.icon_czly_zxdy, ModuleType.ONLINE_ANSWER.toString(),ModuleType.ONLINE_ANSWER));
			showModoules.add(new EtohShowModule(R.drawable.icon_czly_jyzx, ModuleType.EXAM_MSG.toString(),ModuleType.EXAM_MSG));
			showModoules.add(new EtohShowModule(R.drawable.icon_czly_xkzy, ModuleType.STUDY_RESOURCE.toString(),ModuleType.STUDY_RESOURCE));
		}
		return showModoules;
	}
}
