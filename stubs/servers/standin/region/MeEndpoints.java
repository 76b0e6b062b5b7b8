/*
 * Stand-in for the region server: me-tab and school-life endpoints (profile, feedback, timetable, attendance, points, quiz, leave, visitor QR).
 * Formats follow the app's own parsers; answers are computed from the seed and from what the app sent.
 * Parsers: util.UserApi (profile), contacts.ModifyRelationTask, task.AddAdviceTask, contacts.*WeekScheduleTask,
 * contacts.SubjectListTask, contacts.ModifyCourseScheduleTask, b.message.TeacherClassListTask,
 * b.kaoqin.* (card swipes, a class's day), task.score.*, quiz.request.*, request.misc.ChargeIdNameTask / SubmitRuleTask /
 * SchoolQrCodeTask.
 */
package standin.region;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import standin.region.RegionServer.Reply;
import standin.region.Seed.Account;
import standin.region.Seed.ClassInfo;
import standin.region.Seed.Subject;

/**
 * Serves the me-tab and school-life paths that the constructor registers on the RegionServer, and
 * keeps what the app sends in memory, mostly in concurrent maps and synchronized lists that the
 * handlers fill and the public test methods copy out. Most handlers first resolve the caller
 * through signed(), which needs a seeded account and a passing signature check, and refuse the
 * request otherwise. Each seeded class gets a starting timetable keyed by dayOfWeek * 100 +
 * section. Card swipes and quiz answers come in only through swipe() and quizSms(), not through
 * routes, and then feed the attendance statistics, quiz scores and rankings.
 */
public final class MeEndpoints {

	/** Points a kind of action earns (the app's IntegralActivityEnum codes). */
	static final Map<Integer, Integer> POINTS = new LinkedHashMap<Integer, Integer>();
	static final Map<Integer, String> POINT_REASONS = new LinkedHashMap<Integer, String>();
	static {
		POINTS.put(1, 2);
		POINT_REASONS.put(1, "使用应用");
		POINTS.put(2, 1);
		POINT_REASONS.put(2, "班级相册点赞");
	}

	/**
	 * The day's quiz of the school's section: content, options A-D, the right letter, the explanation. Answers come
	 * by SMS ("x" + section + three letters) through the operator's gateway, which hands them to the server.
	 */
	static final String[][] QUIZ = {
			{ "“春眠不觉晓”的下一句是？", "处处闻啼鸟", "夜来风雨声", "花落知多少", "举头望明月", "A", "出自孟浩然《春晓》：春眠不觉晓，处处闻啼鸟。" },
			{ "7 × 8 = ？", "54", "56", "58", "64", "B", "七八五十六。" },
			{ "一年有几个季节？", "两个", "三个", "四个", "五个", "C", "一年分春、夏、秋、冬四个季节。" } };
	/** Points a right answer earns. */
	static final int QUIZ_POINTS = 10;

	/** The school's attendance periods of a day: id, name, io type (the app's IoTypeEnum: 2 in, 1 out), until hour. */
	static final String[][] PERIODS = { { "sch01", "07:30-08:00 上午入校", "2", "12" },
			{ "sch02", "16:30-17:30 下午离校", "1", "24" } };

	/** A recorded point gain. */
	public static final class PointGain {
		public final String accountId;
		public final int type;
		public final int score;
		public final Date time;

		PointGain(String accountId, int type, int score, Date time) {
			this.accountId = accountId;
			this.type = type;
			this.score = score;
			this.time = time;
		}
	}

	/** A card swipe at the school gate (written by the card reader, which is not the app). */
	public static final class Swipe {
		public final String childId;
		public final Date time;
		/** the app's IoTypeEnum: 2 in, 1 out, 3 either */
		public final int ioType;

		Swipe(String childId, Date time, int ioType) {
			this.childId = childId;
			this.time = time;
			this.ioType = ioType;
		}
	}

	/** A leave request the app submitted. */
	public static final class Leave {
		public final String studentId;
		public final String operationId;
		public final String startTime;
		public final String endTime;
		public final String reason;

		Leave(String studentId, String operationId, String startTime, String endTime, String reason) {
			this.studentId = studentId;
			this.operationId = operationId;
			this.startTime = startTime;
			this.endTime = endTime;
			this.reason = reason;
		}
	}

	private final RegionServer server;
	private final Map<String, String> emails = new ConcurrentHashMap<String, String>();
	private final Map<String, byte[]> headIcons = new ConcurrentHashMap<String, byte[]>();
	private final Map<String, Integer> sexes = new ConcurrentHashMap<String, Integer>();
	private final List<String[]> advice = Collections.synchronizedList(new ArrayList<String[]>());
	/** classId -> (dayOfWeek * 100 + section) -> subjectId */
	private final Map<String, Map<Integer, String>> timetables = new ConcurrentHashMap<String, Map<Integer, String>>();
	private final List<PointGain> points = Collections.synchronizedList(new ArrayList<PointGain>());
	private final List<Swipe> swipes = Collections.synchronizedList(new ArrayList<Swipe>());
	private final List<Leave> leaves = Collections.synchronizedList(new ArrayList<Leave>());
	/** phone -> day (yyyy-MM-dd) -> the three letters the SMS answered */
	private final Map<String, Map<String, String>> quizAnswers = new ConcurrentHashMap<String, Map<String, String>>();

	MeEndpoints(RegionServer server) {
		this.server = server;
		for (ClassInfo c : server.seed().classes) {
			timetables.put(c.id, startingTimetable());
		}
		server.route("/android/profileV2.htm", r -> profile(r));
		server.route("/android/modifyProfileV3.htm", r -> modifyProfile(r));
		server.route("/user/uploadHeadIcon.htm", r -> uploadHeadIcon(r));
		server.route("/api/modifyRelation.htm", r -> modifyRelation(r));
		server.route("/system/addAdvice.htm", r -> addAdvice(r));
		server.route("/clazz/getClassteacherClasses.htm", r -> teacherClasses(r));
		server.route("/courseSchedule/getTeaCurrentWeekCourseSchedule.htm", r -> teacherWeek(r));
		server.route("/courseSchedule/getClassCurrentWeekCourseSchedule.htm", r -> classWeek(r));
		server.route("/courseSchedule/getParStuCurrentWeekCourseSchedule.htm", r -> parentWeek(r));
		server.route("/courseSchedule/getCourseInfo.htm", r -> classSubjects(r));
		server.route("/courseSchedule/modifyCourseSchedule.htm", r -> modifySchedule(r));
		server.route("/schedule/getParStuCurrentMonthSchedule.htm", r -> parentMonthSwipes(r));
		server.route("/clazz/getAppointDayScheduleRecord.htm", r -> dayPeriods(r));
		server.route("/clazz/getClassEveryScheduleStatistics.htm", r -> classDayStatistics(r));
		server.route("/sx/getCurrentQuestionList.htm", r -> currentQuestions(r));
		server.route("/sx/getAnsweredQuestions.htm", r -> answeredQuestions(r));
		server.route("/sx/getAnswerScoreByPhone.htm", r -> phoneScore(r));
		server.route("/sx/orderScoreInClazz.htm", r -> classRank(r));
		server.route("/sx/orderScoreInSchool.htm", r -> schoolRank(r));
		server.route("/user/addUserIntegral.htm", r -> addPoints(r));
		server.route("/user/getUserIntegral.htm", r -> monthPoints(r));
		server.route("/extend/getChargeIdName.htm", r -> chargeStudent(r));
		server.route("/xxt/api/submitRuleInfo.htm", r -> submitLeave(r));
		server.route("/xxt/app/myRecord.htm", r -> leaveHistoryPage(r));
		server.route("/schoolInfo/getSchoolQrCodeById.htm", r -> schoolQr(r));
		server.routePrefix("/schoolInfo/qrcode/", r -> qrPicture(r));
		server.route("/html/privacy.html", r -> {
			return Reply.text("<html><body><h1>隐私权政策</h1><p>" + MeEndpoints.this.server.seed().school.name
					+ "所在区域的服务只在提供服务所需的范围内使用您的信息。</p></body></html>", "text/html;charset=utf-8");
		});
		server.route("/zhongkao/exam_3G/index.jsp", r -> {
			return Reply.text("<html><body><h1>中考季</h1><p>地区 " + r.param("areacode") + " 的中考资讯</p></body></html>",
					"text/html;charset=utf-8");
		});
		server.route("/app/visitorSign.htm", r -> visitorPage(r));
	}

	// ---- for tests ----

	/** Feedback texts sent, oldest first: {accountId, content}. */
	public List<String[]> advice() {
		synchronized (advice) {
			return new ArrayList<String[]>(advice);
		}
	}

	/** The e-mail the stand-in keeps for an account, or null. */
	public String email(String accountId) {
		return emails.get(accountId);
	}

	/** The picture last uploaded as the account's head icon, or null. */
	public byte[] headIcon(String accountId) {
		return headIcons.get(accountId);
	}

	/** The subject name at a slot of a class timetable (dayOfWeek 2 = Monday), or null. */
	public String subjectAt(String classId, int dayOfWeek, int section) {
		Map<Integer, String> table = timetables.get(classId);
		String subjectId = table == null ? null : table.get(dayOfWeek * 100 + section);
		Subject s = subject(subjectId);
		return s == null ? null : s.name;
	}

	/** The card reader at the school gate records a swipe of the child. */
	public void swipe(String childId, Date time, int ioType) {
		swipes.add(new Swipe(childId, time, ioType));
	}

	/**
	 * The operator's SMS gateway hands an SMS sent to the quiz number to the server: "x" + section + one letter per
	 * question of the day. Gives whether it was taken.
	 */
	public boolean quizSms(String phone, String body) {
		String prefix = "x" + server.seed().school.ss;
		if (phone == null || body == null || !body.startsWith(prefix)
				|| !body.substring(prefix.length()).matches("[A-Da-d]{" + QUIZ.length + "}")) {
			return false;
		}
		Map<String, String> days = quizAnswers.get(phone);
		if (days == null) {
			days = new ConcurrentHashMap<String, String>();
			quizAnswers.put(phone, days);
		}
		days.put(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), body.substring(prefix.length()).toUpperCase());
		return true;
	}

	public List<PointGain> points() {
		synchronized (points) {
			return new ArrayList<PointGain>(points);
		}
	}

	public List<Leave> leaves() {
		synchronized (leaves) {
			return new ArrayList<Leave>(leaves);
		}
	}

	/** The address the visitor QR code of the school holds. */
	public String visitorUrl(String schoolId) {
		return server.baseUrl() + "/app/visitorSign.htm?schoolId=" + schoolId;
	}

	// ---- profile ----

	private Account signed(Request r) {
		String accountId = r.param("accountId");
		Account a = accountId == null ? null : server.seed().accountById(accountId);
		if (a == null || !server.checkSignature(r, accountId)) {
			return null;
		}
		return a;
	}

	Reply profile(Request r) {
		Account a = signed(r);
		if (a == null) {
			Map<String, Object> body = RegionServer.successBody();
			body.put("error", "1");
			body.put("message", "用户不存在");
			return Reply.json(body);
		}
		Map<String, Object> account = new LinkedHashMap<String, Object>();
		account.put("username", a.username);
		account.put("phone", a.phone);
		account.put("qq", "");
		Integer sex = sexes.get(a.accountId);
		account.put("sex", sex == null ? 0 : sex);
		String email = emails.get(a.accountId);
		account.put("email", email == null ? "" : email);
		account.put("password", "");
		Map<String, Object> body = new LinkedHashMap<String, Object>();
		body.put("error", "0");
		body.put("account", account);
		return Reply.json(body);
	}

	Reply modifyProfile(Request r) {
		Account a = signed(r);
		List<String> errors = new ArrayList<String>();
		List<String> messages = new ArrayList<String>();
		String email = r.param("email");
		if (a == null) {
			errors.add("用户不存在");
		} else if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[a-zA-Z0-9]+")) {
			errors.add("邮箱格式不正确");
		} else {
			emails.put(a.accountId, email);
			String sex = r.param("sexstr");
			sexes.put(a.accountId, "男".equals(sex) ? 1 : "女".equals(sex) ? 2 : 0);
			messages.add("修改成功");
		}
		Map<String, Object> body = new LinkedHashMap<String, Object>();
		body.put("actionErrors", errors);
		body.put("actionMessages", messages);
		return Reply.json(body);
	}

	/** Multipart: accountId, fileItem; securyKey signs accountId only, keyed with it. */
	Reply uploadHeadIcon(Request r) {
		String accountId = r.param("accountId");
		Account a = accountId == null ? null : server.seed().accountById(accountId);
		Map<String, String> signed = new LinkedHashMap<String, String>();
		signed.put("accountId", accountId);
		String file = r.param("fileItem");
		byte[] bytes = file == null ? null : Multipart.FILES.get(file);
		if (a == null || !RegionServer.signParams(signed, accountId).equals(r.param("securyKey")) || bytes == null
				|| bytes.length == 0) {
			return RegionServer.failure("头像上传失败");
		}
		headIcons.put(a.accountId, bytes);
		return RegionServer.success();
	}

	Reply modifyRelation(Request r) {
		Account a = signed(r);
		String relation = r.param("relation");
		if (a == null || !a.isParent() || relation == null || !relation.matches("\\d+")) {
			return RegionServer.failure("修改失败");
		}
		a.relation = relation;
		return RegionServer.success();
	}

	Reply addAdvice(Request r) {
		Account a = signed(r);
		String content = r.param("content");
		if (a == null) {
			return RegionServer.failure("用户不存在");
		}
		if (content == null || content.trim().length() == 0) {
			return RegionServer.failure("反馈内容不能为空");
		}
		advice.add(new String[] { a.accountId, content });
		return RegionServer.success("message", "感谢您的反馈，我们会尽快处理");
	}

	// ---- timetable ----

	/** Mondays to Fridays, three lessons a day, the seed's subjects in turn. */
	private Map<Integer, String> startingTimetable() {
		Map<Integer, String> table = new TreeMap<Integer, String>();
		List<Subject> subjects = server.seed().subjects;
		if (subjects.isEmpty()) {
			return table;
		}
		int i = 0;
		for (int day = 2; day <= 6; day++) {
			for (int section = 1; section <= 3; section++) {
				table.put(day * 100 + section, subjects.get(i++ % subjects.size()).id);
			}
		}
		return Collections.synchronizedMap(table);
	}

	private Subject subject(String id) {
		for (Subject s : server.seed().subjects) {
			if (s.id.equals(id)) {
				return s;
			}
		}
		return null;
	}

	/** The teacher of a subject in a class: a teacher of the class who teaches that subject. */
	private Account teacherOf(String classId, String subjectId) {
		for (Account a : server.seed().accounts) {
			if (a.isTeacher() && a.classIds.contains(classId) && a.subjectIds.contains(subjectId)) {
				return a;
			}
		}
		return null;
	}

	private List<Map<String, Object>> lessons(String classId, String onlyTeacherId) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<Integer, String> table = timetables.get(classId);
		ClassInfo c = server.seed().classById(classId);
		if (table == null || c == null) {
			return list;
		}
		synchronized (table) {
			for (Map.Entry<Integer, String> e : new TreeMap<Integer, String>(table).entrySet()) {
				Subject s = subject(e.getValue());
				Account teacher = teacherOf(classId, e.getValue());
				if (s == null || onlyTeacherId != null && (teacher == null || !teacher.accountId.equals(onlyTeacherId))) {
					continue;
				}
				Map<String, Object> lesson = new LinkedHashMap<String, Object>();
				lesson.put("dayOfweek", e.getKey() / 100);
				lesson.put("section", e.getKey() % 100);
				lesson.put("subjectName", s.name);
				lesson.put("className", c.name);
				lesson.put("teacherName", teacher == null ? "" : teacher.name);
				list.add(lesson);
			}
		}
		return list;
	}

	Reply teacherClasses(Request r) {
		Account a = signed(r);
		if (a == null) {
			return RegionServer.failure("没有班级");
		}
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (String id : a.memberClassIds()) {
			ClassInfo c = server.seed().classById(id);
			if (c != null) {
				Map<String, Object> item = new LinkedHashMap<String, Object>();
				item.put("classId", c.id);
				item.put("className", c.name);
				list.add(item);
			}
		}
		return RegionServer.success("objectList", list);
	}

	Reply teacherWeek(Request r) {
		Account a = signed(r);
		if (a == null || !a.isTeacher()) {
			return RegionServer.failure("没有课表");
		}
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (String classId : a.classIds) {
			list.addAll(lessons(classId, a.accountId));
		}
		return RegionServer.success("objectList", list);
	}

	Reply classWeek(Request r) {
		Account a = signed(r);
		String classId = r.param("classId");
		if (a == null || !a.memberClassIds().contains(classId)) {
			return RegionServer.failure("没有该班级的课表");
		}
		return RegionServer.success("objectList", lessons(classId, null));
	}

	Reply parentWeek(Request r) {
		Account a = signed(r);
		if (a == null || !a.isParent() || a.child == null) {
			return RegionServer.failure("没有学生信息");
		}
		return RegionServer.success("objectList", lessons(a.child.classId, null));
	}

	Reply classSubjects(Request r) {
		Account a = signed(r);
		if (a == null || server.seed().classById(r.param("classId")) == null) {
			return RegionServer.failure("班级不存在");
		}
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Subject s : server.seed().subjects) {
			Map<String, Object> item = new LinkedHashMap<String, Object>();
			item.put("id", s.id);
			item.put("name", s.name);
			list.add(item);
		}
		return RegionServer.success("data", list);
	}

	/** Only the class's charge teacher changes its timetable. */
	Reply modifySchedule(Request r) {
		Account a = signed(r);
		String classId = r.param("classId");
		Map<Integer, String> table = timetables.get(classId);
		if (a == null || table == null || !a.isTeacher() || !classId.equals(a.chargeClassId)) {
			return RegionServer.failure("没有修改该班级课表的权限");
		}
		int day;
		int section;
		try {
			day = Integer.parseInt(r.param("dayOfWeek"));
			section = Integer.parseInt(r.param("section"));
		} catch (NumberFormatException e) {
			return RegionServer.failure("参数错误");
		}
		if (day < 2 || day > 6 || section < 1 || section > 8 || subject(r.param("subjectId")) == null) {
			return RegionServer.failure("参数错误");
		}
		table.put(day * 100 + section, r.param("subjectId"));
		return RegionServer.success("message", "修改成功");
	}

	// ---- attendance ----

	Reply parentMonthSwipes(Request r) {
		Account a = signed(r);
		if (a == null || !a.isParent() || a.child == null) {
			return RegionServer.failure("没有学生信息");
		}
		Calendar now = Calendar.getInstance();
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss");
		Map<String, List<Map<String, Object>>> byDay = new TreeMap<String, List<Map<String, Object>>>(Collections.reverseOrder());
		synchronized (swipes) {
			for (Swipe s : swipes) {
				Calendar c = Calendar.getInstance();
				c.setTime(s.time);
				boolean thisMonth = c.get(Calendar.YEAR) == now.get(Calendar.YEAR)
						&& c.get(Calendar.MONTH) == now.get(Calendar.MONTH);
				// getHis "1": the months before this one
				if (!s.childId.equals(a.child.id) || thisMonth == "1".equals(r.param("getHis"))) {
					continue;
				}
				String key = day.format(s.time);
				if (!byDay.containsKey(key)) {
					byDay.put(key, new ArrayList<Map<String, Object>>());
				}
				Map<String, Object> record = new LinkedHashMap<String, Object>();
				record.put("recordTimeStr", time.format(s.time));
				record.put("ioType", s.ioType);
				byDay.get(key).add(record);
			}
		}
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map.Entry<String, List<Map<String, Object>>> e : byDay.entrySet()) {
			Map<String, Object> item = new LinkedHashMap<String, Object>();
			item.put("schoolSwipeCardType", "0");
			item.put("recordDateStr", e.getKey());
			item.put("stuName", a.child.name);
			item.put("recordList", e.getValue());
			list.add(item);
		}
		return RegionServer.success("objectList", list);
	}

	Reply dayPeriods(Request r) {
		Account a = signed(r);
		if (a == null || !a.isTeacher()) {
			return RegionServer.failure("没有考勤时段");
		}
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (String[] p : PERIODS) {
			Map<String, Object> item = new LinkedHashMap<String, Object>();
			item.put("scheduleId", p[0]);
			item.put("scheduleName", p[1]);
			list.add(item);
		}
		return RegionServer.success("objectList", list);
	}

	/** Per period asked, in that order: late, not swiped, on time, parents notified (of the class's pupils). */
	Reply classDayStatistics(Request r) {
		Account a = signed(r);
		String classId = r.param("classId");
		String day = r.param("dateStr");
		if (a == null || !a.isTeacher() || !a.memberClassIds().contains(classId) || day == null) {
			return RegionServer.failure("没有该班级的考勤");
		}
		List<String> pupils = new ArrayList<String>();
		for (Account parent : server.seed().accounts) {
			if (parent.child != null && classId.equals(parent.child.classId) && !pupils.contains(parent.child.id)) {
				pupils.add(parent.child.id);
			}
		}
		SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (String id : r.param("scheduleIdsStr") == null ? new String[0] : r.param("scheduleIdsStr").split(",")) {
			String[] period = null;
			for (String[] p : PERIODS) {
				if (p[0].equals(id)) {
					period = p;
				}
			}
			if (period == null) {
				continue;
			}
			int from = period == PERIODS[0] ? 0 : Integer.parseInt(PERIODS[0][3]);
			int until = Integer.parseInt(period[3]);
			int late = 0;
			int onTime = 0;
			for (String pupil : pupils) {
				Date first = null;
				synchronized (swipes) {
					for (Swipe s : swipes) {
						Calendar c = Calendar.getInstance();
						c.setTime(s.time);
						int hour = c.get(Calendar.HOUR_OF_DAY);
						if (s.childId.equals(pupil) && day.equals(dayFormat.format(s.time)) && hour >= from && hour < until
								&& (s.ioType == 3 || String.valueOf(s.ioType).equals(period[2]))
								&& (first == null || s.time.before(first))) {
							first = s.time;
						}
					}
				}
				if (first != null) {
					// an entry after the period's start time is late; a leave is on time whenever it is
					String start = period[1].substring(0, 5);
					if ("2".equals(period[2]) && new SimpleDateFormat("HH:mm").format(first).compareTo(start) > 0) {
						late++;
					} else {
						onTime++;
					}
				}
			}
			List<Map<String, Object>> details = new ArrayList<Map<String, Object>>();
			details.add(detail("迟到", late));
			details.add(detail("未刷卡", pupils.size() - late - onTime));
			details.add(detail("正常", onTime));
			details.add(detail("已通知家长", late + onTime));
			Map<String, Object> item = new LinkedHashMap<String, Object>();
			item.put("classScheduleDetailList", details);
			list.add(item);
		}
		return RegionServer.success("objectList", list);
	}

	private static Map<String, Object> detail(String description, int count) {
		Map<String, Object> d = new LinkedHashMap<String, Object>();
		d.put("description", description);
		d.put("count", String.valueOf(count));
		return d;
	}

	// ---- quiz ----

	private static Map<String, Object> question(int i) {
		Map<String, Object> q = new LinkedHashMap<String, Object>();
		q.put("questionSequence", i + 1);
		q.put("content", QUIZ[i][0]);
		q.put("itemA", QUIZ[i][1]);
		q.put("itemB", QUIZ[i][2]);
		q.put("itemC", QUIZ[i][3]);
		q.put("itemD", QUIZ[i][4]);
		return q;
	}

	/** Ten points for each right letter of every day the phone answered. */
	private int quizScore(String phone) {
		Map<String, String> days = phone == null ? null : quizAnswers.get(phone);
		int score = 0;
		if (days != null) {
			for (String letters : days.values()) {
				for (int i = 0; i < QUIZ.length; i++) {
					if (QUIZ[i][5].charAt(0) == letters.charAt(i)) {
						score += QUIZ_POINTS;
					}
				}
			}
		}
		return score;
	}

	Reply currentQuestions(Request r) {
		Account a = signed(r);
		if (a == null) {
			return RegionServer.failure("用户不存在");
		}
		if (!String.valueOf(server.seed().school.ss).equals(r.param("section"))) {
			return RegionServer.failure("当前学段暂无题目");
		}
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < QUIZ.length; i++) {
			list.add(question(i));
		}
		return RegionServer.success("questionArray", list);
	}

	Reply answeredQuestions(Request r) {
		Account a = signed(r);
		if (a == null || !String.valueOf(server.seed().school.ss).equals(r.param("section"))) {
			return RegionServer.failure("没有已答题目");
		}
		Map<String, String> days = quizAnswers.get(r.param("phone"));
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		if (days != null) {
			for (Map.Entry<String, String> day : new TreeMap<String, String>(days).descendingMap().entrySet()) {
				List<Map<String, Object>> questions = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < QUIZ.length; i++) {
					Map<String, Object> q = question(i);
					q.put("correct", QUIZ[i][5]);
					q.put("description", QUIZ[i][6]);
					q.put("userAnswer", String.valueOf(day.getValue().charAt(i)));
					questions.add(q);
				}
				Map<String, Object> item = new LinkedHashMap<String, Object>();
				item.put("adDate", day.getKey());
				item.put("questionArray", questions);
				list.add(item);
			}
		}
		return RegionServer.success("syncQuesAnsArray", list);
	}

	Reply phoneScore(Request r) {
		Account a = signed(r);
		if (a == null || r.param("phone") == null) {
			return RegionServer.failure("获取积分失败");
		}
		return RegionServer.success("statPhoneScoreValue", quizScore(r.param("phone")));
	}

	/** The pupil a member stands for in the rankings: a parent's child, or the teacher. */
	private static String rankName(Account member) {
		return member.isParent() && member.child != null ? member.child.name : member.name;
	}

	/** Members with a phone, highest score first; "myOrder" is the asker's place by the score it sends. */
	private Reply rank(Request r, List<Account> members, boolean withClass) {
		List<Object[]> rows = new ArrayList<Object[]>();
		for (Account m : members) {
			if (m.phone != null && m.phone.length() > 0) {
				rows.add(new Object[] { m, quizScore(m.phone) });
			}
		}
		Collections.sort(rows, new java.util.Comparator<Object[]>() {
			public int compare(Object[] x, Object[] y) {
				return (Integer) y[1] - (Integer) x[1];
			}
		});
		int myScore;
		try {
			myScore = Integer.parseInt(r.param("myScore"));
		} catch (NumberFormatException e) {
			return RegionServer.failure("参数错误");
		}
		int place = 1;
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Object[] row : rows) {
			Account m = (Account) row[0];
			if ((Integer) row[1] > myScore) {
				place++;
			}
			Map<String, Object> item = new LinkedHashMap<String, Object>();
			item.put("name", rankName(m));
			item.put("totalScore", row[1]);
			if (withClass) {
				List<String> ids = m.memberClassIds();
				ClassInfo c = ids.isEmpty() ? null : server.seed().classById(ids.get(0));
				item.put("className", c == null ? "" : c.name);
			}
			list.add(item);
		}
		return RegionServer.success("scoreOrderArray", list, "myOrder", "我的排名：第" + place + "名");
	}

	Reply classRank(Request r) {
		Account a = signed(r);
		String classId = r.param("classId");
		if (a == null || classId == null || !a.memberClassIds().containsAll(java.util.Arrays.asList(classId.split(",")))) {
			return RegionServer.failure("没有班级排名");
		}
		List<Account> members = new ArrayList<Account>();
		for (Account m : server.seed().accounts) {
			for (String id : classId.split(",")) {
				if (m.memberClassIds().contains(id) && !members.contains(m)) {
					members.add(m);
				}
			}
		}
		return rank(r, members, false);
	}

	Reply schoolRank(Request r) {
		Account a = signed(r);
		if (a == null || !server.seed().school.id.equals(r.param("schoolId"))) {
			return RegionServer.failure("没有学校排名");
		}
		return rank(r, server.seed().accounts, true);
	}

	// ---- points ----

	Reply addPoints(Request r) {
		Account a = signed(r);
		Integer type = null;
		try {
			type = Integer.valueOf(r.param("integralType"));
		} catch (NumberFormatException e) {
			// stays null
		}
		if (a == null || type == null || !POINTS.containsKey(type)) {
			return RegionServer.failure("添加积分失败");
		}
		points.add(new PointGain(a.accountId, type, POINTS.get(type), new Date()));
		return RegionServer.success();
	}

	Reply monthPoints(Request r) {
		Account a = signed(r);
		int year;
		int month;
		try {
			year = Integer.parseInt(r.param("year"));
			month = Integer.parseInt(r.param("month"));
		} catch (NumberFormatException e) {
			return RegionServer.failure("参数错误");
		}
		if (a == null) {
			return RegionServer.failure("用户不存在");
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		int total = 0;
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		synchronized (points) {
			for (PointGain p : points) {
				if (!p.accountId.equals(a.accountId)) {
					continue;
				}
				total += p.score;
				Calendar c = Calendar.getInstance();
				c.setTime(p.time);
				if (c.get(Calendar.YEAR) == year && c.get(Calendar.MONTH) + 1 == month) {
					Map<String, Object> item = new LinkedHashMap<String, Object>();
					item.put("reason", POINT_REASONS.get(p.type));
					item.put("time", format.format(p.time));
					item.put("score", p.score);
					list.add(0, item);
				}
			}
		}
		return RegionServer.success("total", total, "result", list);
	}

	// ---- leave ----

	Reply chargeStudent(Request r) {
		Account a = signed(r);
		if (a == null || !a.isParent() || a.child == null) {
			return RegionServer.failure("当前帐号没有学生信息");
		}
		return RegionServer.success("studentId", a.child.id);
	}

	Reply submitLeave(Request r) {
		Account a = signed(r);
		String userId = server.signIn().tokenUserId(r.param("token"));
		if (a == null || userId == null || !userId.equals(a.userId)) {
			return RegionServer.failure("登录已失效，请重新登录");
		}
		if (a.child == null || !a.child.id.equals(r.param("userId"))) {
			return RegionServer.failure("学生信息不正确");
		}
		String start = r.param("startTime");
		String end = r.param("endTime");
		String reason = r.param("reasonText");
		if (start == null || end == null || end.compareTo(start) <= 0) {
			return RegionServer.failure("结束时间应晚于开始时间");
		}
		if (reason == null || reason.trim().length() == 0) {
			return RegionServer.failure("请假理由不能为空");
		}
		leaves.add(new Leave(r.param("userId"), r.param("operationId"), start, end, reason));
		return RegionServer.success("message", "请假申请已提交");
	}

	Reply leaveHistoryPage(Request r) {
		String userId = server.signIn().tokenUserId(r.param("token"));
		Account a = userId == null ? null : server.seed().accountByUserId(userId);
		StringBuilder html = new StringBuilder("<html><body><h1>请假记录</h1><ul>");
		if (a != null && a.child != null) {
			synchronized (leaves) {
				for (Leave l : leaves) {
					if (l.studentId.equals(a.child.id)) {
						html.append("<li>").append(l.startTime).append(" - ").append(l.endTime).append(" ")
								.append(l.reason.replace("<", "&lt;")).append("</li>");
					}
				}
			}
		}
		return Reply.text(html.append("</ul></body></html>").toString(), "text/html;charset=utf-8");
	}

	// ---- visitor QR ----

	Reply schoolQr(Request r) {
		Account a = signed(r);
		String schoolId = r.param("schoolId");
		if (a == null || !server.seed().school.id.equals(schoolId)) {
			return RegionServer.failure("学校不存在");
		}
		return RegionServer.success("photoUrl", server.baseUrl() + "/schoolInfo/qrcode/" + schoolId + ".png");
	}

	Reply qrPicture(Request r) throws Exception {
		String name = r.path().substring("/schoolInfo/qrcode/".length());
		String schoolId = name.endsWith(".png") ? name.substring(0, name.length() - 4) : name;
		if (!server.seed().school.id.equals(schoolId)) {
			return Reply.notFound(r.path());
		}
		BitMatrix matrix = new QRCodeWriter().encode(visitorUrl(schoolId), BarcodeFormat.QR_CODE, 300, 300);
		BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 300; y++) {
			for (int x = 0; x < 300; x++) {
				image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return new Reply(200, "image/png", out.toByteArray());
	}

	Reply visitorPage(Request r) {
		String schoolId = r.param("schoolId");
		if (!server.seed().school.id.equals(schoolId)) {
			return Reply.notFound(r.path());
		}
		return Reply.text("<html><body><h1>" + server.seed().school.name + " 访客签到</h1></body></html>",
				"text/html;charset=utf-8");
	}
}
