/*
 * Gives each app module a fixed six-digit integer code and converts between that code, the enum
 * constant, an identifier string and a Chinese display label. valueOf(int) and valueOfStr turn a
 * code into a constant. getModuleTag and getModuleTagByType turn a code or a constant into
 * identifier text. toString and getDescription pick a label by switching on the stored code. The
 * three switch statements are independent tables kept in step by hand, and each falls back to a
 * fixed result instead of throwing, so only valueOfStr and getModuleTagByType can throw on bad
 * input.
 */
package net.quatenex.szxy.android.enums;

/**
 * 模块types
 */
public enum ModuleType {
	/**
	 * Constants are listed in blocks by the leading three digits of their code. A new constant
	 * needs a case in valueOf, getModuleTag and toString, or those fall through to their defaults.
	 */
	SEND_NOTICE(101001), SEND_HOMEWORK(101002), SEND_SCORE(101003), COLLEAGUE_MESSAGE(
			101004), DAIRLY_PERFORMANCE(101005), CONTACT_TEACHER(101006), SEND_WEIXIN(
			101007), SCHEDULE(101010), ATTENDANCE_STATISTICS(101011), ATTENDANCE_SEARCH(
			101012), APP_QKCP(101013), SEND_TIBETAN_SMS(101014), SCORE_SEARCH(101015), SEND_PIC_MSG(
			101016), // 发彩信
			/**
			 * Codes 101008, 101009, 101017 and 101018 have no constant in this block. valueOf
			 * returns UNKOWN for the first two and sends the last two to COLOR_MMS_SEND and
			 * COLOR_MMS_RECEIVE below.
			 */
			WEEK_RECIPE(101019), ELECTRONIC_SIGN(101020),

	/**
	 * Each code here reuses the last three digits of a code in the 101 block, from 001 to 007. For
	 * example, VIEW_NOTICE is 102001 against SEND_NOTICE's 101001.
	 */
	VIEW_NOTICE(102001), VIEW_HOMEWORK(102002), VIEW_SOCRE(102003), VIEW_COLLEAGUE_MESSAGE(
			102004), VIEW_DAIRLY_PERFORMANCE(102005), VIEW_CONTACT_TEACHER(
			102006), VIEW_WEIXIN(102007),

	MODIFY_HEADICON(103001),

	BEAUTIFUL_ACTION(104001), CONTACT_PARENT(104002), CLASS_GROUP(104003), SYCHRONOUS_CLASSROOM(
			104004), SUBSCRIPTION_INFO(104005), TEACHER_SAID(104006), CLASS_CHAT(
			104007), ADDRESS_LIST(104008), SAFE_SIGN(104009), FAMILY_ORIENTATION(
			104010), NEWEST_INFO(104011), SERCH_SUBSCRIPTION(104012), EDUCATION_MOBULE_NEWS(
			104013), EDUCATION_DYNAMIC(104014), NEWER_HOMEWORK(104015), HOT_THEME(
			104016),
	/**
	 * These two constants hold 104017 and 104018, but valueOf also maps 101017 and 101018 to them,
	 * so the code does not survive a round trip: valueOf(101017).getValue() returns 104017, not
	 * 101017.
	 */
	COLOR_MMS_SEND(104017),COLOR_MMS_RECEIVE(104018),
	CONTACT_TXL(104019), SEND_BJQ(104020),

	/**
	 * Blocks 105, 106 and 107 start their numbering at 000 rather than 001, so 105000, 106000 and
	 * 107000 are real codes with their own cases in each switch.
	 */
	BABY_ONLINE(105000), E_COACH(105001), NOW_QUESTION(105002), ANSWER_QUESTION(
			105003), CLASS_RANK(105004), SCHOOL_RANK(105005), KONWLEAGE_FLOW(
			105006), PERSON_SHARE(105007), CLASS_PHOTO(105008), HIGH_EXAM(105009), JUNIOR_EXAM(105010),

	EXCELLENT_FULLMARKS(106000), PARENT_COLLECTION(106001), CHINESE_PAPER(
			106002), WISDOM_STUDY(106003), HAPPY_STUDY(106004), GROW_HELPER(106005), TEACHER_STUDY(
			106006), HAPPY_SCHOOL(106007), PARENT_LISTEN(106008),
			ONLINE_WORK(106009), NEW_EAST_POINT(106010), NEW_EAST_LESSON(106011), ONLINE_ANSWER(106012),
			EXAM_MSG(106013), HJY_E_COACH(106014), STUDY_RESOURCE(106015),

	/**
	 * The enum itself accepts two constants with the same code. Only the switch statements, whose
	 * case labels must be distinct within each switch, decide which constant or text a code gets,
	 * so check all three before reusing a number.
	 */
	OURCIRCLE(107000), XYJCIRCLE(107001),

	TEACHER_WORK(108001), CUSTOM_BOOK(108002), APPLICATION(108003), PERSONAL_SERCHER(
			108004),

	MORE_INVITE(109001),

	/**
	 * Codes in this block run from 110001 to 110015 with no gaps, and each has its own case in
	 * valueOf, getModuleTag and toString.
	 */
	JINRI_GUANZHU(110001), TONGBU_YUXI(110002), SUITANG_CESHI(110003), FENJI_YUEDU(110004),
			MODULE_MORE(110005), FLOW_PRESENT(110006), EVENT_PLAN(110007), PAIZHAO_SOUTI(110008),
			INTEGRAL_MALL(110009), CLASS_CHAT_MSG(110010), QING_JIA(110011), HE_WEI_SHI(110012),
			FANG_KE(110013), TEACHER_ACTION(110014), HONGBAO_ACTION(110015),

	/**
	 * Fallback constant. valueOf returns it for any code without a case, so valueOf never returns
	 * null.
	 */
	UNKOWN(100000);

	/**
	 * Maps a numeric code to its constant. This overloads the built-in valueOf(String): an int
	 * argument selects this method. Codes with no case, including 0 and negatives, give UNKOWN
	 * instead of throwing. Example: 102002 gives VIEW_HOMEWORK.
	 */
	public static ModuleType valueOf(int type) {
		ModuleType moduleType = null;
		// Switching on a primitive int needs no null check. Any code outside the case labels falls
		// to default, so valueOf(101008), valueOf(0) and valueOf(-1) all return UNKOWN.
		switch (type) {
		case 101001:
			moduleType = ModuleType.SEND_NOTICE;
			break;
		case 101002:
			moduleType = ModuleType.SEND_HOMEWORK;
			break;
		case 101003:
			moduleType = ModuleType.SEND_SCORE;
			break;
		case 101004:
			moduleType = ModuleType.COLLEAGUE_MESSAGE;
			break;
		case 101005:
			moduleType = ModuleType.DAIRLY_PERFORMANCE;
			break;
		case 101006:
			moduleType = ModuleType.CONTACT_TEACHER;
			break;
		case 101007:
			moduleType = ModuleType.SEND_WEIXIN;
			break;
		case 101010:
			moduleType = ModuleType.SCHEDULE;
			break;
		case 101011:
			moduleType = ModuleType.ATTENDANCE_STATISTICS;
			break;
		case 101012:
			moduleType = ModuleType.ATTENDANCE_SEARCH;
			break;
		case 101013:
			moduleType = ModuleType.APP_QKCP;
			break;
		case 101014:
			moduleType = ModuleType.SEND_TIBETAN_SMS;
			break;
		case 101015:
			moduleType = ModuleType.SCORE_SEARCH;
			break;
		case 101016:
			moduleType = ModuleType.SEND_PIC_MSG;
			break;
		// 101017 and 104017 share one branch, so either code gives COLOR_MMS_SEND; the next branch
		// does the same for 101018 and 104018 with COLOR_MMS_RECEIVE.
		case 101017:
		case 104017:
			moduleType = ModuleType.COLOR_MMS_SEND;
			break;
		case 101018:
		case 104018:
			moduleType = ModuleType.COLOR_MMS_RECEIVE;
			break;
		case 101019:
			moduleType = ModuleType.WEEK_RECIPE;
			break;
		case 101020:
			moduleType = ModuleType.ELECTRONIC_SIGN;
			break;
		case 102001:
			moduleType = ModuleType.VIEW_NOTICE;
			break;
		case 102002:
			moduleType = ModuleType.VIEW_HOMEWORK;
			break;
		case 102003:
			moduleType = ModuleType.VIEW_SOCRE;
			break;
		case 102004:
			moduleType = ModuleType.VIEW_COLLEAGUE_MESSAGE;
			break;
		case 102005:
			moduleType = ModuleType.VIEW_DAIRLY_PERFORMANCE;
			break;
		case 102006:
			moduleType = ModuleType.VIEW_CONTACT_TEACHER;
			break;
		case 102007:
			moduleType = ModuleType.VIEW_WEIXIN;
			break;
		case 103001:
			moduleType = ModuleType.MODIFY_HEADICON;
			break;
		case 104001:
			moduleType = ModuleType.BEAUTIFUL_ACTION;
			break;
		case 104002:
			moduleType = ModuleType.CONTACT_PARENT;
			break;
		case 104003:
			moduleType = ModuleType.CLASS_GROUP;
			break;
		case 104004:
			moduleType = ModuleType.SYCHRONOUS_CLASSROOM;
			break;
		case 104005:
			moduleType = ModuleType.SUBSCRIPTION_INFO;
			break;
		case 104006:
			moduleType = ModuleType.TEACHER_SAID;
			break;
		case 104007:
			moduleType = ModuleType.CLASS_CHAT;
			break;
		case 104008:
			moduleType = ModuleType.ADDRESS_LIST;
			break;
		case 104009:
			moduleType = ModuleType.SAFE_SIGN;
			break;
		case 104010:
			moduleType = ModuleType.FAMILY_ORIENTATION;
			break;
		case 104011:
			moduleType = ModuleType.NEWEST_INFO;
			break;
		case 104012:
			moduleType = ModuleType.SERCH_SUBSCRIPTION;
			break;
		case 104013:
			moduleType = ModuleType.EDUCATION_MOBULE_NEWS;
			break;
		case 104014:
			moduleType = ModuleType.EDUCATION_DYNAMIC;
			break;
		case 104015:
			moduleType = ModuleType.NEWER_HOMEWORK;
			break;
		case 104016:
			moduleType = ModuleType.HOT_THEME;
			break;
		case 104019:
			moduleType = ModuleType.CONTACT_TXL;
			break;
		case 104020:
			moduleType = ModuleType.SEND_BJQ;
			break;
		case 105000:
			moduleType = ModuleType.BABY_ONLINE;
			break;
		case 105001:
			moduleType = ModuleType.E_COACH;
			break;
		case 105002:
			moduleType = ModuleType.NOW_QUESTION;
			break;
		case 105003:
			moduleType = ModuleType.ANSWER_QUESTION;
			break;
		case 105004:
			moduleType = ModuleType.CLASS_RANK;
			break;
		case 105005:
			moduleType = ModuleType.SCHOOL_RANK;
			break;
		case 105006:
			moduleType = ModuleType.KONWLEAGE_FLOW;
			break;
		case 105007:
			moduleType = ModuleType.PERSON_SHARE;
			break;
		case 105008:
			moduleType = ModuleType.CLASS_PHOTO;
			break;
		case 105009:
			moduleType = ModuleType.HIGH_EXAM;
			break;
		case 105010:
			moduleType = ModuleType.JUNIOR_EXAM;
			break;
		case 106000:
			moduleType = ModuleType.EXCELLENT_FULLMARKS;
			break;
		case 106001:
			moduleType = ModuleType.PARENT_COLLECTION;
			break;
		case 106002:
			moduleType = ModuleType.CHINESE_PAPER;
			break;
		case 106003:
			moduleType = ModuleType.WISDOM_STUDY;
			break;
		case 106004:
			moduleType = ModuleType.HAPPY_STUDY;
			break;
		case 106005:
			moduleType = ModuleType.GROW_HELPER;
			break;
		case 106006:
			moduleType = ModuleType.TEACHER_STUDY;
			break;
		case 106007:
			moduleType = ModuleType.HAPPY_SCHOOL;
			break;
		case 106008:
			moduleType = ModuleType.PARENT_LISTEN;
			break;
		case 106009:
			moduleType = ModuleType.ONLINE_WORK;
			break;
		case 106010:
			moduleType = ModuleType.NEW_EAST_POINT;
			break;
		case 106011:
			moduleType = ModuleType.NEW_EAST_LESSON;
			break;
		case 106012:
			moduleType = ModuleType.ONLINE_ANSWER;
			break;
		case 106013:
			moduleType = ModuleType.EXAM_MSG;
			break;
		case 106014:
			moduleType = ModuleType.HJY_E_COACH;
			break;
		case 106015:
			moduleType = ModuleType.STUDY_RESOURCE;
			break;
		case 107000:
			moduleType = ModuleType.OURCIRCLE;
			break;
		case 107001:
			moduleType = ModuleType.XYJCIRCLE;
			break;
		case 108001:
			moduleType = ModuleType.TEACHER_WORK;
			break;
		case 108002:
			moduleType = ModuleType.CUSTOM_BOOK;
			break;
		case 108003:
			moduleType = ModuleType.APPLICATION;
			break;
		case 108004:
			moduleType = ModuleType.PERSONAL_SERCHER;
			break;
		case 109001:
			moduleType = ModuleType.MORE_INVITE;
			break;
		case 110001:
			moduleType = ModuleType.JINRI_GUANZHU;
			break;
		case 110002:
			moduleType = ModuleType.TONGBU_YUXI;
			break;
		case 110003:
			moduleType = ModuleType.SUITANG_CESHI;
			break;
		case 110004:
			moduleType = ModuleType.FENJI_YUEDU;
			break;
		case 110005:
			moduleType = ModuleType.MODULE_MORE;
			break;
		case 110006:
			moduleType = ModuleType.FLOW_PRESENT;
			break;
		case 110007:
			moduleType = ModuleType.EVENT_PLAN;
			break;
		case 110008:
			moduleType = ModuleType.PAIZHAO_SOUTI;
			break;
		case 110009:
			moduleType = ModuleType.INTEGRAL_MALL;
			break;
		case 110010:
			moduleType = ModuleType.CLASS_CHAT_MSG;
			break;
		case 110011:
			moduleType = ModuleType.QING_JIA;
			break;
		case 110012:
			moduleType = ModuleType.HE_WEI_SHI;
			break;
		case 110013:
			moduleType = ModuleType.FANG_KE;
			break;
		case 110014:
			moduleType = ModuleType.TEACHER_ACTION;
			break;
		case 110015:
			moduleType = ModuleType.HONGBAO_ACTION;
			break;
		// Reached for every unlisted code, so the null set above is always replaced.
		default:
			moduleType = ModuleType.UNKOWN;
			break;
		}
		return moduleType;
	}

	/**
	 * Returns the identifier text for a code, or "UNKOWN" when no case matches. It works from the
	 * number, not from a ModuleType. Example: 101003 gives "SEND_SCORE".
	 */
	public static String getModuleTag(int type) {
		// For an unmatched code the result is "UNKOWN", the same text as UNKOWN.name(), so the tag
		// for an unknown code agrees with the constant valueOf returns for it.
		String tag = "UNKOWN";
		// For each listed code, the text is spelled exactly like the name of the constant valueOf
		// returns for that code. 101017 gives "COLOR_MMS_SEND" even though no constant holds
		// 101017.
		switch (type) {
		case 101001:
			tag = "SEND_NOTICE";
			break;
		case 101002:
			tag = "SEND_HOMEWORK";
			break;
		case 101003:
			tag = "SEND_SCORE";
			break;
		case 101004:
			tag = "COLLEAGUE_MESSAGE";
			break;
		case 101005:
			tag = "DAIRLY_PERFORMANCE";
			break;
		case 101006:
			tag = "CONTACT_TEACHER";
			break;
		case 101007:
			tag = "SEND_WEIXIN";
			break;
		case 101010:
			tag = "SCHEDULE";
			break;
		case 101011:
			tag = "ATTENDANCE_STATISTICS";
			break;
		case 101012:
			tag = "ATTENDANCE_SEARCH";
			break;
		case 101013:
			tag = "APP_QKCP";
			break;
		case 101014:
			tag = "SEND_TIBETAN_SMS";
			break;
		case 101015:
			tag = "SCORE_SEARCH";
			break;
		case 101016:
			tag = "SEND_PIC_MSG";
			break;
		case 101017:
		case 104017:
			tag = "COLOR_MMS_SEND";
			break;
		case 101018:
		case 104018:
			tag = "COLOR_MMS_RECEIVE";
			break;
		case 101019:
			tag = "WEEK_RECIPE";
			break;
		case 101020:
			tag = "ELECTRONIC_SIGN";
			break;
		case 102001:
			tag = "VIEW_NOTICE";
			break;
		case 102002:
			tag = "VIEW_HOMEWORK";
			break;
		case 102003:
			tag = "VIEW_SOCRE";
			break;
		case 102004:
			tag = "VIEW_COLLEAGUE_MESSAGE";
			break;
		case 102005:
			tag = "VIEW_DAIRLY_PERFORMANCE";
			break;
		case 102006:
			tag = "VIEW_CONTACT_TEACHER";
			break;
		case 102007:
			tag = "VIEW_WEIXIN";
			break;
		case 103001:
			tag = "MODIFY_HEADICON";
			break;
		case 104001:
			tag = "BEAUTIFUL_ACTION";
			break;
		case 104002:
			tag = "CONTACT_PARENT";
			break;
		case 104003:
			tag = "CLASS_GROUP";
			break;
		case 104004:
			tag = "SYCHRONOUS_CLASSROOM";
			break;
		case 104005:
			tag = "SUBSCRIPTION_INFO";
			break;
		case 104006:
			tag = "TEACHER_SAID";
			break;
		case 104007:
			tag = "CLASS_CHAT";
			break;
		case 104008:
			tag = "ADDRESS_LIST";
			break;
		case 104009:
			tag = "SAFE_SIGN";
			break;
		case 104010:
			tag = "FAMILY_ORIENTATION";
			break;
		case 104011:
			tag = "NEWEST_INFO";
			break;
		case 104012:
			tag = "SERCH_SUBSCRIPTION";
			break;
		case 104013:
			tag = "EDUCATION_MOBULE_NEWS";
			break;
		case 104014:
			tag = "EDUCATION_DYNAMIC";
			break;
		case 104015:
			tag = "NEWER_HOMEWORK";
			break;
		case 104016:
			tag = "HOT_THEME";
			break;
		case 104019:
			tag = "CONTACT_TXL";
			break;
		case 104020:
			tag = "SEND_BJQ";
			break;
		case 105000:
			tag = "BABY_ONLINE";
			break;
		case 105001:
			tag = "E_COACH";
			break;
		case 105002:
			tag = "NOW_QUESTION";
			break;
		case 105003:
			tag = "ANSWER_QUESTION";
			break;
		case 105004:
			tag = "CLASS_RANK";
			break;
		case 105005:
			tag = "SCHOOL_RANK";
			break;
		case 105006:
			tag = "KONWLEAGE_FLOW";
			break;
		case 105007:
			tag = "PERSON_SHARE";
			break;
		case 105008:
			tag = "CLASS_PHOTO";
			break;
		case 105010:
			tag = "JUNIOR_EXAM";
			break;
		case 106000:
			tag = "EXCELLENT_FULLMARKS";
			break;
		case 106001:
			tag = "PARENT_COLLECTION";
			break;
		case 106002:
			tag = "CHINESE_PAPER";
			break;
		case 106003:
			tag = "WISDOM_STUDY";
			break;
		case 106004:
			tag = "HAPPY_STUDY";
			break;
		case 106005:
			tag = "GROW_HELPER";
			break;
		case 106006:
			tag = "TEACHER_STUDY";
			break;
		case 106007:
			tag = "HAPPY_SCHOOL";
			break;
		case 106008:
			tag = "PARENT_LISTEN";
			break;
		case 106009:
			tag = "ONLINE_WORK";
			break;
		case 106010:
			tag = "NEW_EAST_POINT";
			break;
		case 106011:
			tag = "NEW_EAST_LESSON";
			break;
		case 106012:
			tag = "ONLINE_ANSWER";
			break;
		case 106013:
			tag = "EXAM_MSG";
			break;
		case 106014:
			tag = "HJY_E_COACH";
			break;
		case 106015:
			tag = "STUDY_RESOURCE";
			break;
		case 107000:
			tag = "OURCIRCLE";
			break;
		case 107001:
			tag = "XYJCIRCLE";
			break;
		case 108001:
			tag = "TEACHER_WORK";
			break;
		case 108002:
			tag = "CUSTOM_BOOK";
			break;
		case 108003:
			tag = "APPLICATION";
			break;
		case 108004:
			tag = "PERSONAL_SERCHER";
			break;
		case 109001:
			tag = "MORE_INVITE";
			break;
		case 110001:
			tag = "JINRI_GUANZHU";
			break;
		case 110002:
			tag = "TONGBU_YUXI";
			break;
		case 110003:
			tag = "SUITANG_CESHI";
			break;
		case 110004:
			tag = "FENJI_YUEDU";
			break;
		case 110005:
			tag = "MODULE_MORE";
			break;
		case 110006:
			tag = "FLOW_PRESENT";
			break;
		case 110007:
			tag = "EVENT_PLAN";
			break;
		case 110008:
			tag = "PAIZHAO_SOUTI";
			break;
		case 110009:
			tag = "INTEGRAL_MALL";
			break;
		case 110010:
			tag = "CLASS_CHAT_MSG";
			break;
		case 110011:
			tag = "QING_JIA";
			break;
		case 110012:
			tag = "HE_WEI_SHI";
			break;
		case 110013:
			tag = "FANG_KE";
			break;
		case 110014:
			tag = "TEACHER_ACTION";
			break;
		case 110015:
			tag = "HONGBAO_ACTION";
			break;
		default:
			tag = "UNKOWN";
			break;
		}
		return tag;
	}

	/**
	 * Throws NullPointerException for a null type, because getValue is called on it. Example:
	 * SEND_NOTICE goes to getModuleTag(101001) and returns "SEND_NOTICE".
	 */
	public static String getModuleTagByType(ModuleType type) {
		// The text comes from the numeric switch in getModuleTag, not from type.name(), so it
		// follows that table's cases. COLOR_MMS_SEND passes 104017 and gets "COLOR_MMS_SEND".
		return getModuleTag(type.getValue());
	}
	
	/**
	 * Integer.parseInt throws NumberFormatException for null, empty, non-numeric or
	 * out-of-int-range text. Well-formed text with no matching case gives UNKOWN. Example:
	 * "102002" gives VIEW_HOMEWORK.
	 */
	public static ModuleType valueOfStr(String userTypeStr) {
		// parseInt accepts a leading sign but not surrounding spaces. "-5" parses and gives
		// UNKOWN, while " 102002" throws NumberFormatException before valueOf runs.
		return ModuleType.valueOf(Integer.parseInt(userTypeStr));
	}

	/**
	 * Only the constructor assigns this, once per constant.
	 */
	private int value;

	private ModuleType(int type) {
		this.value = type;
	}

	/**
	 * For every constant, including UNKOWN with 100000 through the default branch,
	 * valueOf(c.getValue()) returns c. The reverse does not hold for 101017 and 101018, which map
	 * to constants holding other codes.
	 */
	public int getValue() {
		return value;
	}

	/**
	 * Same Chinese label as toString.
	 */
	public String getDescription() {
		return toString();
	}

	/**
	 * Overridden to give a Chinese display label keyed on value, so string concatenation and
	 * logging show the label, not the identifier. Use name() or getModuleTagByType when the
	 * identifier is needed. Several codes share a label, so a label cannot be mapped back to one
	 * constant. For example, 101006 and 104002 both give "联系教师".
	 */
	public String toString() {
		// UNKOWN holds 100000, which has no case below, so its label is this starting value too.
		String desc = "未知";
		// The switch reads the instance's value field, so a constant's label is chosen by its
		// code. COLOR_MMS_SEND, holding 104017, takes its label from the 104017 case.
		switch (value) {
		case 101001:
			desc = "发通知";
			break;
		case 101002:
			desc = "发作业";
			break;
		case 101003:
			desc = "发成绩";
			break;
		case 101004:
			desc = "同事留言";
			break;
		case 101005:
			desc = "日常表现";
			break;
		case 101006:
			desc = "联系教师";
			break;
		case 101007:
			desc = "家校微信";
			break;
		case 101010:
			desc = "课程表";
			break;
		case 101011:
			desc = "考勤统计";
			break;
		case 101012:
			desc = "考勤查询";
			break;
		case 101013:
			desc = "全科测评";
			break;
		case 101014:
			desc = "藏语短信";
			break;
		case 101015:
			desc = "成绩查询";
			break;
		case 101016:
			desc = "发彩信";
			break;
		case 101017:
			desc = "多彩消息";
			break;
		case 101018:
			desc = "多彩消息";
			break;
		case 101019:
			desc = "每周食谱";
			break;
		case 101020:
			desc = "电子签到";
			break;

		case 102001:
			desc = "通知查看";
			break;
		case 102002:
			desc = "作业查看";
			break;
		case 102003:
			desc = "成绩查看";
			break;
		case 102004:
			desc = "同事留言查看";
			break;
		case 102005:
			desc = "日常表现查看";
			break;
		case 102006:
			desc = "联系教师查看";
			break;
		case 102007:
			desc = "家校微信查看";
			break;

		case 103001:
			desc = "头像修改";
			break;

		case 104001:
			desc = "精彩活动";
			break;
		case 104002:
			desc = "联系教师";
			break;
		case 104003:
			desc = "班级群聊";
			break;
		case 104004:
			desc = "同步课堂";
			break;
		case 104005:
			desc = "订阅资讯";
			break;
		case 104006:
			desc = "老师说";
			break;
		case 104007:
			desc = "班级私聊";
			break;
		case 104008:
			desc = "通讯录";
			break;
		case 104009:
			desc = "平安签到";
			break;
		case 104010:
			desc = "亲情定位";
			break;
		case 104011:
			desc = "最新资讯";
			break;
		case 104012:
			desc = "订购查询";
			break;

		case 104013:
			desc = "教育手机报";
			break;
		case 104014:
			desc = "教育动态";
			break;
		case 104015:
			desc = "最新作业";
			break;
		case 104016:
			desc = "热门话题";
			break;
		case 104017:
			desc = "多彩消息";
			break;
		case 104018:
			desc = "多彩消息";
			break;
		// Same label as 104008, so CONTACT_TXL and ADDRESS_LIST print identically.
		case 104019:
			desc = "通讯录";
			break;
		case 104020:
			desc = "发班圈";
			break;
		case 105000:
			desc = "宝宝在线";
			break;

		case 105001:
			desc = "E辅导";
			break;

		case 105002:
			desc = "当前题目";
			break;
		case 105003:
			desc = "已答题目";
			break;
		case 105004:
			desc = "班级排名";
			break;
		case 105005:
			desc = "学校排名";
			break;
		case 105006:
			desc = "长知识 得流量";
			break;
		case 105007:
			desc = "人人分享";
			break;
		case 105008:
			desc = "班级相册";
			break;
		case 105009:
			desc = "高考季";
			break;
		case 105010:
			desc = "中考季";
			break;
		case 106000:
			desc = "优满分";
			break;
		case 106001:
			desc = "家长宝典";
			break;
		case 106002:
			desc = "语文报";
			break;
		case 106003:
			desc = "智学宝";
			break;
		case 106004:
			desc = "学乐中国";
			break;
		case 106005:
			desc = "成长帮手";
			break;
		case 106006:
			desc = "名师导学";
			break;
		case 106007:
			desc = "快乐学堂";
			break;
		case 106008:
			desc = "亲子听书";
			break;
		case 106009:
			desc = "在线作业";
			break;
		case 106010:
			desc = "新东方考点精讲";
			break;
		case 106011:
			desc = "新东方名师优课";
			break;
		case 106012:
			desc = "在线答疑";
			break;
		case 106013:
			desc = "教育资讯";
			break;
		// Same label as 105001, so HJY_E_COACH and E_COACH print identically.
		case 106014:
			desc = "E辅导";
			break;
		case 106015:
			desc = "学科资源";
			break;
		case 107000:
			desc = "班圈";
			break;
		case 107001:
			desc = "校园家班圈";
			break;
		case 108001:
			desc = "教师办公";
			break;
		case 108002:
			desc = "定制教辅";
			break;
		case 108003:
			desc = "精品应用";
			break;
		case 108004:
			desc = "个人查询";
			break;
		case 109001:
			desc = "更多邀请";
			break;
		case 110001:
			desc = "今日关注";
			break;
		case 110002:
			desc = "同步预习";
			break;
		case 110003:
			desc = "随堂测试";
			break;
		case 110004:
			desc = "分级阅读";
			break;
		case 110005:
			desc = "更多";
			break;
		case 110006:
			desc = "流量赠送";
			break;
		case 110007:
			desc = "活动策划";
			break;
		case 110008:
			desc = "拍照搜题";
			break;
		case 110009:
			desc = "积分商城";
			break;
		// Same label as 104003, so CLASS_CHAT_MSG and CLASS_GROUP print identically.
		case 110010:
			desc = "班级群聊";
			break;
		case 110011:
			desc = "请假";
			break;
		case 110012:
			desc = "和微视";
			break;
		case 110013:
			desc = "访客";
			break;
		case 110014:
			desc = "教师活动";
			break;
		case 110015:
			desc = "红包活动";
			break;
		// Unlisted codes keep the "未知" label set above.
		default:
			break;
		}
		// Not null for any constant, because desc starts with a label and every branch that
		// changes it assigns another string literal.
		return desc;
	}
}
