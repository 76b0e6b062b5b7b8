/*
 * Stand-in for the region server: chat endpoints (file upload for chat messages, contacts of a conversation).
 * Formats follow the app's own parsers; answers are computed from the seed and from what the app sent.
 */
package standin.region;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.chat.ChatServer;
import standin.region.RegionServer.Reply;
import standin.region.Seed.Account;

public final class ChatEndpoints {

	private final RegionServer server;

	/** fileId -> bytes of the file the app uploaded for a video / file chat message */
	private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();

	/** the chat stand-in the blessings and the discussions' closing went through, once a test links it */
	private volatile ChatServer chat;

	ChatEndpoints(RegionServer server) {
		this.server = server;
		server.route("/extend/getMpGroupBlessMsgList.htm", r -> blessings(r));
		server.route("/user/uploadFile.htm", r -> uploadFile(r));
		// the file address prefix of the signed-in user: <prefix>/android/video|file/<yyyyMMdd>/<fileId>.<ext>
		server.routePrefix("/files/android/", r -> download(r));
		server.route("/android/queryAccounts.htm", r -> queryAccounts(r));
	}

	/** The blessing board reads the blessings relayed by this chat stand-in, a class group's info whether its discussion is closed. */
	public void blessingsFrom(ChatServer chat) {
		this.chat = chat;
	}

	/** The linked chat stand-in, or null. */
	ChatServer linked() {
		return chat;
	}

	/** The bytes uploaded under the file id, or null. */
	public byte[] file(String fileId) {
		return files.get(fileId);
	}

	/**
	 * Multipart accountId, fileId, fileFormat, msgType, classId, fileItem; securyKey signs the five text fields
	 * with the accountId (ChatActivity.uploadFile).
	 */
	Reply uploadFile(Request r) {
		Map<String, String> signed = new LinkedHashMap<String, String>();
		for (String key : new String[] { "accountId", "fileId", "fileFormat", "msgType", "classId" }) {
			signed.put(key, r.param(key) == null ? "" : r.param(key));
		}
		String accountId = r.param("accountId");
		if (accountId == null || !RegionServer.signParams(signed, accountId).equals(r.param("securyKey"))) {
			return RegionServer.failure("签名校验失败");
		}
		byte[] content = r.param("fileItem") == null ? null : Multipart.FILES.get(r.param("fileItem"));
		if (content == null || r.param("fileId") == null) {
			return RegionServer.failure("文件不存在");
		}
		files.put(r.param("fileId"), content);
		return RegionServer.success();
	}

	/**
	 * POST accountId, signed with it: the blessings sent to the account's groups (GetMpGroupBlessMsgTask reads
	 * mpGroupBlessMsgArray: content, creationTime "yyyy-MM-dd HH:mm:ss.SSS", headIcon, fromUserName).
	 */
	Reply blessings(Request r) {
		String accountId = r.param("accountId");
		if (!server.checkSignature(r, accountId)) {
			return RegionServer.failure("签名校验失败");
		}
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		ChatServer linked = chat;
		for (ChatServer.Blessing b : linked == null ? new ArrayList<ChatServer.Blessing>() : linked.blessings(accountId)) {
			Account from = server.seed().accountById(b.fromAccountId);
			Map<String, Object> item = new LinkedHashMap<String, Object>();
			item.put("content", b.text);
			item.put("creationTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(b.time));
			item.put("headIcon", "");
			item.put("fromUserName", from == null ? "" : from.name);
			list.add(item);
		}
		return RegionServer.success("mpGroupBlessMsgArray", list);
	}

	/** GET of an uploaded video or file by its id (the date folder is the day the app names). */
	Reply download(Request r) {
		String name = r.path().substring(r.path().lastIndexOf('/') + 1);
		byte[] content = files.get(name.indexOf('.') < 0 ? name : name.substring(0, name.indexOf('.')));
		return content == null ? Reply.notFound(r.path()) : new Reply(200, "application/octet-stream", content);
	}

	/** POST accountId, ids (comma-joined), signed with accountId; {"userList":[...]} as UserApi.queryAccounts reads. */
	Reply queryAccounts(Request r) {
		String accountId = r.param("accountId");
		if (!server.checkSignature(r, accountId)) {
			return RegionServer.failure("签名校验失败");
		}
		List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
		String ids = r.param("ids");
		for (String id : ids == null ? new String[0] : ids.split(",")) {
			Account a = server.seed().accountById(id);
			if (a == null) {
				continue;
			}
			Map<String, Object> user = new LinkedHashMap<String, Object>();
			user.put("accountId", a.accountId);
			user.put("id", a.userId);
			user.put("userName", a.username);
			user.put("userRealName", a.name);
			user.put("ownerType", a.ownerType);
			user.put("message", "");
			user.put("headIcon", "");
			users.add(user);
		}
		return RegionServer.success("userList", users);
	}
}
