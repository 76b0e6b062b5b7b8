/*
 * Stand-in for the region server: class album, class circle, contacts and invitation endpoints.
 * Formats follow the app's own parsers; answers are computed from the seed and from what the app sent.
 * Album: task.ClassPhotoTask (list), classPhoto.ClassPhotoActivity.uploadPhoto (multipart upload),
 * task.DeleteClassPhotoTask (delete). Uploaded files are served back under /classAlbum/.
 * Class circle: the posts, comments and praises go over the chat stand-in (standin.chat.ClassCircle, the
 * same back end); the feed (asynctask.classShare.ClassCircleShareTask) is read from there, pictures and
 * voices under /classCircle/file/.
 * Contacts: the address books, a teacher's groups and subjects, and the dials from a contact's phone icon
 * (kept, see dials()).
 */
package standin.region;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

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
	/** per account: the notices it has been given (no longer new) and the ones it cleared */
	private final Map<String, Set<String>> seenNotices = new HashMap<String, Set<String>>();
	private final Map<String, Set<String>> clearedNotices = new HashMap<String, Set<String>>();
	/** userId -> chances of the red-packet activity (HongbaoActionTask, add.chance.url of the app's settings) */
	private final Map<String, Integer> chances = Collections.synchronizedMap(new HashMap<String, Integer>());
	/** orderId -> "1" agreed or "2" refused by the class's teacher */
	private final Map<String, String> audits = Collections.synchronizedMap(new HashMap<String, String>());
	private final List<Dial> dials = Collections.synchronizedList(new ArrayList<Dial>());

	/** One call asked for from the contacts: the signed-in caller and the contact called. */
	public static final class Dial {
		public final Account caller;
		public final Account callee;

		Dial(Account caller, Account callee) {
			this.caller = caller;
			this.callee = callee;
		}
	}

	AlbumEndpoints(RegionServer server) {
		this.server = server;
		server.route("/extend/getClassPhotoDetail.htm", r -> photoList(r));
		server.route("/api/uploadClassAlbum.htm", r -> upload(r));
		server.route("/extend/deleteClassPhoto.htm", r -> deletePhoto(r));
		server.route("/clazz/getClassesByTeacherID.htm", r -> teacherClasses(r));
		server.route("/classCircle/getShareContentByUserId.htm", r -> circleFeed(r));
		server.route("/classCircle/getPersonalClassShare.htm", r -> personalShares(r));
		server.route("/classCircle/deletePersonalClassShare.htm", r -> deleteShare(r));
		server.route("/classCircle/getAllOrUnReadMessage.htm", r -> notices(r));
		server.route("/classCircle/clearAllNewNums.htm", r -> clearNotices(r));
		server.route("/classCircle/getPraiseTimesByUserIds.htm", r -> praiseTimes(r));
		server.route("/address/getAllParentAndColleague.htm", r -> addressBook(r, "teacher"));
		server.route("/address/getClassmateParentAndTeacher.htm", r -> addressBook(r, "parent"));
		server.route("/address/getCourseTeacher.htm", r -> addressBook(r, "student"));
		server.route("/address/getAllTeacherByParent.htm", r -> addressBook(r, "teachers"));
		server.route("/user/getTeaGroupAndCourseInfo.htm", r -> teacherGroups(r));
		server.route("/sx/sxClickDial.htm", r -> dial(r));
		server.route("/act/getHallsOrderList.htm", r -> hallsOrders(r));
		server.route("/act/auditOrder.htm", r -> auditOrder(r));
		server.route("/interface/activity/7/add_chance", r -> addChance(r));
		server.routePrefix("/classCircle/file/", r -> circleFile(r));
		server.routePrefix("/classAlbum/", r -> {
			byte[] bytes = Multipart.FILES.get(r.path().substring("/classAlbum/".length()));
			return bytes == null ? Reply.notFound(r.path()) : new Reply(200, "image/jpeg", bytes);
		});
	}

	/** Whether the teacher in charge of the order's class has agreed to or refused the activated order. */
	public boolean audited(String orderId) {
		return audits.containsKey(orderId);
	}

	/** The calls the app asked for, oldest first. */
	public List<Dial> dials() {
		synchronized (dials) {
			return new ArrayList<Dial>(dials);
		}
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

	/** The signed teacher's classes, each with the ownerId of its teacher in charge (task.ClassListTask). */
	private Reply teacherClasses(Request r) {
		Account me = server.seed().accountById(r.param("accountId"));
		if (me == null || !server.checkSignature(r, r.param("accountId"))) {
			return RegionServer.failure("签名错误");
		}
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (String classId : me.memberClassIds()) {
			Seed.ClassInfo c = server.seed().classById(classId);
			String teacherId = "";
			for (Account a : server.seed().accounts) {
				if (a.isTeacher() && classId.equals(a.chargeClassId)) {
					teacherId = a.ownerId;
				}
			}
			Map<String, Object> o = new LinkedHashMap<String, Object>();
			o.put("classId", classId);
			o.put("className", c == null ? "" : c.name);
			o.put("teacherId", teacherId);
			list.add(o);
		}
		return server.signedJson(RegionServer.successBody("objectList", list));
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
			o.put("praiseList", praises(p, classId));
			o.put("commentList", comments(p));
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
		Map<String, List<Map<String, Object>>> days = new LinkedHashMap<String, List<Map<String, Object>>>();
		for (ClassCircle.Post p : circle().posts()) {
			if (owner == null || !p.account.equals(owner.accountId)
					|| pageUp && p.creationTime >= Long.parseLong(r.param("salt"))) {
				continue;
			}
			Map<String, Object> o = shareObject(p, owner);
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

	/** shareId, shareType 1 (a post) or 2 (a comment): the asking account's own one leaves the circle (DeletePersonalShareTask). */
	private Reply deleteShare(Request r) {
		Account me = server.seed().accountById(r.param("accountId"));
		if (me == null || !server.checkSignature(r, r.param("accountId"))) {
			return RegionServer.failure("签名错误");
		}
		String id = r.param("shareId");
		boolean deleted = "1".equals(r.param("shareType")) ? circle().delete(me.accountId, id)
				: "2".equals(r.param("shareType")) && circle().deleteComment(me.accountId, id);
		if (!deleted) {
			return RegionServer.failure("分享不存在");
		}
		return RegionServer.success();
	}

	/** A post as PersonalClassMsgTask and GetNewClassMsgTask read it (shareContentObj). */
	private Map<String, Object> shareObject(ClassCircle.Post p, Account owner) {
		SimpleDateFormat minute = new SimpleDateFormat("yyyy-MM-dd HH:mm");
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
		o.put("praiseArray", praises(p, classId));
		o.put("commentArray", comments(p));
		return o;
	}

	/** The post's praises, in the order they were given. */
	private List<Map<String, Object>> praises(ClassCircle.Post p, String classId) {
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
		return praises;
	}

	private List<Map<String, Object>> comments(ClassCircle.Post p) {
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
		return comments;
	}

	private static Set<String> of(Map<String, Set<String>> sets, String accountId) {
		if (!sets.containsKey(accountId)) {
			sets.put(accountId, new HashSet<String>());
		}
		return sets.get(accountId);
	}

	/**
	 * The notices of the asking account (GetNewClassMsgTask): praises and comments by others on its posts
	 * and replies to it, newest post first; isNew 1 gives only those not given before, and cleared ones
	 * are gone.
	 */
	private Reply notices(Request r) {
		Account me = server.seed().accountById(r.param("accountId"));
		if (me == null || !server.checkSignature(r, r.param("accountId"))) {
			return RegionServer.failure("签名错误");
		}
		boolean onlyNew = "1".equals(r.param("isNew"));
		List<Map<String, Object>> notices = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> shares = new ArrayList<Map<String, Object>>();
		synchronized (seenNotices) {
			Set<String> seen = of(seenNotices, me.accountId);
			Set<String> cleared = of(clearedNotices, me.accountId);
			for (ClassCircle.Post p : circle().posts()) {
				Account owner = server.seed().accountById(p.account);
				if (owner == null) {
					continue;
				}
				int count = notices.size();
				String classId = owner.memberClassIds().isEmpty() ? "" : owner.memberClassIds().get(0);
				if (p.account.equals(me.accountId)) {
					for (String praiser : p.praisers) {
						if (!praiser.equals(me.accountId)) {
							addNotice(notices, seen, cleared, onlyNew, p, classId, "praise:" + praiser, praiser, 3, "", "", p.creationTime);
						}
					}
				}
				for (JsonObject c : p.comments) {
					String author = c.get("user_id").getAsString();
					boolean toMe = p.account.equals(me.accountId)
							|| c.has("reply_user_id") && c.get("reply_user_id").getAsString().equals(me.accountId);
					if (toMe && !author.equals(me.accountId)) {
						String id = c.get("id").getAsString();
						addNotice(notices, seen, cleared, onlyNew, p, classId, "comment:" + id, author, 2, id,
								c.get("words").getAsString(), c.get("creation_time").getAsLong());
					}
				}
				if (notices.size() > count) {
					Map<String, Object> share = new LinkedHashMap<String, Object>();
					share.put("id", p.id);
					share.put("shareContentObj", shareObject(p, owner));
					shares.add(share);
				}
			}
		}
		return server.signedJson(RegionServer.successBody("classShareNewNumList", notices, "allShareArray", shares));
	}

	private void addNotice(List<Map<String, Object>> notices, Set<String> seen, Set<String> cleared, boolean onlyNew,
			ClassCircle.Post p, String classId, String key, String from, int shareType, String commentId, String words,
			long time) {
		key = p.id + ":" + key;
		if (cleared.contains(key) || onlyNew && seen.contains(key)) {
			return;
		}
		Map<String, Object> n = new LinkedHashMap<String, Object>();
		n.put("headIconUrl", "");
		Map<String, Object> creationTime = new LinkedHashMap<String, Object>();
		creationTime.put("time", time);
		n.put("creationTime", creationTime);
		n.put("classId", classId);
		n.put("commentId", commentId);
		n.put("shareType", shareType);
		n.put("commentContent", words);
		// the piece of the post shown beside the notice: 2 its first picture, 1 its words, 3 its voice
		int pieceType = !p.pics.isEmpty() ? 2 : p.words.length() > 0 || p.voice == null ? 1 : 3;
		n.put("sharePieceType", pieceType);
		n.put("sharePiece", pieceType == 2 ? server.baseUrl() + "/classCircle/file/" + p.id + "_0.jpg" : pieceType == 1 ? p.words : "");
		n.put("userId", userId(from));
		n.put("userName", name(from));
		n.put("shareId", p.id);
		n.put("isNew", seen.add(key) ? 1 : 0);
		notices.add(n);
	}

	/** Clears all notices of the account (ClearNewNumsTask) and its new-notice count on the chat stand-in. */
	private Reply clearNotices(Request r) {
		Account me = server.seed().accountById(r.param("accountId"));
		if (me == null || !server.checkSignature(r, r.param("accountId"))) {
			return RegionServer.failure("签名错误");
		}
		synchronized (seenNotices) {
			Set<String> cleared = of(clearedNotices, me.accountId);
			for (ClassCircle.Post p : circle().posts()) {
				for (String praiser : p.praisers) {
					cleared.add(p.id + ":praise:" + praiser);
				}
				for (JsonObject c : p.comments) {
					cleared.add(p.id + ":comment:" + c.get("id").getAsString());
				}
			}
		}
		circle().clearNewNums(me.accountId);
		return RegionServer.success();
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

	// ---- audit of activated shop orders (verify2.HallsOrderListTask, AuditOrderTask) ----

	/** The orders activated into the class the teacher is in charge of, with their audit state (0 waiting). */
	private Reply hallsOrders(Request r) {
		Account me = server.seed().accountById(r.param("accountId"));
		if (me == null || !server.checkSignature(r, r.param("accountId"))) {
			return RegionServer.failure("签名错误");
		}
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		if (me.chargeClassId.length() > 0) {
			List<Map<String, Object>> orders = new ArrayList<Map<String, Object>>();
			for (Map<String, String> a : server.orders().activations()) {
				if (me.chargeClassId.equals(a.get("classId"))) {
					Map<String, Object> o = new LinkedHashMap<String, Object>();
					o.put("id", a.get("orderId"));
					o.put("name", a.get("studentName"));
					o.put("phone", a.get("phone"));
					String state = audits.get(a.get("orderId"));
					o.put("state", state == null ? "0" : state);
					orders.add(o);
				}
			}
			Seed.ClassInfo c = server.seed().classById(me.chargeClassId);
			Map<String, Object> clazz = new LinkedHashMap<String, Object>();
			clazz.put("classId", me.chargeClassId);
			clazz.put("className", c == null ? "" : c.name);
			clazz.put("orders", orders);
			data.add(clazz);
		}
		return server.signedJson(RegionServer.successBody("data", data));
	}

	/** orderId, state 1 agree / 2 refuse, by the teacher in charge of the order's class. */
	private Reply auditOrder(Request r) {
		Account me = server.seed().accountById(r.param("accountId"));
		if (me == null || !server.checkSignature(r, r.param("accountId"))) {
			return RegionServer.failure("签名错误");
		}
		String state = r.param("state");
		if (!"1".equals(state) && !"2".equals(state)) {
			return RegionServer.failure("参数错误");
		}
		for (Map<String, String> a : server.orders().activations()) {
			if (a.get("orderId").equals(r.param("orderId")) && me.chargeClassId.length() > 0
					&& me.chargeClassId.equals(a.get("classId"))) {
				if (audits.containsKey(a.get("orderId"))) {
					return RegionServer.failure("该订单已审核");
				}
				audits.put(a.get("orderId"), state);
				return RegionServer.success("message", "1".equals(state) ? "已同意" : "已拒绝");
			}
		}
		return RegionServer.failure("订单不存在");
	}

	// ---- red-packet activity (asynctask.extend.HongbaoActionTask) ----

	/** params[userId], params[roleType]: one more chance for the user; answers status 200 and msg. */
	private Reply addChance(Request r) {
		String userId = r.param("params[userId]");
		if (userId == null || server.seed().accountByUserId(userId) == null) {
			return Reply.json(body("status", 404, "msg", "用户不存在"));
		}
		synchronized (chances) {
			Integer n = chances.get(userId);
			chances.put(userId, n == null ? 1 : n + 1);
			return Reply.json(body("status", 200, "msg", "机会+1，共" + chances.get(userId) + "次"));
		}
	}

	private static Map<String, Object> body(Object... pairs) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < pairs.length; i += 2) {
			m.put((String) pairs[i], pairs[i + 1]);
		}
		return m;
	}

	// ---- address book (contacts.ParentColleagueTask, ClassmateParentTeacherTask, CourseTeacherTask,
	// GetTeacherByParentTask), teacher groups (ClassInfoQuery), dial (task.school.ClickDialTask, VoiceCallTask) ----

	private Map<String, Object> contact(Account a, String classId) {
		Map<String, Object> u = new LinkedHashMap<String, Object>();
		u.put("id", a.userId);
		u.put("name", a.name);
		u.put("phone", a.phone);
		u.put("ownerType", a.ownerType);
		u.put("sex", "");
		u.put("accountId", a.accountId);
		u.put("headIcon", "");
		u.put("subject", subjects(a));
		u.put("isInvited", server.signIn().invited(a));
		return u;
	}

	/** The names of the subjects a teacher teaches, comma-joined. */
	private String subjects(Account a) {
		StringBuilder subjects = new StringBuilder();
		for (String id : a.subjectIds) {
			for (Seed.Subject subject : server.seed().subjects) {
				if (subject.id.equals(id)) {
					subjects.append(subjects.length() == 0 ? "" : ",").append(subject.name);
				}
			}
		}
		return subjects.toString();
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
	 * a student, or a parent asking for the teachers only: the teachers.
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

	/** POST accountId (the teacher asked about), signed with it: the teacher's groups and subjects. */
	private Reply teacherGroups(Request r) {
		Account teacher = server.seed().accountById(r.param("accountId"));
		if (teacher == null || !server.checkSignature(r, r.param("accountId"))) {
			return RegionServer.failure("签名错误");
		}
		return RegionServer.success("groupsStr", SignInEndpoints.join(teacher.teacherGroups), "subjectsStr", subjects(teacher));
	}

	/** POST accountId (the caller), toUserId (the contact), signed with accountId: the call is kept. */
	private Reply dial(Request r) {
		Account caller = server.seed().accountById(r.param("accountId"));
		if (caller == null || !server.checkSignature(r, r.param("accountId"))) {
			return RegionServer.failure("签名错误");
		}
		Account callee = server.seed().accountByUserId(r.param("toUserId"));
		if (callee == null) {
			return RegionServer.failure("用户不存在");
		}
		dials.add(new Dial(caller, callee));
		return RegionServer.success("message", "正在为您接通" + callee.name + "，请注意接听来电");
	}
}
