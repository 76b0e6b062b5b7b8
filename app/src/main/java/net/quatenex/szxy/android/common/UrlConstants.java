/*
 * Holds, as string constants, the server addresses and request paths the client uses. A few are
 * full URLs with scheme and host. Most are slash-led paths ending in .htm, with no host. Some full
 * URLs are built by concatenation from ETOH_WEB_UEL or STCS_UNLOGINED_URL. Others end in an empty
 * token= or Token= parameter, so a value has to be appended. Every field is a compile-time
 * constant, so the compiler copies its value into each class that reads it, and changing one means
 * recompiling those readers too.
 */
package net.quatenex.szxy.android.common;

/**
 * Declared abstract, so the compiler rejects new UrlConstants(), yet it declares no abstract
 * methods; the class only carries public static final fields, read as UrlConstants.NAME or by bare
 * name inside a subclass.
 */
public abstract class UrlConstants {
	// 接口地址的公用地址
	public static final String ETOH_WEB_UEL = "http://portal.example";
	/**
	 * A complete address with no trailing slash; appending one of the slash-led paths below gives
	 * exactly one slash at the join, whereas a path without a leading slash would run straight
	 * into the last segment.
	 */
	public static final String GXT_UEL = "http://www.cmccgxt.com/society";
	// 开发环境地址
	public static final String DEVMODE_ETOH_WEB_UEL = "http://192.168.22.240/etoh2_sxcm/";
	/**
	 * Unlike DEVMODE_ETOH_WEB_UEL just above, this development address has no trailing slash; a
	 * slash-led path appended to the one above yields two slashes in a row at the join, while here
	 * it yields one.
	 */
	public static final String DEVMODE_CP_UEL = "http://cp.portal.example";
	// 下载二维码地址
	public static final String DOWNLOAD_URL = ETOH_WEB_UEL + "/shareH5.html";
	// 推荐好友下载二维码地址
	public static final String INVITE_DOWNLOAD_URL = ETOH_WEB_UEL
			+ "/ty/shareH5.html";
	// 流量活动的下载二维码地址
	public static final String FLOW_CLIENT_ACTIVITY_DOWNLOAD_URL = ETOH_WEB_UEL
			+ "/liuliang/shareH5.html";
	// 不登录可以访问的活动页面地址
	// 应心
	public static final String YINGXIN_UNLOGINED_URL = "http://edu.10086.cn/educloud/activity/kxj/index/023505";
	// 天翼闪拍
	public static final String STCS_UNLOGINED_URL = "http://www.umfun.com/sx_homepage_redirect";
	// 进入天翼闪拍需要加token的地址
	public static final String STCS_DEFAULT_URL = STCS_UNLOGINED_URL
			+ "?missionId=1189&token=";

	//成长助手链接
	public static final String GROW_HELPER_URL = "http://qk100.com/sxoauth.jsp?Type=2&Token=";
	//和家友
	public static final String HEJY_URL = "http://203.0.113.20:8882/educloudapi/xxtapi/jump/product";

	// 校外培训的地址接口
	public static final String TBYX_DEFAULT_URL_1 = "http://203.0.113.30/toWapPlay.action?id=2302";
	/**
	 * Same address as TBYX_DEFAULT_URL_1 except for the value of the id query parameter; neither
	 * ends in an empty parameter waiting for a value, unlike STCS_DEFAULT_URL.
	 */
	public static final String TBYX_DEFAULT_URL_2 = "http://203.0.113.30/toWapPlay.action?id=7154";

	/**
	 * Slash-led and without host, scheme or query, so it only names an endpoint once joined to a
	 * base address.
	 */
	public static final String PAY_CHECKSIGN = "/pay/checkSign.htm";

	/**
	 * Shares the /pay/ prefix with PAY_CHECKSIGN; the two differ only in the final segment.
	 */
	public static final String PAY_CREATEORDER = "/pay/createOrder.htm";

	// 邀请短信内容
	public static final String SX_GETSMSCONTENT = "/api/getClientInvite.htm";

	// 描述:向文件服务器上传文件(手机客户使用)
	public static final String USER_UPLOADFILE = "/user/uploadFile.htm";

	// 描述:向文件服务器上传图片并获得文件服务器中文件位置
	public static final String USER_UPLOADIMAGE = "/user/upLoadImage.htm";

	// 描述:向文件服务器上传头像文件，并获取在文件服务器的文件路径（手机客户端使用）
	public static final String USER_UPLOADHEADICON = "/user/uploadHeadIcon.htm";

	/**
	 * 通知服务端增加安卓用户数
	 */
	public static final String URL_NOTIFY_REMOTE_TO_ADD_USER_NUM = "/android/addAndroidUserNum.htm?key=KEY_PLACEHOLDER";

	/**++++++++++++童版闪拍2.0接口+++++++++++++*/
	public static final String API_COPYPIC = "/api/copyPic.htm";
	/**++++++++++++童版闪拍2.0接口+++++++++++++*/
	
	/*****count接口********/
	public static final String INVENTLOGIN_ADDINVENTREATION = "/inventLogin/addInventReation.htm";
	/**
	 * A full page address ending in a fixed document name with no open query parameter, so it is
	 * complete as it stands.
	 */
	public static final String FJYD_DEFAULT_URL = "http://203.0.113.10/ywb/ProseAppreciation/2824.jhtml";
	/**
	 * Ends in an empty token= parameter, so a caller must append the token value; used unchanged,
	 * the server receives an empty token, as it would with STCS_DEFAULT_URL or GROW_HELPER_URL.
	 */
	public static final String HONGBAO_MAIN_URL = "http://www.umfun.com/xxt_sx_login?callback=3&token=";
	/**
	 * Same host as HONGBAO_MAIN_URL, but this string carries no query string at all, so nothing in
	 * it waits for an appended value.
	 */
	public static final String HONGBAO_INTERFACE_URL ="http://www.umfun.com/interface/activity/7/add_chance";
	
	/*****天翼廊道home接口********/
	public static final String URL_GET_SYSTEM_COMFIG = "/system/getSystemConfig.htm";
	//应心广告页
	public static final String URL_GET_HJY_WELCOME = "http://edu.10086.cn:9002/educloudapi/xxtapi/jump/eduproduct";
	/**
	 * Same path as URL_GET_HJY_WELCOME, but on the host and port that HEJY_URL also uses; choosing
	 * between the two constants changes only where the request goes, not which path is asked for.
	 */
	public static final String URL_GET_HJY_WELCOME_TEST = "http://203.0.113.20:8882/educloudapi/xxtapi/jump/eduproduct";
	
	/**
	 * Carries no host, unlike the absolute HEJY and HJY addresses above, so it depends on a base
	 * address being put in front of it.
	 */
	public static final String ULR_GET_HJY_URL_ON_MP="/api/getHejyUrl.htm";
	/*****质量监测manage接口********/
	public static final String API_GETMODULEMININGNUM = "/api/getModuleMiningNum.htm";
	// 上传模块使用统计
	public static final String API_UPLOADHMODULEMINING = "/api/uploadModuleMining.htm";
	
	
	//新接口_资讯-------------------
		//请求全部专栏
		public static final String URL_GET_COLUMN_LIST = "/column/getColumnList.htm";
		//请求专栏分类
		public static final String URL_GET_COLUMN_LIST_BY_TYPE = "/column/getColumnListByType.htm";
		//定制版请求专栏分类
		public static final String SX_DINGZHI_URL_GET_COLUMN_LIST_BY_TYPE = "http://apps.portal.example/column/getColumnListByType.htm";
		//请求各专栏最新文章时间列表
		public static final String COLUMN_GETCOLUMNTIME = "/column/getColumnsPublishTime.htm";
		//请求专栏分类根据地区id
		public static final String URL_GET_COLUMN_LIST_BY_TYPE_AND_REGION_ID = "/column/getColumnListByTypeAndRegionId.htm";
		//请求专栏
		public static final String COLUMN_GETCOLUMNS = "/column/getColumns.htm";
		//根据专栏类型获取展示图片
		public static final String COLUMN_GET_SHOW_PIC_BY_COLUMN_TYPE = "/column/getShowPicByColumnType.htm";
		
	
	//应用市场V2
	public static final String URL_GET_COLUMN_DETAILV3 = "/column/getColumnDetailV3.htm";
	//新接口_资讯-------------------
	public static final String URL_GET_COLUMN_DETAIL = "/column/getColumnDetail.htm";
	/**
	 * Third column-detail path beside URL_GET_COLUMN_DETAIL and URL_GET_COLUMN_DETAILV3; all three
	 * share /column/ and differ only in the final segment, so each reaches a separate server
	 * handler.
	 */
	public static final String URL_GET_COLUMN_DETAIL_BY_ID = "/column/getColumnDetailById.htm";
	
	/*************twoDimractive 接口 start************/
	//签到活动简单介绍
	public static final String SX_QINGMINGACTION = "/holidayactivity/activityIntroduce.htm";  
	/**
	 * Shares the /holidayactivity/ prefix with SX_QINGMINGACTION; the path string, not the SX_
	 * name, decides the prefix, as SX_GETSMSCONTENT under /api/ also shows.
	 */
	public static final String SX_SAVEPIC = "/holidayactivity/savePic.htm";
	
	/*************twoDimractive 接口 end************/
	
	//05.刷卡记录 - 获取我的孩子当前时间段的刷卡记录
	public static final String UNICARD_GETPARSTUCURRENTUNICARDSWIPEDETAIL = "/unicard/getParStuCurrentUnicardSwipeDetail.htm";
	
	//扫码开通新用户
	public static final String OPEN_NEWUSER_BY_QRCODE = "/openNewUserByQRCode.htm";
	/**
	 * 小掌柜接口
	 */
	public static final String SX_ADDAPPOINTMENT = "/sx/addAppointment.htm";
	/**
	 * In the run from SX_ADDAPPOINTMENT through SX_GETANSWERSCOREBYPHONE, every path sits under
	 * /sx/ except SX_GETUSERMODULEID and SX_MODIFYUSERMODULEID, which point under /userModule/.
	 */
	public static final String SX_ADDEXPERICEAPPOINTMENT = "/sx/addExpericeAppointment.htm";
	public static final String SX_GETCALLEDMINUTES = "/sx/getCalledMinutes.htm";
	public static final String SX_GETFEESERVICE = "/sx/getFeeService.htm";
	public static final String SX_GETLATESTMSGS = "/sx/getLatestMsgs.htm";
	public static final String SX_GETSXFEESERVICELIST = "/sx/getSxFeeServiceList.htm";
	/**
	 * The server path segment reads getBusinessPaln; the string, not the constant name, is what
	 * has to match the server, so keep it exactly as written.
	 */
	public static final String SX_GETBUSINISSPALN = "/sx/getBusinessPaln.htm";
	public static final String SX_SXCLICKDIAL = "/sx/sxClickDial.htm";
	/**
	 * One of three separate school lookups, with SX_GETSCHOOLBYREGIONIDBYSCHOOLNAME and
	 * SX_QUERYSCHOOLBYREGION; each is its own endpoint, not a parameter variant of one path.
	 */
	public static final String SX_QUEYSCHOOLBYSECTION = "/sx/querySchoolBySection.htm"; //输入地区名称查询
	public static final String SX_GETPROVINCEREGIONS = "/sx/getProvinceRegions.htm";
	public static final String SX_GETSCHOOLBYREGIONIDBYSCHOOLNAME = "/sx/getSchoolByRegionIdBySchoolName.htm"; //根据地区id和学校名称查询
	public static final String SX_QUERYSCHOOLBYREGION = "/sx/querySchoolByRegion.htm";//地区拼音首字母查询
	public static final String SX_GETGRADESBYSCHOOLID = "/sx/getGradesBySchoolId.htm";//根据学校id查年级
	public static final String SX_GETCLAZZBYSCHOOLID = "/sx/getClazzBySchoolId.htm";//根据学校id查班级
	public static final String SX_GETCLAZZBYGRADEID = "/sx/getClazzByGradeId.htm";//根据年级id查班级
	/**
	 * Shares its final segment with API_SENDVERIFYCODE_BY_PHONE, but that one lives under /api/,
	 * so the two strings reach different endpoints.
	 */
	public static final String SX_SENDVERIFYCODEBYPHONE = "/sx/sendVerifyCodeByPhone.htm";//注册时发短信
	public static final String SX_CHECKVERIFYCODEBYPHONE = "/sx/checkVerifyCodeByPhone.htm"; //注册时校验验证码
	public static final String SX_VERIFYCODEBYVERIFYCODE = "/sx/verifyCodeByVerifyCode.htm"; //学生建档校验验证码
	public static final String SX_SENDFAMILYGROUPCODE = "/sx/sendFamilyGroupCode.htm";
	/**
	 * SX_OPENGROUP and SX_OPENGROUPMEMBER differ only by the Member suffix, so using one in place
	 * of the other still produces a well-formed path.
	 */
	public static final String SX_OPENGROUP = "/sx/openGroup.htm";
	public static final String SX_OPENGROUPMEMBER = "/sx/openGroupMember.htm";
	public static final String SX_UNSUBSCRIBEGROUPMEMBER = "/sx/unsubscribeGroupMember.htm"; //退订
	public static final String SX_GETTYPEFORREJECT = "/sx/getTypeForReject.htm";
	/**
	 * Carries the SX_ prefix but points under /userModule/ rather than /sx/, and
	 * SX_MODIFYUSERMODULEID below does the same; joining it to a base that expects /sx/ paths
	 * would not reach the same service area.
	 */
	public static final String SX_GETUSERMODULEID = "/userModule/getUserModuleIdListByUserId.htm";
	public static final String SX_MODIFYUSERMODULEID = "/userModule/modifyModuleId.htm";
	public static final String SX_REJECTUSER = "/sx/rejectUser.htm";
	/**
	 * SX_GETCURRENTQUESTIONLIST, SX_GETANSWEREDQUESTIONS and SX_GETANSWERSCOREBYPHONE are three
	 * separate /sx/ endpoints spread through this run rather than grouped together.
	 */
	public static final String SX_GETCURRENTQUESTIONLIST = "/sx/getCurrentQuestionList.htm";//获取当前考试答题
	public static final String SX_ORDERSCOREINCLAZZ = "/sx/orderScoreInClazz.htm"; //班级成绩排名
	public static final String SX_ORDERSCOREINSCHOOL = "/sx/orderScoreInSchool.htm"; //学校成绩排名
	public static final String SX_GETACTIONRULES = "/sx/getActionRules.htm"; //活动规则
	public static final String SX_GETBOSSPRODUCT = "/sx/getBossProduct.htm";//获取老板机尾号，生成唯一识别码
	public static final String SX_GETHEJYEXTEND = "/sx/getHejyExtend.htm"; //获得外链地址
	/**
	 * The detail and list paths differ only by the Info suffix, getSafeMMSInfo versus getSafeMMS,
	 * so swapping SX_SAFEMMSDETAIL and SX_SAFEMMSLIST still yields a well-formed path to the other
	 * handler.
	 */
	public static final String SX_SAFEMMSDETAIL = "/sx/getSafeMMSInfo.htm";
	public static final String SX_SAFEMMSLIST = "/sx/getSafeMMS.htm";
	public static final String SX_GETANSWEREDQUESTIONS = "/sx/getAnsweredQuestions.htm";//点击题目返回回馈列表
	public static final String SX_GETANSWERSCOREBYPHONE = "/sx/getAnswerScoreByPhone.htm";//获得成绩总分
	
	//统计启动
	public static final String IMEI_SAVEIMEIEXTRACT = "/imei/saveImeiExtract.htm";
	// 注册体验用户
	public static final String USER_REGISTEREXPERIENCEUSER = "/user/registerExperienceUser.htm";
	// 查询同一账号下的用户名
	public static final String URL_QUERY_SAME_ACCOUNT_USERNAME_BY_ACCOUNTID = "/user/querySameAccountsByAccountId.htm";
	// 根据账号id批量查询账号
	public static final String API_QUERYACCOUNTSBYACCOUNTIDS = "/api/queryAccountsByAccountIds.htm";
	
	/**
	 * Sits under /msgpush/, a prefix no other constant in the class uses.
	 */
	public static final String MSGPUSH_GETJXWOMSGCOUNT = "/msgpush/getJxwoMsgCount.htm";
	
	/**
	 * Despite the SCORE_ name, this path is under /message/, as is
	 * SCORE_GETEXAMNAMECLASSSUBJECTLIST, while SCORE_GETPARSTUALLEXAMSCORE and SCORE_CHECKMORE use
	 * /examScore/.
	 */
	public static final String SCORE_SENDSCORE = "/message/sendScore.htm"; //发布成绩
	/**
	 * Under /examScore/, the same prefix as SCORE_CHECKMORE below.
	 */
	public static final String SCORE_GETPARSTUALLEXAMSCORE= "/examScore/getParStuAllExamScore.htm";
	
	// 查看更多成绩
	public static final String SCORE_CHECKMORE = "/examScore/checkMore.htm";
	/**
	 * The path ends in getExamNameClassSubjectList2 while the constant name has no 2;
	 * CLASSNOTICE_GETCLASSLIST, DAILYPERFORMANCE_GETRECEIVERLIST and
	 * HOMEWORK_GETSUBJECTANDCLASSLIST likewise point at paths ending in 2, so the string is what
	 * to check to see which handler is hit.
	 */
	public static final String SCORE_GETEXAMNAMECLASSSUBJECTLIST = "/message/getExamNameClassSubjectList2.htm";
	
	
	/**
	 * 校验用户信息
	 */
	public static final String API_VALIDATEUSERINFO = "/api/validateUserInfo.htm";
	// 创建票据
	public static final String API_CREATETICKET = "/api/createTicket.htm";
	/**
	 * The path segment is modifyRelation and is spelled differently from the constant name, so
	 * match it to the server by the string.
	 */
	public static final String API_MODIFYREALATION = "/api/modifyRelation.htm";

	/**
	 * 登录
	 */
	public static final String API_LOGINV5 = "/api/loginV5.htm";
	// 验证码登录
	public static final String API_LOGINBYVERIFYCODE = "/api/loginByVerifyCode.htm";
	// 发送手机验证码
	public static final String API_SENDPHONEVERIFYCODE = "/api/sendPhoneVerifyCode.htm";
	/**
	 * Same final segment as SX_SENDVERIFYCODEBYPHONE but under /api/, and a different path from
	 * API_SENDPHONEVERIFYCODE just above; which of the three a caller picks decides the endpoint.
	 */
	public static final String API_SENDVERIFYCODE_BY_PHONE = "/api/sendVerifyCodeByPhone.htm";
	// 更新登录日志
	public static final String API_UPDATELOGINLOG = "/api/updateLoginLog.htm";
	// 查询用户信息
	public static final String API_QUERYUSERINFO = "/api/queryUserInfo.htm";
	// 初始化系统群组
	public static final String API_INITSYSTEMGROUP = "/api/initSystemGroup.htm";
	// 上传班级相册文件
	public static final String API_UPLOAD_ANDROID_FILE = "/api/uploadAndroidClassAlbum.htm";
	// 忘记密码
	public static final String ANDROID_FORGETPASSWORD = "/android/forgetPassword.htm";
	// 通过手机验证找回密码
	public static final String ANDROID_GETPASSWORD_BY_VERIFYPHONE = "/android/getPasswordByVerifyPhone.htm";
	// 联系老师列表
	public static final String ANDROID_CONTACTTEACHERLISTV2 = "/android/contactTeacherListV2.htm";

	/**
	 * 短信
	 */
	public static final String SMS_SENDSMSBYACCOUNTID = "/sms/sendSmsByAccountId.htm";
	/**
	 * Sibling of SMS_SENDSMSBYACCOUNTID under /sms/; the two differ only in the final segment,
	 * ByPhone versus ByAccountId.
	 */
	public static final String URL_SEND_SMS_BY_PHONE = "/sms/sendSmsByPhone.htm";
	
	/*** cp接口 ****/
	/*** mms ****/
	public static final String CP_CPMMSLIST = "/cp/cpMmsList.htm";
	/**
	 * Pairs with CP_CPMMSLIST as list and detail paths under /cp/; CP_MMSPAPERLIST and
	 * CP_MMSPAPERDETAIL below follow the same pairing.
	 */
	public static final String CP_CPMMSDETAIL = "/cp/cpMmsDetail.htm";

	/*** paper ****/
	public static final String CP_MMSPAPERLIST = "/cp/mmsPaperList.htm";
	/**
	 * Detail half of the paper pair; like every /cp/ path here, it carries no host or query.
	 */
	public static final String CP_MMSPAPERDETAIL = "/cp/mmsPaperDetail.htm";

	// 退订原因
	public static final String CP_GETPAPERREJECTTYPE = "/cp/getPaperRejectType.htm";

	// 退订用户
	public static final String CP_OPERATEREJECTUSER = "/cp/operateRejectUser.htm";

	/**
	 * 彩信
	 */
	public static final String MMS_GETLASTRECEIVEMMS = "/mms/getLastReceiveMms.htm";
	/**
	 * Forms a pair with MMS_GETLASTRECEIVEMMS; both sit under /mms/ and differ only in Send versus
	 * Receive.
	 */
	public static final String MMS_GETLASTSENDMMS = "/mms/getLastSendMms.htm";
	public static final String MMS_GETMMSINFO = "/mms/getMmsInfo.htm";
	/**
	 * The path segments here and in the next two constants read getRecievedClentMms,
	 * getSendClentMms and sendClentMms; they are spelled differently from the constant names and
	 * must be kept character for character to reach the server handler.
	 */
	public static final String MMS_GETRECEIVEDCLIENTMMS = "/mms/getRecievedClentMms.htm";
	public static final String MMS_GETSENDCLIENTMMS = "/mms/getSendClentMms.htm";
	public static final String MMS_SENDCLIENTMMS = "/mms/sendClentMms.htm";
	
	
	
	/***********************************************************************************************/
	/*********************************************** 新校信通 ***************************************/
	/***********************************************************************************************/

	/**
	 * 通讯录
	 */
	public static final String ADDRESS_GETALLPARENTANDCOLLEAGUE = "/address/getAllParentAndColleague.htm";
	/**
	 * All address-book paths share the /address/ prefix, and each constant names a separate
	 * endpoint rather than one path with parameters.
	 */
	public static final String ADDRESS_GETALLPARENTBYACCOUNTID = "/address/getAllParentByAccountId.htm";
	public static final String ADDRESS_GETALLSTUDENTBYACCOUNTID = "/address/getAllStudentByAccountId.htm";
	public static final String ADDRESS_GETALLTEACHERBYPARENT = "/address/getAllTeacherByParent.htm";
	public static final String ADDRESS_GETCLASSMATEPARENTANDTEACHER = "/address/getClassmateParentAndTeacher.htm";
	/**
	 * Last of the /address/ paths; none of them carries a query string.
	 */
	public static final String ADDRESS_GETCOURSETEACHER = "/address/getCourseTeacher.htm";

	/**
	 * 消息
	 */
	// 获取班级列表规则：有消息权限取所有班级，没有消息权限取本班
	public static final String CLASSNOTICE_GETCLASSLIST = "/message/getClassList2.htm";
	// 获取年级列表规则：有消息权限取所有班级，没有消息权限取本班
	public static final String CLASSNOTICE_GETGRADELIST = "/message/getGradeList.htm";
	// 获取年级班级列表
	public static final String CLASSNOTICE_GETGRADECLASSLIST = "/message/getGradeClassList.htm";
	// 获取个人模板
	public static final String CLASSNOTICE_GETPERSONALTEMPLATELIST = "/message/getPersonalNoticeTemplateList.htm";
	// 发送班级通知
	public static final String CLASSNOTICE_SENDCLASSNOTICE = "/message/sendClassNotice.htm";
	// 获取同事列表
	public static final String COLLEAGUEMESSAGE_GETCOLLEAGUELIST = "/message/getColleagueList.htm";
	// 发送同事消息
	public static final String COLLEAGUEMESSAGE_SENDCOLLEAGUEMESSAGE = "/message/sendColleagueMessage.htm";
	// 回复同事消息
	public static final String COLLEAGUEMESSAGE_REPLYCOLLEAGUEMESSAGE = "/message/replyColleagueMessage.htm";
	// 获取任课教师列表
	public static final String DAILYPERFORMANCE_GETRCOURSETEACHERLIST = "/message/getCourseTeacherList.htm";
	// 获取日常表现接收列表
	public static final String DAILYPERFORMANCE_GETRECEIVERLIST = "/message/getReceiverList2.htm";
	// 获取个人模板
	public static final String DAILYPERFORMANCE_GETPERSONALTEMPLATELIST = "/message/getPersonalDailyPerfomanceTemplatesList.htm";
	// 发送日常表现
	public static final String DAILYPERFORMANCE_SENDDAILYPERFORMANCE = "/message/sendDailyPerformance.htm";
	// 回复日常表现
	public static final String DAILYPERFORMANCE_REPLYDAILYPERFORMANCE = "/message/replyDailyPerformance.htm";
	// 获取班级列表
	public static final String HOMEWORK_GETSUBJECTANDCLASSLIST = "/message/getSubjectClassList2.htm";
	// 获取个人模板
	public static final String HOMEWORK_GETPERSONALTEMPLATELIST = "/message/getPersonalHomeworkTemplatesList.htm";
	// 发布作业
	public static final String HOMEWORK_SENDHOMEWORK = "/message/sendHomework.htm";
	// 发送语音作业
	public static final String MESSAGE_SENDVOICEHOMEWORK = "/message/sendVoiceHomework.htm";
	/**
	 * A third distinct homework-sending path under /message/, beside MESSAGE_SENDVOICEHOMEWORK and
	 * HOMEWORK_SENDHOMEWORK.
	 */
	public static final String MESSAGE_SENDMULTIHOMEWORK = "/message/sendMultiHomework.htm";
	/**
	 * Unlike the token-ending URLs such as STCS_DEFAULT_URL, this path has no empty parameter at
	 * its end, so the string holds no id value.
	 */
	public static final String MESSAGE_GETHOMEWORKBYID = "/message/getHomeworkById.htm";
	// 获取最新消息(首页消息)
	public static final String MESSAGE_GETLATESTMSG = "/message/getLatestMsg.htm";
	// 获取最近一周的消息
	public static final String URL_GET_RECENT_WEEK_MESSAGE = "/message/getRecentWeekMessage.htm";
	// 获取最近一周的作业
	public static final String URL_GET_RECENT_HOMEWORK = "/message/getRecentWeekHomeWork.htm";

	// 获取群发祝福消息列表
	public static final String EXTEND_GETMPGROUPMSGLIST = "/extend/getMpGroupBlessMsgList.htm";

	/**
	 * 公告
	 */
	// 获取公告
	public static final String EXTEND_GETNCLIENTACTIVITYLIST = "/extend/getClientActivityList.htm";
	// 获取最新公告
	public static final String EXTEND_GETNEWESTCLIENTACTIVITY = "/extend/getNewestClientActivity.htm";
	// 公告详情
	public static final String EXTEND_GETMSGANDBONUSDETAIL = "/extend/getMsgAndBonusDetail.htm";

	/**
	 * 班级
	 */
	// 获取我的班级
	public static final String GET_CLASSES_BY_TEACHERID = "/clazz/getClassesByTeacherID.htm";

	// 获取个人的班级信息和权限信息
	public static final String CLAZZ_GETCLASSTEACHERCLASSES = "/clazz/getClassteacherClasses.htm";

	// 判断是否为班主任
	public static final String CLAZZ_JUDGECLASSTEACHER = "/clazz/judgeClassteacher.htm";
	// 获取指定日期的班级课表
	public static final String CLAZZ_GETAPPOINTDAYSCHEDULERECORD = "/clazz/getAppointDayScheduleRecord.htm";

	// 获取当前日期的班级课表
	public static final String CLAZZ_GETCURRENTDAYSCHEDULERECORD = "/clazz/getCurrentDayScheduleRecord.htm";

	// 删除班级相册
	public static final String DELETE_CLASSPHOTO = "/extend/deleteClassPhoto.htm";
	// 添加班级相册
	public static final String ADD_CLASSPHOTO = "/extend/addClassPhoto.htm";
	// 获取班级相册
	public static final String GET_CLASSPHOTO = "/extend/getClassPhotoDetail.htm";

	// 获取指定日期的班级课表考勤统计
	public static final String CLAZZ_GETCLASSEVERYSCHEDULESTATISTICS = "/clazz/getClassEveryScheduleStatistics.htm";

	/**
	 * 班级圈
	 */
	// 发送信息
	public static final String CLASSCIRCLE_SHARE = "/classCircle/share.htm";
	// 点赞
	public static final String CLASSCIRCLE_PRAISE = "/classCircle/praise.htm";
	// 最新消息条数
	public static final String CLASSCIRCLE_GETALLORUNREADMESSAGE = "/classCircle/getAllOrUnReadMessage.htm";
	// 个人班级圈
	public static final String CLASSCIRCLE_GETPERSONALCLASSSHARE = "/classCircle/getPersonalClassShare.htm";
	// 获取班级圈列表
	public static final String CLASSCIRCLE_GETUSERINCLASS = "/classCircle/getUserInClass.htm";
	// 获取分享内容
	public static final String CLASSCIRCLE_GETSHARECONTENTBYUSERID = "/classCircle/getShareContentByUserId.htm";
	// 清除消息条数
	public static final String CLASSCIRCLE_CLEARALLNEWNUMS = "/classCircle/clearAllNewNums.htm";
	// 删除某条班主任个人班级圈显示
	public static final String CLASSCIRCLE_DELETE_PERSON_CLASSSHARE = "/classCircle/deletePersonalClassShare.htm";
	// 获取班级列表
	public static final String CLASSCIRCLE_GETCLASSLISTBYUSERID = "/classCircle/getClassListByUserId.htm";
	// 根据点赞用户id和教师id列表返回influUserIdsMap 影响力map和praiseTimesMap 点赞
	public static final String CLASSCIRCLE_GETPRAISETIMESBYUSERIDS = "/classCircle/getPraiseTimesByUserIds.htm";

	/**
	 * 课表
	 */
	// 获取教师个人此时的课表信息
	public static final String URL_GET_TEA_CURRENT_WEEK_COURSE_SCHEDULE = "/courseSchedule/getTeaCurrentWeekCourseSchedule.htm";
	// 获取家长学生当天的课程
	public static final String COURSESCHEDULE_GETPARSTUCURRENTDAYCOURSESCHEDULE = "/courseSchedule/getParStuCurrentDayCourseSchedule.htm";
	// 获取家长此时某周的课表信息
	public static final String URL_GET_PARSTU_CURRENT_WEEK_COURSE_SCHEDULE = "/courseSchedule/getParStuCurrentWeekCourseSchedule.htm";
	/**
	 * 首页
	 */
	// 获取学生周对应时间段的学期周
	public static final String SCHEDULE_GETPARSTUCURRENTSCHEDULE = "/schedule/getParStuCurrentSchedule.htm";
	// 获取学生当月课表
	public static final String SCHEDULE_GETPARSTUCURRENTMONTHSCHEDULE = "/schedule/getParStuCurrentMonthSchedule.htm";
	// 获取当前日期的学生课表(包括学生某天的请假和缺课记录)
	public static final String SCHEDULE_GETPARSTUCURRENTDAYSCHEDULERECORD = "/schedule/getParStuCurrentDayScheduleRecord.htm";

	/** ************************* 应用市场v2******************************** */
	public static final String URL_GET_COLUMN_LISTV3 = "/column/getColumnListV3.htm";// 应用市场v2列表


	/**
	 * 登录认证增加功能加密地址
	 */
	public static final String URL_GET_USER_PASSWORD = "/user/getPasswordByAccountId.htm"; //根据用户ID获取该用户的加密密码
	// 根据用户ID获取账号信息
	public static final String URL_GET_USER_BY_USERID = "/user/getAccountByUserId.htm";
	
	//--------学生接口---------
	/**
	 * 作业信息接口----首页底下的即时通信列表
	 */
	public static final String URL_GET_MESSAGE_FOR_DAY = "/message/getMessageForDay.htm";  //获取指定日期的消息，包含作业和成绩



    /************************家长接口******************/
	//用户接口----获取某个用户信息（若有子女，包括子女信息；若有班级，包括班级信息）
	public static final String URL_GET_PAR_STU_INFO = "/user/getParStuClassTeaInfo.htm";


    //------------教师端接口-------------------
	public static final String URL_GET_HOMEWORK_FOR_DAY = "/message/getHomeWorkForDay.htm";  //获取指定日期的作业
	//获取某个教师所属的小组及科目
	public  static final String URL_GET_GROUP_AND_COURSE_INFO ="/user/getTeaGroupAndCourseInfo.htm";
}
