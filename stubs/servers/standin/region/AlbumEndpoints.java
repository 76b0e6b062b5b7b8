/*
 * Stand-in for the region server: class album, class circle, contacts and invitation endpoints.
 * Formats follow the app's own parsers; answers are computed from the seed and from what the app sent.
 * Album: task.ClassPhotoTask (list), classPhoto.ClassPhotoActivity.uploadPhoto (multipart upload),
 * task.DeleteClassPhotoTask (delete). Uploaded files are served back under /classAlbum/.
 * Class circle: the posts, comments and praises go over the chat stand-in (standin.chat.ClassCircle, the
 * same back end); the feed (asynctask.classShare.ClassCircleShareTask) is read from there, pictures and
 * voices under /classCircle/file/.
 */
package standin.region;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonObject;

import standin.chat.ClassCircle;
import standin.region.RegionServer.Reply;
import standin.region.Seed.Account;

public final class AlbumEndpoints {

	/** One photo or video of a class album, as uploaded. */
	public static final class Photo {
		public final String id;
		public final String classId;
		public final String userId;
		public final String userName;
		public final int ownerType;
		public final int type;
		public final String content;
		public final String picTip;
		public final long time;

		Photo(String id, String classId, String userId, String userName, int ownerType, int type, String content,
				String picTip, long time) {
			this.id = id;
			this.classId = classId;
			this.userId = userId;
			this.userName = userName;
			this.ownerType = ownerType;
			this.type = type;
			this.content = content;
			this.picTip = picTip;
			this.time = time;
		}
	}

	private final RegionServer server;
	private final List<Photo> photos = Collections.synchronizedList(new ArrayList<Photo>());

	AlbumEndpoints(RegionServer server) {
		this.server = server;
		server.route("/extend/getClassPhotoDetail.htm", new RegionServer.Endpoint() {
			public Reply handle(Request r) {
				return photoList(r);
			}
		});
		server.route("/api/uploadClassAlbum.htm", new RegionServer.Endpoint() {
			public Reply handle(Request r) {
				return upload(r);
			}
		});
		server.route("/extend/deleteClassPhoto.htm", new RegionServer.Endpoint() {
			public Reply handle(Request r) {
				return deletePhoto(r);
			}
		});
		server.route("/classCircle/getShareContentByUserId.htm", new RegionServer.Endpoint() {
			public Reply handle(Request r) {
				return circleFeed(r);
			}
		});
		server.route("/classCircle/getPersonalClassShare.htm", new RegionServer.Endpoint() {
			public Reply handle(Request r) {
				return personalShares(r);
			}
		});
		server.route("/classCircle/getPraiseTimesByUserIds.htm", new RegionServer.Endpoint() {
			public Reply handle(Request r) {
				return praiseTimes(r);
			}
		});
		server.route("/address/getAllParentAndColleague.htm", new RegionServer.Endpoint() {
			public Reply handle(Request r) {
				return addressBook(r, "teacher");
			}
		});
		server.route("/address/getClassmateParentAndTeacher.htm", new RegionServer.Endpoint() {
			public Reply handle(Request r) {
				return addressBook(r, "parent");
			}
		});
		server.route("/address/getCourseTeacher.htm", new RegionServer.Endpoint() {
			public Reply handle(Request r) {
				return addressBook(r, "student");
			}
		});
		server.routePrefix("/classCircle/file/", new RegionServer.Endpoint() {
			public Reply handle(Request r) {
				return circleFile(r);
			}
		});
		server.routePrefix("/classAlbum/", new RegionServer.Endpoint() {
			public Reply handle(Request r) {
				byte[] bytes = Multipart.FILES.get(r.path().substring("/classAlbum/".length()));
				return bytes == null ? Reply.notFound(r.path()) : new Reply(200, "image/jpeg", bytes);
			}
		});
	}

	/** The photos the app uploaded (newest first). */
	public List<Photo> photos() {
		synchronized (photos) {
			return new ArrayList<Photo>(photos);
		}
	}

	// ---- album ----

	/**
	 * ownerType -1 all, 2 teachers', 3 parents', 1 the asking user's own; eventType 2 (page up)
	 * gives the photos older than salt (ms).
	 */
	private Reply photoList(Request r) {
		server.checkSignature(r, r.param("classId"));
		String classId = r.param("classId");
		int ownerType = Integer.parseInt(r.param("ownerType"));
		String userId = r.param("userId");
		boolean pageUp = "1".equals(r.param("eventType")) && r.param("salt") != null;
		List<Map<String, Object>> array = new ArrayList<Map<String, Object>>();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		for (Photo p : photos()) {
			if (!p.classId.equals(classId)) {
				continue;
			}
			if (ownerType == 1 && !p.userId.equals(userId) || (ownerType == 2 || ownerType == 3) && p.ownerType != ownerType) {
				continue;
			}
			if (pageUp && p.time / 1000 >= Long.parseLong(r.param("salt")) / 1000) {
				continue;
			}
			Map<String, Object> o = new LinkedHashMap<String, Object>();
			o.put("userId", p.userId);
			o.put("id", p.id);
			o.put("creationTime", format.format(new Date(p.time)));
			o.put("type", p.type);
			o.put("content", p.content);
			o.put("classId", p.classId);
			o.put("userName", p.userName);
			o.put("ownerType", p.ownerType);
			o.put("picTip", p.picTip);
			o.put("praiseList", new ArrayList<Object>());
			o.put("commentList", new ArrayList<Object>());
			array.add(o);
		}
		if (array.isEmpty() && !pageUp) {
			return RegionServer.failure("暂无数据");
		}
		return server.signedJson(RegionServer.successBody("classPhotoArray", array));
	}

	/** Multipart: accountId, type, uuid, classId, picTip, fileItems; securyKey signs accountId only. */
	private Reply upload(Request r) {
		String accountId = r.param("accountId");
		Map<String, String> signed = new LinkedHashMap<String, String>();
		signed.put("accountId", accountId);
		Account account = server.seed().accountById(accountId);
		if (account == null || !RegionServer.signParams(signed, accountId).equals(r.param("securyKey"))) {
			return RegionServer.failure("签名错误");
		}
		String files = r.param("fileItems");
		if (files == null || r.param("classId") == null || !account.memberClassIds().contains(r.param("classId"))) {
			return RegionServer.failure("参数错误");
		}
		StringBuilder content = new StringBuilder();
		for (String name : files.split(",")) {
			content.append(content.length() == 0 ? "" : ",").append(server.baseUrl()).append("/classAlbum/").append(name);
		}
		photos.add(0, new Photo(r.param("uuid"), r.param("classId"), account.userId, account.name, account.ownerType,
				Integer.parseInt(r.param("type")), content.toString(), r.param("picTip"), System.currentTimeMillis()));
		return RegionServer.success();
	}

	private Reply deletePhoto(Request r) {
		Account account = server.seed().accountById(r.param("accountId"));
		if (account == null || !server.checkSignature(r, r.param("accountId"))) {
			return RegionServer.failure("签名错误");
		}
		synchronized (photos) {
			for (Photo p : photos) {
				if (p.id.equals(r.param("id")) && p.userId.equals(account.userId)) {
					photos.remove(p);
					return RegionServer.success();
				}
			}
		}
		return RegionServer.failure("照片不存在");
	}

	// ---- class circle ----

	private static ClassCircle circle() {
		ClassCircle circle = ClassCircle.current();
		if (circle == null) {
			throw new IllegalStateException("the chat stand-in is not running");
		}
		return circle;
	}

	private String name(String accountId) {
		Account a = server.seed().accountById(accountId);
		return a == null ? "" : a.name;
	}

	private String userId(String accountId) {
		Account a = server.seed().accountById(accountId);
		return a == null ? accountId : a.userId;
	}

	/** The posts of the asking account's classes (its own included), newest first, 10 a page. */
	private Reply circleFeed(Request r) {
		Account me = server.seed().accountById(r.param("accountId"));
		if (me == null || !server.checkSignature(r, r.param("accountId"))) {
			return RegionServer.failure("签名错误");
		}
		boolean pageUp = "1".equals(r.param("eventType")) && r.param("salt") != null;
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (ClassCircle.Post p : circle().posts()) {
			Account author = server.seed().accountById(p.account);
			String classId = null;
			if (author != null) {
				for (String c : author.memberClassIds()) {
					if (me.memberClassIds().contains(c)) {
						classId = c;
					}
				}
			}
			if (classId == null || pageUp && p.creationTime >= Long.parseLong(r.param("salt")) || list.size() == 10) {
				continue;
			}
			Map<String, Object> o = new LinkedHashMap<String, Object>();
			o.put("id", p.id);
			o.put("classId", classId);
			o.put("userId", author.userId);
			o.put("words", p.words);
			o.put("shareType", p.shareType);
			o.put("sounds", p.voice == null ? "" : server.baseUrl() + "/classCircle/file/" + p.id + ".amr");
			o.put("timeLength", p.voiceLength);
			StringBuilder pics = new StringBuilder();
			for (int i = 0; i < p.pics.size(); i++) {
				pics.append(i == 0 ? "" : ",").append(server.baseUrl()).append("/classCircle/file/").append(p.id).append('_').append(i).append(".jpg");
			}
			o.put("pics", pics.toString());
			o.put("topId", "00000000000000000000000000000000");
			Map<String, Object> time = new LinkedHashMap<String, Object>();
			time.put("time", p.creationTime);
			o.put("creationTime", time);
			o.put("realName", author.name);
			o.put("headIconUrl", "");
			o.put("picsTip", "");
			List<Map<String, Object>> praises = new ArrayList<Map<String, Object>>();
			int sequence = 0;
			for (String praiser : p.praisers) {
				Map<String, Object> praise = new LinkedHashMap<String, Object>();
				praise.put("classId", classId);
				praise.put("creationTime", p.creationTime);
				praise.put("topId", p.id);
				praise.put("userId", userId(praiser));
				praise.put("realName", name(praiser));
				praise.put("sequence", ++sequence);
				praises.add(praise);
			}
			o.put("praiseList", praises);
			List<Map<String, Object>> comments = new ArrayList<Map<String, Object>>();
			for (JsonObject c : p.comments) {
				Map<String, Object> comment = new LinkedHashMap<String, Object>();
				comment.put("id", c.get("id").getAsString());
				comment.put("topId", p.id);
				comment.put("userId", userId(c.get("user_id").getAsString()));
				comment.put("realName", c.get("real_name").getAsString());
				comment.put("words", c.get("words").getAsString());
				comment.put("replyUserId", c.has("reply_user_id") ? userId(c.get("reply_user_id").getAsString()) : "");
				comment.put("replyName", c.has("reply_name") ? c.get("reply_name").getAsString() : "");
				comment.put("creationTime", c.get("creation_time").getAsLong());
				comments.add(comment);
			}
			o.put("commentList", comments);
			list.add(o);
		}
		return server.signedJson(RegionServer.successBody("classShareList", list));
	}

	/** /classCircle/file/<postId>_<n>.jpg or /classCircle/file/<postId>.amr */
	private Reply circleFile(Request r) {
		String name = r.path().substring("/classCircle/file/".length());
		for (ClassCircle.Post p : circle().posts()) {
			if (name.equals(p.id + ".amr") && p.voice != null) {
				return new Reply(200, "audio/amr", p.voice);
			}
			for (int i = 0; i < p.pics.size(); i++) {
				if (name.equals(p.id + "_" + i + ".jpg")) {
					return new Reply(200, "image/jpeg", p.pics.get(i));
				}
			}
		}
		return Reply.notFound(r.path());
	}

	/** The posts of one user (personalUserId), grouped by day, newest first (PersonalClassMsgTask). */
	private Reply personalShares(Request r) {
		Account me = server.seed().accountById(r.param("accountId"));
		Account owner = server.seed().accountByUserId(r.param("personalUserId"));
		if (me == null || !server.checkSignature(r, r.param("accountId"))) {
			return RegionServer.failure("签名错误");
		}
		boolean pageUp = "1".equals(r.param("eventType")) && r.param("salt") != null;
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat minute = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Map<String, List<Map<String, Object>>> days = new LinkedHashMap<String, List<Map<String, Object>>>();
		for (ClassCircle.Post p : circle().posts()) {
			if (owner == null || !p.account.equals(owner.accountId)
					|| pageUp && p.creationTime >= Long.parseLong(r.param("salt"))) {
				continue;
			}
			Map<String, Object> o = new LinkedHashMap<String, Object>();
			o.put("id", p.id);
			o.put("userId", owner.userId);
			o.put("realName", owner.name);
			o.put("words", p.words);
			o.put("creationTime", minute.format(new Date(p.creationTime)));
			o.put("shareType", p.shareType);
			o.put("soundsUrl", p.voice == null ? "" : server.baseUrl() + "/classCircle/file/" + p.id + ".amr");
			o.put("timeLength", p.voiceLength);
			StringBuilder pics = new StringBuilder();
			for (int i = 0; i < p.pics.size(); i++) {
				pics.append(i == 0 ? "" : ",").append(server.baseUrl()).append("/classCircle/file/").append(p.id).append('_').append(i).append(".jpg");
			}
			o.put("picsUrls", pics.toString());
			o.put("headIconUrl", "");
			String classId = owner.memberClassIds().isEmpty() ? "" : owner.memberClassIds().get(0);
			List<Map<String, Object>> praises = new ArrayList<Map<String, Object>>();
			int sequence = 0;
			for (String praiser : p.praisers) {
				Map<String, Object> praise = new LinkedHashMap<String, Object>();
				praise.put("classId", classId);
				praise.put("creationTime", p.creationTime);
				praise.put("topId", p.id);
				praise.put("userId", userId(praiser));
				praise.put("realName", name(praiser));
				praise.put("sequence", ++sequence);
				praises.add(praise);
			}
			o.put("praiseArray", praises);
			List<Map<String, Object>> comments = new ArrayList<Map<String, Object>>();
			for (JsonObject c : p.comments) {
				Map<String, Object> comment = new LinkedHashMap<String, Object>();
				comment.put("id", c.get("id").getAsString());
				comment.put("topId", p.id);
				comment.put("userId", userId(c.get("user_id").getAsString()));
				comment.put("realName", c.get("real_name").getAsString());
				comment.put("words", c.get("words").getAsString());
				comment.put("replyUserId", c.has("reply_user_id") ? userId(c.get("reply_user_id").getAsString()) : "");
				comment.put("replyName", c.has("reply_name") ? c.get("reply_name").getAsString() : "");
				comment.put("creationTime", c.get("creation_time").getAsLong());
				comments.add(comment);
			}
			o.put("commentArray", comments);
			String key = day.format(new Date(p.creationTime));
			if (!days.containsKey(key)) {
				days.put(key, new ArrayList<Map<String, Object>>());
			}
			days.get(key).add(o);
		}
		List<Map<String, Object>> array = new ArrayList<Map<String, Object>>();
		for (Map.Entry<String, List<Map<String, Object>>> e : days.entrySet()) {
			Map<String, Object> d = new LinkedHashMap<String, Object>();
			d.put("dateStr", e.getKey());
			d.put("shareContentArray", e.getValue());
			array.add(d);
		}
		return server.signedJson(RegionServer.successBody("allMyDayShareArray", array));
	}

	/** How many posts of topUserId the praiseUserId praises, and the poster's user type (GetPraiseTimesTask). */
	private Reply praiseTimes(Request r) {
		server.checkSignature(r, r.param("topUserId"));
		Account praiser = server.seed().accountByUserId(r.param("praiseUserId"));
		Account top = server.seed().accountByUserId(r.param("topUserId"));
		if (praiser == null || top == null) {
			return RegionServer.failure("用户不存在");
		}
		int times = 0;
		for (ClassCircle.Post p : circle().posts()) {
			if (p.account.equals(top.accountId) && p.praisers.contains(praiser.accountId)) {
				times++;
			}
		}
		return server.signedJson(RegionServer.successBody("praiseTimes", times, "topUserType", top.ownerType));
	}

	// ---- address book (contacts.ParentColleagueTask, ClassmateParentTeacherTask, CourseTeacherTask) ----

	private Map<String, Object> contact(Account a, String classId) {
		Map<String, Object> u = new LinkedHashMap<String, Object>();
		u.put("id", a.userId);
		u.put("name", a.name);
		u.put("phone", a.phone);
		u.put("ownerType", a.ownerType);
		u.put("sex", "");
		u.put("accountId", a.accountId);
		u.put("headIcon", "");
		StringBuilder subjects = new StringBuilder();
		for (String id : a.subjectIds) {
			for (Seed.Subject subject : server.seed().subjects) {
				if (subject.id.equals(id)) {
					subjects.append(subjects.length() == 0 ? "" : ",").append(subject.name);
				}
			}
		}
		u.put("subject", subjects.toString());
		return u;
	}

	private static Map<String, Object> group(String classId, String className, List<Map<String, Object>> users) {
		Map<String, Object> g = new LinkedHashMap<String, Object>();
		g.put("classId", classId);
		g.put("className", className);
		g.put("objectUserList", users);
		return g;
	}

	/**
	 * A teacher: one group per class taught (the class's parents) and the school's other teachers
	 * ("同事"); a parent: the child's teachers ("任课教师") and the classmates' parents ("同班同学的家长");
	 * a student: the teachers.
	 */
	private Reply addressBook(Request r, String role) {
		Account me = server.seed().accountById(r.param("accountId"));
		if (me == null || !server.checkSignature(r, r.param("accountId"))) {
			return RegionServer.failure("签名错误");
		}
		List<Map<String, Object>> groups = new ArrayList<Map<String, Object>>();
		if ("teacher".equals(role)) {
			for (String classId : me.memberClassIds()) {
				List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
				for (Account a : server.seed().accounts) {
					if (a.isParent() && a.memberClassIds().contains(classId)) {
						users.add(contact(a, classId));
					}
				}
				Seed.ClassInfo c = server.seed().classById(classId);
				groups.add(group(classId, c == null ? "" : c.name, users));
			}
			List<Map<String, Object>> colleagues = new ArrayList<Map<String, Object>>();
			for (Account a : server.seed().accounts) {
				if (a.isTeacher() && !a.accountId.equals(me.accountId)) {
					colleagues.add(contact(a, ""));
				}
			}
			groups.add(group("colleague", "同事", colleagues));
		} else {
			List<Map<String, Object>> teachers = new ArrayList<Map<String, Object>>();
			List<Map<String, Object>> parents = new ArrayList<Map<String, Object>>();
			for (Account a : server.seed().accounts) {
				boolean sameClass = false;
				for (String c : a.memberClassIds()) {
					sameClass |= me.memberClassIds().contains(c);
				}
				if (!sameClass || a.accountId.equals(me.accountId)) {
					continue;
				}
				if (a.isTeacher()) {
					teachers.add(contact(a, ""));
				} else if (a.isParent()) {
					parents.add(contact(a, ""));
				}
			}
			String classId = me.memberClassIds().isEmpty() ? "" : me.memberClassIds().get(0);
			groups.add(group(classId, "任课教师", teachers));
			if ("parent".equals(role)) {
				groups.add(group(classId, "同班同学的家长", parents));
			}
		}
		return server.signedJson(RegionServer.successBody("objectClassList", groups));
	}
}
