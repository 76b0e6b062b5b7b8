/*
 * Maps class-name strings to Chinese module display names, with one map for activity names and one
 * for fragment names. Each method builds and returns a new mutable HashMap on every call, so a
 * caller can change its copy without affecting later calls. Keys are bare simple names without a
 * package, so two classes that share a simple name would share one entry. A lookup for a name that
 * is not listed returns null from Map.get, so callers must handle unknown names.
 */
package net.quatenex.szxy.android.resourse.module;

import java.util.HashMap;
import java.util.Map;

public class ActivityModuleResource {
	
	/**
	 * Entries are grouped by feature only for reading. The order of the puts does not matter,
	 * because a HashMap keeps no order.
	 */
	public static Map<String, String> getActivity2ModuleNameMap() {
		HashMap<String, String> activity2ModuleNameMap = new HashMap<String, String>();
		
		// Core screens: login, main frame, settings, chat, exam scores, home–school message inbox,
		// outbox and detail, feedback, timetable and user pages.
		activity2ModuleNameMap.put("LoginActivity", "登录页面");
		activity2ModuleNameMap.put("FrameActivity", "主页面");
		activity2ModuleNameMap.put("SettingActivity", "系统设置");
		activity2ModuleNameMap.put("ChatActivity", "微信聊天");
		activity2ModuleNameMap.put("CheckExamActivity", "成绩查询");
		activity2ModuleNameMap.put("EtohMsgActivity", "家校消息收件箱");
		activity2ModuleNameMap.put("EtohSentMsgActivity", "家校消息发件箱");
		activity2ModuleNameMap.put("MsgDetailActivity", "家校消息详情页");
		activity2ModuleNameMap.put("FeedbackActivity", "意见反馈");
		activity2ModuleNameMap.put("ScheduleActivity", "课程表");
		activity2ModuleNameMap.put("UserDetailActivity", "用户详细信息");
		activity2ModuleNameMap.put("UserListActivity", "群成员");
		activity2ModuleNameMap.put("ImageActivity", "显示大图界面");
		activity2ModuleNameMap.put("RecorderVideoActivity", "录制视频");
		activity2ModuleNameMap.put("EditionActivity", "版本信息");
		activity2ModuleNameMap.put("ParAttendanceActivity", "家长考勤查询");
		activity2ModuleNameMap.put("TeaAttendanceActivity", "班主任查询学生考勤统计");
		// This ContentActivity key is put again further down with the same label.
		activity2ModuleNameMap.put("ContentActivity", "栏目内容详情页");
		activity2ModuleNameMap.put("MoreToolActivity", "更多工具");
		activity2ModuleNameMap.put("AddressBookActivity", "发微信时“通讯录”");
		activity2ModuleNameMap.put("InvitedUserActivity", "邀请时通讯录");
		
		// Personal profile editing: profile info, password, sex and email.
		activity2ModuleNameMap.put("ProfileActivity", "个人信息");
		activity2ModuleNameMap.put("ModifyPswActivity", "修改密码");
		activity2ModuleNameMap.put("SexActivity", "修改性别");
		activity2ModuleNameMap.put("EmailActivity", "修改邮箱");
		
		// Teacher sending flows: class notice, colleague message, homework, scores and daily
		// performance, plus the template, receiver and colleague pickers they use.
		activity2ModuleNameMap.put("SendClassNoticeActivity", "发送班级通知");
		activity2ModuleNameMap.put("SendColleagueMessageActivity", "发送同事留言");
		activity2ModuleNameMap.put("SendHomeworkActivity", "发作业");
		activity2ModuleNameMap.put("SendScoreActivity", "发成绩");
		activity2ModuleNameMap.put("SendDailyPerformanceActivity", "发日常表现");
		activity2ModuleNameMap.put("SelectTemplateActivity", "个人模板");
		activity2ModuleNameMap.put("SelectReceiverActivity", "发日常表现选择收件人");
		activity2ModuleNameMap.put("SelectColleagueActivity", "选同事");
		activity2ModuleNameMap.put("MsgModuleActivity", "老师说（老师）");
		activity2ModuleNameMap.put("ChooseSendModeActivity", "发作业模式选择");
		
		// Class circle screens: editing, the circle itself, new-message list, message detail and
		// the user's own posts.
		activity2ModuleNameMap.put("ClassCircleEditActivity", "班级圈编辑页面");
		activity2ModuleNameMap.put("ClassCircleActivity", "班圈");
		
		activity2ModuleNameMap.put("NewClassMsgListActivity", "新班圈消息列表");
		activity2ModuleNameMap.put("ClassMsgDetailActivity", "消息详情页");
		activity2ModuleNameMap.put("PersonalClassShareListActivity", "我发布的班圈消息列表");
		
		activity2ModuleNameMap.put("EduNewsActivity", "教育新闻页");
		activity2ModuleNameMap.put("NewsContentActivity", "消息webview页面");
		activity2ModuleNameMap.put("ChangeAccountActivity", "多帐号切换");
		activity2ModuleNameMap.put("ImagePagerActivity", "班圈查看大图");
		activity2ModuleNameMap.put("ViewImageActivity", "聊天查看大图");
		// A HashMap keeps one entry per key, so this repeated put replaces the earlier
		// ContentActivity value with an identical one and the map is unchanged.
		activity2ModuleNameMap.put("ContentActivity", "栏目内容详情页");
		
		// Service sign-up, order and package query, school selection, SMS settings and app or
		// package detail screens.
		activity2ModuleNameMap.put("OpenNewUserActivity", "开通和教育");
		activity2ModuleNameMap.put("SearchOrderActivity", "订购查询");
		activity2ModuleNameMap.put("GxtActivity", "高校通页面");
		activity2ModuleNameMap.put("QueryByMealActivity", "选择套餐");
		activity2ModuleNameMap.put("QueryBySchoolActivity", "查询选择学校");
		activity2ModuleNameMap.put("ServiceQueryActivity", "业务量查询");
		activity2ModuleNameMap.put("MsgSettingsActivity", "短信设置页面");
		activity2ModuleNameMap.put("BusinessActivity", "业务介绍页面");
		activity2ModuleNameMap.put("OpenUserFirstActivity", "开通第一步");
		activity2ModuleNameMap.put("OpenUserSecondActivity", "开通第二步");
		activity2ModuleNameMap.put("AppDetailActivity", "应用详情");
		activity2ModuleNameMap.put("MealInfoDetailActivity", "套餐详情页");
		
		// A four-step family-network flow. The labels give the step order, and the first step also
		// serves the invite path.
		activity2ModuleNameMap.put("InventOpenFirstActivity", "创建家庭网/邀请家庭网成员第一步");
		activity2ModuleNameMap.put("InventOpenSecondActivity", "创建家庭网第二步");
		activity2ModuleNameMap.put("InventOpenThirdActivity", "创建家庭网第三步");
		activity2ModuleNameMap.put("InventOpenForthActivity", "邀请家庭网成员最后一步");
		
		activity2ModuleNameMap.put("WebViewActivity", "webView页面");
		activity2ModuleNameMap.put("ActionWebViewActivity", "活动webView页面");
		
		activity2ModuleNameMap.put("VideoActivity", "播放网络视屏界面");
		
		// Parent view of the teacher-message feature, class list and guide page.
		activity2ModuleNameMap.put("TeaSaidForParentActivity", "老师说（家长）");
		activity2ModuleNameMap.put("ClazzListActivity", "班级列表");
		activity2ModuleNameMap.put("WelcomeActivity", "引导页");
		
		// Quiz and points screens: home, class and school rankings, the current question, answered
		// questions and the answer analysis.
		activity2ModuleNameMap.put("MyAccountIndexActivity", "答题得流量主页");
		activity2ModuleNameMap.put("ClassRankActivity", "班级积分排名");
		activity2ModuleNameMap.put("NowQuestionActivity", "当前题目");
		activity2ModuleNameMap.put("SchoolRankActivity", "学校积分排名");
		activity2ModuleNameMap.put("AnswerQuestionActivity", "已答题目");
		activity2ModuleNameMap.put("AnswerActivity", "答案解析页面");
		activity2ModuleNameMap.put("WebActivity", "校园家专用webView");
		activity2ModuleNameMap.put("HotThemeActivity", "热门话题");
		activity2ModuleNameMap.put("HappyStudyActivity", "学乐中国");
		
		activity2ModuleNameMap.put("SystemGroupListActivity", "教师班级群组列表");
		
		// MMS sending, list and detail screens.
		activity2ModuleNameMap.put("SendMmsActivity", "发彩信");
		activity2ModuleNameMap.put("MmsListViewActivity", "彩信列表");
		activity2ModuleNameMap.put("MmsDetailActivity", "彩信详情");
		
		activity2ModuleNameMap.put("LoginVerifyActivity", "体验登录页");
		
		//下面是文件选择相关的类
		activity2ModuleNameMap.put("BucketActivity", "相册列表");
		activity2ModuleNameMap.put("BucketImageActivity", "相册图片");
		activity2ModuleNameMap.put("FileExplorerActivity", "文件选择");
		
		return activity2ModuleNameMap;
	}
	
	/**
	 * Fragment names are kept in their own map. It has only three entries, for the circle, campus
	 * and study fragments.
	 */
	public static Map<String, String> getFragment2ModuleNameMap() {
		HashMap<String, String> fragment2ModuleNameMap = new HashMap<String, String>();
		
		fragment2ModuleNameMap.put("Fragment4Circle", "圈子");
		fragment2ModuleNameMap.put("Fragment4Etoh", "校园");
		fragment2ModuleNameMap.put("Fragment4Study", "学习");
		
		return fragment2ModuleNameMap;
	}
}
