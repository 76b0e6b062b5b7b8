/*
 * Stand-in for the region server: message endpoints (class notices, homework, daily performance, colleague messages, scores, inbox and outbox).
 * Formats follow the app's own parsers (b.message.*, task.GetLatestMessagesTask, util.UserApi,
 * task.ExamScoreListTask); answers are computed from the seed and from what the app sent.
 * Message types as the app numbers them: 1 message (daily performance, colleague, parent to teacher), 2 notice, 3 homework.
 */
package standin.region;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import standin.region.RegionServer.Reply;
import standin.region.Seed.Account;
import standin.region.Seed.ClassInfo;

public final class MessageEndpoints {

	/** One message the app sent, with its receivers (userIds). */
	public static final class Message {
		public String id = UUID.randomUUID().toString().replace("-", "");
		public int type;
		public Account sender;
		public final List<String> receivers = new ArrayList<String>();
		public String title = "";
		public String content;
		public String sign = "";
		public long time = System.currentTimeMillis();
		public String replyTo;
		/** the file names the app attached (comma-joined), as the multipart body named them */
		public String files = "";
		/** homework: the voice clip's length in seconds, as the app gave it */
		public int voiceLength;
		final Set<String> readBy = Collections.synchronizedSet(new LinkedHashSet<String>());
		final Set<String> removedBy = Collections.synchronizedSet(new LinkedHashSet<String>());
		boolean removedBySender;

		public boolean readBy(String userId) {
			return readBy.contains(userId);
		}
	}

	private final RegionServer server;
	private final List<Message> messages = Collections.synchronizedList(new ArrayList<Message>());
	private final List<Map<String, String>> scoresSent = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	MessageEndpoints(RegionServer server) {
		this.server = server;
		route("/message/getClassListByTeaType.htm", r -> teacherClasses(r));
		route("/message/getSchoolAdminGradeList.htm", r -> grades(r));
		route("/message/getSubjectClassList2.htm", r -> subjectClasses(r));
		route("/message/getReceiverList2.htm", r -> receivers(r));
		route("/message/getColleagueList.htm", r -> colleagues(r));
		RegionServer.Endpoint templates = r -> templates(r);
		route("/message/getPersonalNoticeTemplateList.htm", templates);
		route("/message/getPersonalDailyPerfomanceTemplatesList.htm", templates);
		route("/message/sendClassNotice.htm", r -> sendClassNotice(r));
		// 藏区短信 (activity.message.SendTibetanSmsActivity): the same lists, in the same formats
		route("/message/getTibetanClassList.htm", r -> teacherClasses(r));
		route("/message/getTibetanGradeList.htm", r -> grades(r));
		route("/message/getTibetanReceiverList.htm", r -> receivers(r));
		route("/message/sendTibetanMessage.htm", r -> sendTibetanMessage(r));
		route("/message/sendMultiHomework.htm", r -> sendMultiHomework(r));
		route("/message/sendDailyPerformance.htm", r -> sendToReceivers(r, 1));
		route("/message/sendColleagueMessage.htm", r -> sendToReceivers(r, 1));
		RegionServer.Endpoint reply = r -> reply(r);
		route("/message/replyColleagueMessage.htm", reply);
		route("/message/replyDailyPerformance.htm", reply);
		route("/message/getLatestMsg.htm", r -> latest(r));
		route("/message/inbox4Msg.htm", r -> inbox(r));
		route("/message/outbox4Msg.htm", r -> outbox(r));
		route("/message/getInbox4Parent.htm", r -> parentInbox(r, null));
		route("/message/getMessageForDay.htm", r -> parentInbox(r, r.param("dateTime")));
		route("/message/updateReceivingReadFlag.htm", r -> markRead(r));
		route("/android/removeMessages.htm", r -> remove(r, false));
		route("/android/removeSentMesgs.htm", r -> remove(r, true));
		route("/message/getHomeworkById.htm", r -> homework(r));
		server.routePrefix("/message/file/", r -> {
			String name = r.path().substring("/message/file/".length());
			byte[] bytes = Multipart.FILES.get(name);
			return bytes == null ? Reply.notFound(r.path()) : new Reply(200, name.endsWith(".amr") ? "audio/amr" : "image/jpeg", bytes);
		});
		route("/message/getExamNameClassSubjectList2.htm", r -> examList(r));
		route("/examScore/getParStuAllExamScore.htm", r -> childScores(r, false));
		route("/examScore/checkMore.htm", r -> childScores(r, true));
		route("/message/sendScore.htm", r -> sendScore(r));
		route("/mms/getLastSendMms.htm", r -> lastSentMms(r));
	}

	private void route(String path, RegionServer.Endpoint endpoint) {
		server.route(path, endpoint);
	}

	// ---- for tests ----

	/** Every message the app sent, oldest first. */
	public List<Message> sent() {
		synchronized (messages) {
			return new ArrayList<Message>(messages);
		}
	}

	/**
	 * A message as another device of the user sends it: a teacher's to the parents of the teacher's classes, a
	 * parent's to the teachers of the child's class.
	 */
	public Message post(String username, int type, String content) {
		Message m = new Message();
		m.type = type;
		m.content = content;
		for (Account a : server.seed().accounts) {
			if (a.username.equals(username)) {
				m.sender = a;
			}
		}
		for (String classId : m.sender.memberClassIds()) {
			for (Account p : server.seed().classMembers(classId)) {
				if (p.isParent() != m.sender.isParent() && !m.receivers.contains(p.userId)) {
					m.receivers.add(p.userId);
				}
			}
		}
		messages.add(m);
		return m;
	}

	/** Scores a teacher sent from another device: the exam's subjects to the class, with the averages. */
	public void publishScores(String classId, String examId, String subjectIds) {
		Map<String, String> sent = new LinkedHashMap<String, String>();
		sent.put("examId", examId);
		sent.put("classId", classId);
		sent.put("subjectIdsStr", subjectIds);
		sent.put("isSendAverageScoreStr", "true");
		scoresSent.add(sent);
	}

	/** The score sends the app posted (their params), oldest first. */
	public List<Map<String, String>> scoresSent() {
		synchronized (scoresSent) {
			return new ArrayList<Map<String, String>>(scoresSent);
		}
	}

	// ---- helpers ----

	private Account caller(Request r) {
		Account a = server.seed().accountById(r.param("accountId"));
		if (a != null) {
			server.checkSignature(r, a.accountId);
		}
		return a;
	}

	private static Reply denied() {
		return RegionServer.failure("用户不存在");
	}

	/**
	 * POST accountId, signed: the account's last sent MMS (request.mms.LastSentMmsTask). The screens that send MMS
	 * are not started by the program, so no account has sent one.
	 */
	Reply lastSentMms(Request r) {
		return caller(r) == null ? denied() : RegionServer.failure("没有已发送的彩信");
	}

	private static String formatSecond(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
	}

	private List<Map<String, Object>> classJson(List<String> classIds) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (String id : classIds) {
			ClassInfo c = server.seed().classById(id);
			if (c != null) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("classId", c.id);
				m.put("className", c.name);
				list.add(m);
			}
		}
		return list;
	}

	private static Map<String, Object> userJson(Account a, String name) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", a.userId);
		m.put("name", name);
		m.put("phone", a.phone == null ? "" : a.phone);
		m.put("headIcon", "");
		return m;
	}

	private String displayName(Account a) {
		if (a.isParent() && a.child != null) {
			return a.child.name + "家长";
		}
		return a.name;
	}

	private String receiverNames(Message m) {
		StringBuilder sb = new StringBuilder();
		for (String userId : m.receivers) {
			Account a = server.seed().accountByUserId(userId);
			if (a != null) {
				sb.append(sb.length() == 0 ? "" : ",").append(displayName(a));
			}
		}
		return sb.toString();
	}

	/** Received by the account and not removed by it, newest first. */
	private List<Message> received(Account a) {
		List<Message> list = new ArrayList<Message>();
		for (Message m : sent()) {
			if (m.receivers.contains(a.userId) && !m.removedBy.contains(a.userId)) {
				list.add(0, m);
			}
		}
		return list;
	}

	private List<Message> sentBy(Account a) {
		List<Message> list = new ArrayList<Message>();
		for (Message m : sent()) {
			if (m.sender == a && !m.removedBySender) {
				list.add(0, m);
			}
		}
		return list;
	}

	private Message byId(String id) {
		for (Message m : sent()) {
			if (m.id.equals(id)) {
				return m;
			}
		}
		return null;
	}

	// ---- lists ----

	Reply teacherClasses(Request r) {
		Account a = caller(r);
		if (a == null) {
			return denied();
		}
		return RegionServer.success("objectClassList", classJson(a.memberClassIds()));
	}

	Reply grades(Request r) {
		Account a = caller(r);
		if (a == null) {
			return denied();
		}
		Map<String, Map<String, Object>> grades = new LinkedHashMap<String, Map<String, Object>>();
		for (ClassInfo c : server.seed().classes) {
			Map<String, Object> g = grades.get(c.gradeId);
			if (g == null) {
				g = new LinkedHashMap<String, Object>();
				g.put("gradeId", c.gradeId);
				g.put("gradeName", c.gradeNum + "年级");
				g.put("objectClassList", new ArrayList<Object>());
				grades.put(c.gradeId, g);
			}
			((List<Object>) g.get("objectClassList")).addAll(classJson(Collections.singletonList(c.id)));
		}
		return RegionServer.success("objectGradeList", new ArrayList<Object>(grades.values()));
	}

	Reply subjectClasses(Request r) {
		Account a = caller(r);
		if (a == null) {
			return denied();
		}
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Seed.Subject s : server.seed().subjects) {
			if (a.subjectIds.contains(s.id)) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("subjectId", s.id);
				m.put("subjectName", s.name);
				m.put("objectClassList", classJson(a.classIds));
				list.add(m);
			}
		}
		return RegionServer.success("objectList", list);
	}

	/** Teachers: the parents of each class taught; parents: the teachers of the child's class ("任课教师"). */
	Reply receivers(Request r) {
		Account a = caller(r);
		if (a == null) {
			return denied();
		}
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (String classId : a.memberClassIds()) {
			ClassInfo c = server.seed().classById(classId);
			List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
			for (Account m : server.seed().classMembers(classId)) {
				if (a.isTeacher() ? m.isParent() : m.isTeacher()) {
					Map<String, Object> u = userJson(m, displayName(m));
					if (m.isTeacher()) {
						u.put("subject", subjectNames(m));
					}
					users.add(u);
				}
			}
			Map<String, Object> item = new LinkedHashMap<String, Object>();
			item.put("classId", c.id);
			item.put("className", a.isTeacher() ? c.name : "任课教师");
			item.put("objectParentUserList", users);
			list.add(item);
		}
		return RegionServer.success("objectClassList", list);
	}

	private String subjectNames(Account teacher) {
		StringBuilder sb = new StringBuilder();
		for (Seed.Subject s : server.seed().subjects) {
			if (teacher.subjectIds.contains(s.id)) {
				sb.append(sb.length() == 0 ? "" : ",").append(s.name);
			}
		}
		return sb.toString();
	}

	/** The school's teachers other than the caller, in one group. */
	Reply colleagues(Request r) {
		Account a = caller(r);
		if (a == null) {
			return denied();
		}
		List<Map<String, Object>> teachers = new ArrayList<Map<String, Object>>();
		for (Account m : server.seed().accounts) {
			if (m.isTeacher() && m != a) {
				teachers.add(userJson(m, m.name));
			}
		}
		Map<String, Object> group = new LinkedHashMap<String, Object>();
		group.put("groupId", server.seed().school.id);
		group.put("groupName", server.seed().school.name);
		group.put("objectColleagueList", teachers);
		List<Map<String, Object>> groups = new ArrayList<Map<String, Object>>();
		groups.add(group);
		return RegionServer.success("objectGroupList", groups);
	}

	/** The contents the caller sent with "save as template" on, newest first. */
	Reply templates(Request r) {
		Account a = caller(r);
		if (a == null) {
			return denied();
		}
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Message m : sentBy(a)) {
			int type = r.path().contains("Notice") ? 2 : 1;
			if (m.type == type && "true".equals(templateFlags.get(m.id))) {
				Map<String, Object> t = new LinkedHashMap<String, Object>();
				t.put("content", m.content);
				list.add(t);
			}
		}
		return RegionServer.success("objectList", list);
	}

	private final Map<String, String> templateFlags = new java.util.concurrent.ConcurrentHashMap<String, String>();

	// ---- sending ----

	private Message store(Request r, Account sender, int type, List<String> receivers) {
		Message m = new Message();
		m.type = type;
		m.sender = sender;
		m.content = r.param("content");
		m.sign = r.param("smsSign") == null ? "" : r.param("smsSign");
		m.title = r.param("title") == null ? "" : r.param("title");
		m.receivers.addAll(receivers);
		if (r.param("isSaveTemplateStr") != null) {
			templateFlags.put(m.id, r.param("isSaveTemplateStr"));
		}
		messages.add(m);
		return m;
	}

	/** classIdsStr "id;id;": the parents of those classes. */
	Reply sendClassNotice(Request r) {
		Account a = caller(r);
		if (a == null || !a.isTeacher()) {
			return denied();
		}
		String content = r.param("content");
		String classIds = r.param("classIdsStr");
		if (content == null || content.trim().length() == 0 || classIds == null || classIds.replace(";", "").length() == 0) {
			return RegionServer.failure("请选择班级并输入内容");
		}
		List<String> receivers = new ArrayList<String>();
		for (String classId : classIds.split(";")) {
			for (Account m : server.seed().classMembers(classId)) {
				if (m.isParent() && !receivers.contains(m.userId)) {
					receivers.add(m.userId);
				}
			}
		}
		store(r, a, 2, receivers);
		return RegionServer.success("message", "发送成功");
	}

	/** classIdsStr "id,id" (the parents of those classes) and / or receiverIdsStr (userIds), content, smsSign. */
	Reply sendTibetanMessage(Request r) {
		Account a = caller(r);
		if (a == null || !a.isTeacher()) {
			return denied();
		}
		List<String> receivers = new ArrayList<String>();
		String classIds = r.param("classIdsStr");
		for (String classId : classIds == null ? new String[0] : classIds.split("[,;]")) {
			for (Account m : server.seed().classMembers(classId.trim())) {
				if (m.isParent() && !receivers.contains(m.userId)) {
					receivers.add(m.userId);
				}
			}
		}
		String ids = r.param("receiverIdsStr");
		for (String id : ids == null ? new String[0] : ids.split("[,;]")) {
			if (server.seed().accountByUserId(id.trim()) != null && !receivers.contains(id.trim())) {
				receivers.add(id.trim());
			}
		}
		String content = r.param("content");
		if (content == null || content.trim().length() == 0 || receivers.isEmpty()) {
			return RegionServer.failure("请选择接收人并输入内容");
		}
		store(r, a, 2, receivers);
		return RegionServer.success("message", "发送成功");
	}

	/** Multipart: subjectId, classId (the parents of that class), content, messageId (the app's own id), fileItems. */
	Reply sendMultiHomework(Request r) {
		Account a = caller(r);
		if (a == null || !a.isTeacher()) {
			return denied();
		}
		String content = r.param("content");
		String classId = r.param("classId");
		if (content == null || content.trim().length() == 0 || classId == null || server.seed().classById(classId) == null) {
			return RegionServer.failure("请选择班级并输入内容");
		}
		List<String> receivers = new ArrayList<String>();
		for (Account m : server.seed().classMembers(classId)) {
			if (m.isParent() && !receivers.contains(m.userId)) {
				receivers.add(m.userId);
			}
		}
		Message m = store(r, a, 3, receivers);
		if (r.param("messageId") != null) {
			m.id = r.param("messageId");
		}
		m.title = subjectName(r.param("subjectId")) + "作业";
		m.files = r.param("fileItems") == null ? "" : r.param("fileItems");
		m.voiceLength = r.param("voiceLength") == null ? 0 : Integer.parseInt(r.param("voiceLength"));
		return RegionServer.success("message", "发送成功");
	}

	/** receiverIdsStr: userIds joined by "," or ";" (isSendSelf adds the sender). */
	Reply sendToReceivers(Request r, int type) {
		Account a = caller(r);
		if (a == null) {
			return denied();
		}
		String content = r.param("content");
		List<String> receivers = new ArrayList<String>();
		String ids = r.param("receiverIdsStr");
		if (ids != null) {
			for (String id : ids.split("[,;]")) {
				if (id.trim().length() > 0 && server.seed().accountByUserId(id.trim()) != null) {
					receivers.add(id.trim());
				}
			}
		}
		if ("true".equals(r.param("isSendSelf")) && !receivers.contains(a.userId)) {
			receivers.add(a.userId);
		}
		if (content == null || content.trim().length() == 0 || receivers.isEmpty()) {
			return RegionServer.failure("请选择接收人并输入内容");
		}
		store(r, a, type, receivers);
		return RegionServer.success("message", "发送成功");
	}

	/** A reply goes back to the sender of messageId. */
	Reply reply(Request r) {
		Account a = caller(r);
		Message original = byId(r.param("messageId"));
		if (a == null || original == null || !original.receivers.contains(a.userId)) {
			return RegionServer.failure("消息不存在");
		}
		String content = r.param("content");
		if (content == null || content.trim().length() == 0) {
			return RegionServer.failure("请输入内容");
		}
		Message m = store(r, a, 1, Collections.singletonList(original.sender.userId));
		m.replyTo = original.id;
		return RegionServer.success("message", "回复成功");
	}

	// ---- reading ----

	private Map<String, Object> latestEntry(Message m, int type, int unread) {
		Map<String, Object> e = new LinkedHashMap<String, Object>();
		e.put("messageId", m.id);
		e.put("type", String.valueOf(type));
		e.put("sendTime", formatSecond(m.time));
		e.put("content", m.content);
		e.put("senderNameDesc", displayName(m.sender));
		e.put("receiverNameDesc", receiverNames(m));
		e.put("unReadMsgCount", String.valueOf(unread));
		return e;
	}

	/** The hub rows: latest received from teachers (11) and from parents (12), latest sent notice (2) and homework (3). */
	Reply latest(Request r) {
		Account a = caller(r);
		if (a == null) {
			return denied();
		}
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int fromType : new int[] { 2, 3 }) {
			Message newest = null;
			int unread = 0;
			for (Message m : received(a)) {
				if (m.type == 1 && m.sender.ownerType == fromType) {
					newest = newest == null ? m : newest;
					unread += m.readBy(a.userId) ? 0 : 1;
				}
			}
			if (newest != null) {
				list.add(latestEntry(newest, fromType == 2 ? 11 : 12, unread));
			}
		}
		for (int type : new int[] { 2, 3 }) {
			for (Message m : sentBy(a)) {
				if (m.type == type) {
					list.add(latestEntry(m, type, 0));
					break;
				}
			}
		}
		return RegionServer.success("objectMsgList", list);
	}

	private static boolean firstPage(Request r) {
		return !"1".equals(r.param("getHis")) && ("1".equals(r.param("pageIndex")) || r.param("pageIndex") == null);
	}

	/** msgType (1, 2, 3) and fromUserType (2 teacher, 3 parent; for type 1). */
	Reply inbox(Request r) {
		Account a = caller(r);
		if (a == null) {
			return denied();
		}
		int type = Integer.parseInt(r.param("msgType"));
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		if (firstPage(r)) {
			for (Message m : received(a)) {
				if (m.type == type && (type != 1 || String.valueOf(m.sender.ownerType).equals(r.param("fromUserType")))) {
					Map<String, Object> e = new LinkedHashMap<String, Object>();
					e.put("id", m.id);
					e.put("senderNameDesc", displayName(m.sender));
					e.put("creationTimeStr", formatSecond(m.time));
					e.put("title", m.title);
					e.put("content", m.content);
					e.put("isRead", m.readBy(a.userId));
					data.add(e);
				}
			}
		}
		return RegionServer.success("pi", Integer.parseInt(r.param("pageIndex") == null ? "1" : r.param("pageIndex")), "data", data);
	}

	/** msgType (1, 2, 3) and receiverType (2 teacher, 3 parent; for type 1). */
	Reply outbox(Request r) {
		Account a = caller(r);
		if (a == null) {
			return denied();
		}
		int type = Integer.parseInt(r.param("msgType"));
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		if (firstPage(r)) {
			for (Message m : sentBy(a)) {
				if (m.type != type || type == 1 && !receiverType(m).equals(r.param("receiverType"))) {
					continue;
				}
				int read = 0;
				for (String userId : m.receivers) {
					read += m.readBy(userId) ? 1 : 0;
				}
				Map<String, Object> e = new LinkedHashMap<String, Object>();
				e.put("id", m.id);
				e.put("receiverNameDesc", receiverNames(m));
				e.put("creationDateTime", formatSecond(m.time));
				e.put("title", m.title);
				e.put("content", m.content);
				e.put("readReport", read + "/" + m.receivers.size());
				data.add(e);
			}
		}
		return RegionServer.success("pi", Integer.parseInt(r.param("pageIndex") == null ? "1" : r.param("pageIndex")), "data", data);
	}

	private String receiverType(Message m) {
		Account first = m.receivers.isEmpty() ? null : server.seed().accountByUserId(m.receivers.get(0));
		return first == null ? "" : String.valueOf(first.ownerType);
	}

	/** Grouped by day, newest first; dateTime "yyyy-MM-dd" gives that day only. */
	Reply parentInbox(Request r, String day) {
		Account a = caller(r);
		if (a == null) {
			return denied();
		}
		Map<String, List<Map<String, Object>>> byDay = new LinkedHashMap<String, List<Map<String, Object>>>();
		if (day != null || firstPage(r)) {
			for (Message m : received(a)) {
				String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date(m.time));
				if (day != null && !day.equals(date)) {
					continue;
				}
				List<Map<String, Object>> list = byDay.get(date);
				if (list == null) {
					list = new ArrayList<Map<String, Object>>();
					byDay.put(date, list);
				}
				Map<String, Object> e = new LinkedHashMap<String, Object>();
				e.put("messageId", m.id);
				e.put("messageType", m.type);
				e.put("senderName", displayName(m.sender));
				e.put("title", m.title);
				e.put("content", m.content);
				e.put("time", new SimpleDateFormat("HH:mm").format(new Date(m.time)));
				e.put("needSms", false);
				e.put("read", m.readBy(a.userId));
				list.add(e);
			}
		}
		List<Map<String, Object>> groups = new ArrayList<Map<String, Object>>();
		for (Map.Entry<String, List<Map<String, Object>>> e : byDay.entrySet()) {
			Map<String, Object> g = new LinkedHashMap<String, Object>();
			g.put("date", e.getKey());
			g.put("message", e.getValue());
			groups.add(g);
		}
		return RegionServer.success("pi", 1, "messageArray", groups);
	}

	Reply markRead(Request r) {
		Account a = caller(r);
		Message m = byId(r.param("messageId"));
		if (a == null || m == null || !m.receivers.contains(a.userId)) {
			return RegionServer.failure("消息不存在");
		}
		m.readBy.add(a.userId);
		return RegionServer.success("message", "ok");
	}

	/** messageId: one id, or several joined by ",". */
	Reply remove(Request r, boolean sentBox) {
		Account a = caller(r);
		if (a == null || r.param("messageId") == null) {
			return denied();
		}
		for (String id : r.param("messageId").split(",")) {
			Message m = byId(id.trim());
			if (m == null) {
				continue;
			}
			if (sentBox && m.sender == a) {
				m.removedBySender = true;
			} else if (!sentBox && m.receivers.contains(a.userId)) {
				m.removedBy.add(a.userId);
			}
		}
		return RegionServer.success("message", "删除成功");
	}

	Reply homework(Request r) {
		Account a = caller(r);
		Message m = byId(r.param("messageId"));
		if (a == null || m == null || m.type != 3) {
			return RegionServer.failure("作业不存在");
		}
		Map<String, Object> homework = new LinkedHashMap<String, Object>();
		homework.put("title", m.title);
		homework.put("content", m.content);
		homework.put("sender", displayName(m.sender));
		homework.put("sendTime", formatSecond(m.time));
		// fileItems: the voice clip (.amr), then the small picture and the big one (name_big.jpg)
		String voice = "";
		String pic = "";
		for (String name : m.files.split(",")) {
			if (name.endsWith(".amr")) {
				voice = server.baseUrl() + "/message/file/" + name;
			} else if (name.endsWith(".jpg") && !name.endsWith("_big.jpg")) {
				pic = server.baseUrl() + "/message/file/" + name;
			}
		}
		homework.put("voiceUrl", voice);
		homework.put("voiceLenght", voice.length() == 0 ? 0 : m.voiceLength);
		homework.put("picUrl", pic);
		return RegionServer.success("homework", homework);
	}

	// ---- scores ----

	/** One exam per class of the teacher (all the teacher's subjects) and one quiz per subject. */
	Reply examList(Request r) {
		Account a = caller(r);
		if (a == null || !a.isTeacher()) {
			return denied();
		}
		List<Map<String, Object>> subjects = new ArrayList<Map<String, Object>>();
		for (Seed.Subject s : server.seed().subjects) {
			if (a.subjectIds.contains(s.id)) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("subjectId", s.id);
				m.put("subjectName", s.name);
				subjects.add(m);
			}
		}
		List<Map<String, Object>> classes = classJson(a.classIds);
		for (Map<String, Object> c : classes) {
			c.put("objectSubjectList", subjects);
		}
		Map<String, Object> exam = new LinkedHashMap<String, Object>();
		exam.put("examId", "exam01");
		exam.put("examName", "期中考试");
		exam.put("objectClassList", classes);
		List<Map<String, Object>> quizzes = new ArrayList<Map<String, Object>>();
		if (!classes.isEmpty() && !subjects.isEmpty()) {
			Map<String, Object> clazz = new LinkedHashMap<String, Object>(classes.get(0));
			clazz.remove("objectSubjectList");
			clazz.put("objectSubject", subjects.get(0));
			Map<String, Object> quiz = new LinkedHashMap<String, Object>();
			quiz.put("quizId", "quiz01");
			quiz.put("quizName", "单元测验");
			quiz.put("objectClass", clazz);
			quizzes.add(quiz);
		}
		return RegionServer.success("objectExamList", Collections.singletonList(exam), "objectQuizList", quizzes);
	}

	Reply sendScore(Request r) {
		Account a = caller(r);
		if (a == null || !a.isTeacher()) {
			return denied();
		}
		if (r.param("examId") == null || r.param("classId") == null || r.param("subjectIdsStr") == null
				|| r.param("subjectIdsStr").length() == 0) {
			return RegionServer.failure("请选择考试、班级和科目");
		}
		scoresSent.add(new LinkedHashMap<String, String>(r.params()));
		return RegionServer.success("message", "发送成功");
	}

	/**
	 * The school's marks of exam01 (期中考试, 2024-11-06), per subject id: the stand-in's score book.
	 * The child's mark is the given one, the class average the other.
	 */
	private static final String[][] MARKS = { { "sub01", "92", "85.5" }, { "sub02", "88", "80" }, { "sub03", "95", "82" } };

	/** The child's exams whose scores a teacher sent to the class (sendScore), with the subjects sent. */
	Reply childScores(Request r, boolean more) {
		Account a = caller(r);
		if (a == null || !a.isParent() || a.child == null) {
			return denied();
		}
		List<Map<String, Object>> subjects = new ArrayList<Map<String, Object>>();
		for (Map<String, String> sent : scoresSent()) {
			if (!"exam01".equals(sent.get("examId")) || !a.child.classId.equals(sent.get("classId")) || more) {
				continue;
			}
			for (String subjectId : sent.get("subjectIdsStr").split("[,;]")) {
				for (String[] mark : MARKS) {
					if (mark[0].equals(subjectId)) {
						Map<String, Object> m = new LinkedHashMap<String, Object>();
						m.put("subjectName", subjectName(subjectId));
						m.put("score", mark[1]);
						m.put("avgScore", "true".equals(sent.get("isSendAverageScoreStr")) ? mark[2] : "");
						m.put("examScoreType", "1");
						subjects.add(m);
					}
				}
			}
		}
		List<Map<String, Object>> exams = new ArrayList<Map<String, Object>>();
		if (!subjects.isEmpty()) {
			Map<String, Object> exam = new LinkedHashMap<String, Object>();
			exam.put("examId", "exam01");
			exam.put("examName", "期中考试");
			exam.put("startTime", "2024-11-06");
			exam.put("objectList", subjects);
			exams.add(exam);
		}
		Map<String, Object> body = RegionServer.successBody("resultList", exams);
		body.put("error", "0");
		return Reply.json(body);
	}

	private String subjectName(String id) {
		for (Seed.Subject s : server.seed().subjects) {
			if (s.id.equals(id)) {
				return s.name;
			}
		}
		return id;
	}
}
