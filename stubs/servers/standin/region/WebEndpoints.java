/*
 * Stand-in for the region server: web page, learning content, news, campaign and media endpoints.
 * Formats follow the app's own parsers; answers are computed from the seed and from what the app sent.
 */
package standin.region;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.region.RegionServer.Reply;
import standin.region.Seed.Column;

public final class WebEndpoints {

	private final RegionServer server;

	WebEndpoints(RegionServer server) {
		this.server = server;
		server.route("/app/diandu.htm", r -> dianDuPage(r));
		server.route("/dock/dockConf.do", r -> dockConfig(r));
		server.route("/extend/getClientActivityList.htm", r -> clientActivities(r));
		server.route("/app/clientActivity.htm", r -> {
			Column c = hotActivity(r.param("activityId"));
			if (c == null) {
				return Reply.notFound("activity " + r.param("activityId"));
			}
			return Reply.text("<html><head><meta charset=\"utf-8\"><title>" + c.title + "</title></head><body><h1>"
					+ c.title + "</h1></body></html>", "text/html;charset=utf-8");
		});
		server.route("/column/getColumnDetailById.htm", r -> columnDetail(r));
		server.route("/column/getColumnListByTypeAndRegionId.htm", r -> columnListByType(r));
		server.route("/dock/infoList.do", r -> dockFeed(r, "m1v3", "infos"));
		server.route("/dock/msgList.do", r -> dockFeed(r, "m2v1", "msgs"));
		server.routePrefix("/dock/h5/", r -> {
			return Reply.text("<html><head><meta charset=\"utf-8\"><title>校园家</title></head><body><p>"
					+ r.path().substring("/dock/h5/".length()) + " " + r.params() + "</p></body></html>",
					"text/html;charset=utf-8");
		});
		server.route("/column/getColumnsByPage.htm", r -> columnsByPage(r));
		server.route("/act/uploadeEpEntryFile.htm", r -> uploadEntryFiles(r, "fileItems", "图片"));
		server.route("/act/uploadeActEntryFile.htm", r -> uploadEntryFiles(r, "fileItems", "图片"));
		server.route("/act/uploadBlueDreamFile.htm", r -> uploadEntryFiles(r, "fileItem", "视频"));
		server.route("/act/addEpEntry.htm", r -> addEntry(r));
		server.route("/act/addExActEntry.htm", r -> addEntry(r));
		server.route("/act/addBlueDreamEntry.htm", r -> addEntry(r));
		server.route("/act/modifyEpEntry.htm", r -> modifyEntry(r));
		server.routePrefix("/act/epEntryFile/", r -> entryFile(r.path().substring("/act/epEntryFile/".length())));
		server.route("/xxt/epdream/myEntryList.htm", r -> myEntries(r));
	}

	/**
	 * A campaign entry the app submitted (/act/addEpEntry.htm; /act/addExActEntry.htm with its actName;
	 * /act/addBlueDreamEntry.htm without imgNum, one video), with the files uploaded under its uuid.
	 */
	public static final class EpEntry {
		public final String accountId;
		public final String uuid;
		public final String name;
		public final String content;
		public final String groupType;
		public final String userTarget;
		public final String actName;
		public final int imgNum;
		/** file name -> bytes, as uploaded */
		public final Map<String, byte[]> files;

		EpEntry(Request r, Map<String, byte[]> files) {
			this.accountId = r.param("accountId");
			this.uuid = r.param("uuid");
			this.name = r.param("entryName");
			this.content = r.param("content");
			this.groupType = r.param("groupType");
			this.userTarget = r.param("userTarget");
			this.actName = r.param("actName");
			this.imgNum = r.param("imgNum") == null ? 0 : Integer.parseInt(r.param("imgNum"));
			this.files = files;
		}
	}

	/** uuid -> the files uploaded for it (file name -> bytes) */
	private final Map<String, Map<String, byte[]>> entryFiles = new java.util.concurrent.ConcurrentHashMap<String, Map<String, byte[]>>();
	private final List<EpEntry> entries = java.util.Collections.synchronizedList(new ArrayList<EpEntry>());

	public List<EpEntry> entries() {
		synchronized (entries) {
			return new ArrayList<EpEntry>(entries);
		}
	}

	/** The upload screens sign only the accountId, with itself as the key. */
	private boolean entrySigned(Request r) {
		String accountId = r.param("accountId");
		Map<String, String> signed = new LinkedHashMap<String, String>();
		signed.put("accountId", accountId);
		return accountId != null && !accountId.isEmpty() && RegionServer.signParams(signed, accountId).equals(r.param("securyKey"));
	}

	/**
	 * POST multipart accountId, uuid, userTarget, groupType (or actName, or duration), securyKey, and the field
	 * of the files: fileItems (three sizes of each picture) or fileItem (the video): keeps the files under the uuid.
	 */
	Reply uploadEntryFiles(Request r, String field, String kind) {
		if (!entrySigned(r)) {
			return RegionServer.failure("签名校验失败");
		}
		String names = r.param(field);
		if (names == null || names.isEmpty() || r.param("uuid") == null) {
			return RegionServer.failure("请选择要上传的" + kind);
		}
		Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
		for (String name : names.split(",")) {
			files.put(name, Multipart.FILES.get(name));
		}
		entryFiles.put(r.param("uuid"), files);
		return RegionServer.success("message", kind + "上传成功");
	}

	/** GET /act/epEntryFile/{uuid}/{file name}: a file uploaded for an entry (the edit screen loads its pictures). */
	Reply entryFile(String path) {
		int slash = path.indexOf('/');
		Map<String, byte[]> files = slash < 0 ? null : entryFiles.get(path.substring(0, slash));
		byte[] file = files == null ? null : files.get(path.substring(slash + 1));
		return file == null ? Reply.notFound(path) : new Reply(200, "image/jpeg", file);
	}

	/**
	 * POST accountId, groupType (or actName, or duration), uuid, entryName, imgNum, content, userTarget, securyKey:
	 * the entry, whose imgNum pictures (three files each), or without imgNum its video, must have been uploaded
	 * under its uuid.
	 */
	Reply addEntry(Request r) {
		if (!entrySigned(r)) {
			return RegionServer.failure("签名校验失败");
		}
		Map<String, byte[]> files = r.param("uuid") == null ? null : entryFiles.get(r.param("uuid"));
		if (files == null || files.size() != (r.param("imgNum") == null ? 1 : Integer.parseInt(r.param("imgNum")) * 3)) {
			return RegionServer.failure("作品图片未上传完整");
		}
		if (r.param("entryName") == null || r.param("entryName").isEmpty()) {
			return RegionServer.failure("作品名称不能为空");
		}
		entries.add(new EpEntry(r, files));
		return RegionServer.success("message", "提交成功");
	}

	/**
	 * POST the fields of /act/addEpEntry.htm with the uuid of the user's entry: the entry as the edit screen sent
	 * it, with the pictures uploaded under its uuid (anew, or those it had).
	 */
	Reply modifyEntry(Request r) {
		if (!entrySigned(r)) {
			return RegionServer.failure("签名校验失败");
		}
		Map<String, byte[]> files = r.param("uuid") == null ? null : entryFiles.get(r.param("uuid"));
		if (files == null || files.size() != Integer.parseInt(r.param("imgNum")) * 3) {
			return RegionServer.failure("作品图片未上传完整");
		}
		if (r.param("entryName") == null || r.param("entryName").isEmpty()) {
			return RegionServer.failure("作品名称不能为空");
		}
		synchronized (entries) {
			for (int i = 0; i < entries.size(); i++) {
				if (entries.get(i).uuid.equals(r.param("uuid")) && entries.get(i).accountId.equals(r.param("accountId"))) {
					entries.set(i, new EpEntry(r, files));
					return RegionServer.success("message", "修改成功");
				}
			}
		}
		return RegionServer.failure("作品不存在");
	}

	/**
	 * GET userId, userTarget, docTitle: the page of the user's entries (of /act/addEpEntry.htm), each with the link
	 * that opens the edit screen through the page's bridge (epId, type, group, content, httpPre, imgNum, videoNum,
	 * canUseType, userId, entryName), its pictures under httpPre.
	 */
	Reply myEntries(Request r) {
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>我的作品</title></head><body><ul>");
		for (EpEntry e : entries()) {
			if (e.accountId.equals(r.param("userId")) && e.groupType != null) {
				html.append("<li>").append(e.name).append(" (").append(e.imgNum).append(")")
						.append(" <a href=\"javascript:androidClientWebView.gotoEditEpUploadActivity('").append(e.uuid).append("','','")
						.append(e.groupType).append("','").append(e.content).append("','").append(server.baseUrl())
						.append("/act/epEntryFile/").append(e.uuid).append("','").append(e.imgNum).append("','0','1','")
						.append(e.accountId).append("','").append(e.name).append("')\">修改</a></li>");
			}
		}
		return Reply.text(html.append("</ul></body></html>").toString(), "text/html;charset=utf-8");
	}

	/**
	 * GET provinceCode, version: the partner dock's configuration (format of the dock SDK's bean.ConfigBean): the
	 * domain is this stand-in, with the data ports of the hot themes screen (NORMAL "10" infos, "3" messages) and
	 * the H5 / app ports its entries open (the H5 pages under /dock/h5/), each requiring the keys the app's rows pass
	 * (MsgInfoXYJAdapter, CircleAdapter). Version 1; code "00001" for a province other than the app's.
	 */
	Reply dockConfig(Request r) {
		Map<String, Object> body = new LinkedHashMap<String, Object>();
		body.put("code", "23".equals(r.param("provinceCode")) ? "00000" : "00001");
		body.put("version", 1);
		body.put("domain", server.baseUrl());
		body.put("appToapp", operation(port("1", "", "uId", "circleId"), port("2", "", "uId", "circleId")));
		body.put("normal", operation(port("10", "/dock/infoList.do", "uId"), port("3", "/dock/msgList.do", "uId")));
		body.put("appToh5", operation(port("1", "/dock/h5/circle.htm", "circleId"), port("2", "/dock/h5/msg.htm", "postId")));
		return Reply.json(body);
	}

	private static Map<String, Object> operation(Object... ports) {
		Map<String, Object> operation = new LinkedHashMap<String, Object>();
		List<Object> list = new ArrayList<Object>();
		for (Object p : ports) {
			list.add(p);
		}
		operation.put("funcPorts", list);
		return operation;
	}

	private static Map<String, Object> port(String id, String url, String... required) {
		Map<String, Object> port = new LinkedHashMap<String, Object>();
		port.put("id", id);
		port.put("url", url);
		List<Object> params = new ArrayList<Object>();
		for (String name : required) {
			Map<String, Object> param = new LinkedHashMap<String, Object>();
			param.put("name", name);
			param.put("required", true);
			param.put("desc", "circleId".equals(name) ? "圈子ID" : "postId".equals(name) ? "帖子ID" : "用户ID");
			params.add(param);
		}
		port.put("params", params);
		return port;
	}

	/**
	 * POST accountId, regionId, schoolId, userType when logged in (signed with the accountId): the free-data
	 * campaigns, in the keys task.activity.ClientActivityList reads; they are the seed's hot activities (m2v1), with
	 * the clicks they had as their user count.
	 */
	Reply clientActivities(Request r) {
		String accountId = r.param("accountId");
		if (accountId != null && !server.checkSignature(r, accountId)) {
			return RegionServer.failure("签名校验失败");
		}
		List<Map<String, Object>> array = new ArrayList<Map<String, Object>>();
		List<Column> hot = server.seed().layout == null ? null : server.seed().layout.get("m2v1");
		if (hot != null) {
			for (Column c : hot) {
				Map<String, Object> item = new LinkedHashMap<String, Object>();
				item.put("id", c.id);
				item.put("name", c.title);
				item.put("beginTime", (c.startTime.isEmpty() ? "2024-01-01" : c.startTime) + " 00:00:00.000");
				item.put("userCount", server.home().clickCount(c.id));
				item.put("url", server.baseUrl() + "/app/clientActivity.htm");
				item.put("picUrl", server.baseUrl() + "/images/" + c.pic);
				item.put("sponsorName", server.seed().region.regionName);
				array.add(item);
			}
		}
		return RegionServer.success("clientActivityarray", array);
	}

	/** GET id: the article page of a column (the news and content screens load it into their web view). */
	Reply columnDetail(Request r) {
		String id = r.param("id");
		if (id != null && server.seed().layout != null) {
			for (List<Column> columns : server.seed().layout.values()) {
				for (Column c : columns) {
					if (c.id.equals(id)) {
						return Reply.text("<html><head><meta charset=\"utf-8\"><title>" + c.title + "</title></head><body><h1>"
								+ c.title + "</h1><p>" + c.content + "</p></body></html>", "text/html;charset=utf-8");
					}
				}
			}
		}
		return Reply.notFound("column " + id);
	}

	/**
	 * GET uId, roleScope, cityCodes, grades: the dock's feeds for the hot themes screen (formats of the dock SDK's
	 * beans InfoList / MsgList): the region's notices (m1v3) as "家长无忧" infos, its hot activities (m2v1) as
	 * messages; newer first by their order, an hour apart (messages half an hour older).
	 */
	Reply dockFeed(Request r, String module, String key) {
		if (r.param("uId") == null) {
			Map<String, Object> body = new LinkedHashMap<String, Object>();
			body.put("code", "00002");
			body.put(key, new ArrayList<Object>());
			return Reply.json(body);
		}
		List<Column> columns = server.seed().layout == null ? null : server.seed().layout.get(module);
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		long now = System.currentTimeMillis();
		if (columns != null) {
			for (Column c : columns) {
				Map<String, Object> item = new LinkedHashMap<String, Object>();
				long pushTime = now - c.order * 3600000L - ("infos".equals(key) ? 0 : 1800000L);
				if ("infos".equals(key)) {
					item.put("relateId", c.id);
					item.put("title", c.title);
					item.put("desc", c.content.isEmpty() ? c.title : c.content);
					item.put("pushTime", pushTime);
				} else {
					item.put("contentId", c.id);
					item.put("aTitle", c.title);
					item.put("bTitle", c.content.isEmpty() ? c.title : c.content);
					item.put("pushTime", String.valueOf(pushTime));
					item.put("contentType", "1");
				}
				list.add(item);
			}
		}
		Map<String, Object> body = new LinkedHashMap<String, Object>();
		body.put("code", "00000");
		body.put(key, list);
		return Reply.json(body);
	}

	private Column hotActivity(String id) {
		List<Column> hot = server.seed().layout == null ? null : server.seed().layout.get("m2v1");
		if (hot != null) {
			for (Column c : hot) {
				if (c.id.equals(id)) {
					return c;
				}
			}
		}
		return null;
	}

	/** layout module of a column type (ColumnTypeEnum value to its image code) */
	private static String module(String columnType) {
		if ("1426".equals(columnType)) {
			return "m1v3";
		}
		if ("1427".equals(columnType)) {
			return "m1v4";
		}
		return null;
	}

	/**
	 * POST columnTypesStr, pageIndex (from 1), pageSize (+ accountId when logged in): one page of the columns of
	 * that type, in the keys column.task.ColumnPageTask reads. A column with a picture is an activity ("精彩活动"),
	 * one without a system message ("系统消息"). The news columns (1427, m1v4) carry their page's address in "c".
	 */
	Reply columnsByPage(Request r) {
		String module = module(r.param("columnTypesStr"));
		List<Column> all = module == null || server.seed().layout == null ? null : server.seed().layout.get(module);
		if (all == null) {
			all = new ArrayList<Column>();
		}
		int pageIndex = Math.max(1, Integer.parseInt(r.param("pageIndex")));
		int pageSize = Integer.parseInt(r.param("pageSize"));
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = (pageIndex - 1) * pageSize; i < all.size() && i < pageIndex * pageSize; i++) {
			Column c = all.get(i);
			Map<String, Object> item = new LinkedHashMap<String, Object>();
			item.put("id", c.id);
			item.put("ti", c.title);
			// the news list (1427) opens a column at its "c"
			item.put("c", "m1v4".equals(module) ? server.home().absolute(c.url) : c.content);
			item.put("tpu", server.home().absolute(c.url));
			item.put("a", String.valueOf(c.openType));
			item.put("category", c.pic == null ? "系统消息" : "精彩活动");
			if (c.pic != null) {
				item.put("p", c.pic);
			}
			list.add(item);
		}
		return RegionServer.success("prefix", server.baseUrl() + "/images/", "columnList", list);
	}

	/**
	 * POST accountId, columnType, regionId (the user's city, "1401"), signed with the accountId:
	 * the columns of that type, in the keys asynctask ColumnListTask reads. The news (教育新闻 6501, 教育资讯 1406) are
	 * the layout's news columns (m1v4), the 活动专区 (1402) its hot activities (m2v1); none for another type, or for a
	 * city outside the region.
	 */
	Reply columnListByType(Request r) {
		String accountId = r.param("accountId");
		if (!server.checkSignature(r, accountId)) {
			return RegionServer.failure("签名校验失败");
		}
		String type = r.param("columnType");
		String module = "6501".equals(type) || "1406".equals(type) ? "m1v4" : "1402".equals(type) ? "m2v1" : null;
		List<Column> all = module == null || server.seed().layout == null
				|| !String.valueOf(r.param("regionId")).startsWith(server.seed().region.regionId.substring(0, 2)) ? null
				: server.seed().layout.get(module);
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		if (all != null) {
			for (Column c : all) {
				String time = (c.startTime.isEmpty() ? "2024-01-01" : c.startTime) + " 00:00:00";
				Map<String, Object> item = new LinkedHashMap<String, Object>();
				item.put("id", c.id);
				item.put("type", Integer.parseInt(type));
				item.put("title", c.title);
				item.put("modifyTime", time);
				item.put("publishTime", time);
				item.put("clickedCount", String.valueOf(server.home().clickCount(c.id)));
				item.put("content", c.content);
				item.put("source", server.seed().region.regionName);
				item.put("remark", c.content);
				item.put("pictureUrl", c.pic == null ? "" : server.baseUrl() + "/images/" + c.pic);
				item.put("regionId", server.seed().region.regionId);
				list.add(item);
			}
		}
		return RegionServer.success("columnList", list);
	}

	/**
	 * The reading page of the "点读" partner: one sentence per line; the page asks the app through the
	 * WebViewJavascriptBridge to record (startRecord {content,id}), stop (stopRecord) and play back (playBack {id}),
	 * and shows the score the app answers with getRecordScore.
	 */
	Reply dianDuPage(Request r) {
		String[] lines = { "I like apples.", "This is my school bag." };
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>英语点读宝</title></head><body>");
		for (int i = 0; i < lines.length; i++) {
			html.append("<p id=\"s").append(i).append("\">").append(lines[i])
					.append(" <button onclick=\"rec('s").append(i).append("')\">读</button>")
					.append(" <span class=\"score\"></span></p>");
		}
		html.append("<script>")
				.append("function rec(id){var p=document.getElementById(id);")
				.append("WebViewJavascriptBridge.callHandler('startRecord',{content:p.firstChild.nodeValue.trim(),id:id});")
				.append("setTimeout(function(){WebViewJavascriptBridge.callHandler('stopRecord',{});},3000);}")
				.append("document.addEventListener('WebViewJavascriptBridgeReady',function(){")
				.append("WebViewJavascriptBridge.registerHandler('getRecordScore',function(d,cb){")
				.append("var r=JSON.parse(d.data);var id=d.url.substring(d.url.lastIndexOf('/')+1);")
				.append("document.getElementById(id).querySelector('.score').textContent=r.lines[0].score;cb('ok');});")
				.append("WebViewJavascriptBridge.registerHandler('recordErrorCallback',function(e,cb){alert('录音失败 '+e);});")
				.append("},false);</script></body></html>");
		return Reply.text(html.toString(), "text/html;charset=utf-8");
	}
}
