/*
 * Stand-in for the region server: home-screen endpoints. The column layout
 * (/api/getLayoutJson.htm with a token, /api/getUnloginLayoutJson.htm) in the format of
 * column.task.LayoutTask2, column click counts (/column/uploadAddedClickCount.htm), the
 * small pages and pictures the columns point at (/app/column.htm, /images/...), and the
 * 教育直通车 address (/api/getDirectUrl.htm, b.link.DirectUrlTask) with its page (/app/jyztc.htm).
 */
package standin.region;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import standin.region.RegionServer.Reply;
import standin.region.Seed.Column;

public final class HomeEndpoints {

	private final RegionServer server;
	/** clicks the app uploaded, per column id */
	private final Map<String, Integer> addedClicks = new ConcurrentHashMap<String, Integer>();

	HomeEndpoints(RegionServer server) {
		this.server = server;
		server.route("/api/getLayoutJson.htm", r -> layout(r, true));
		server.route("/api/getUnloginLayoutJson.htm", r -> layout(r, false));
		server.route("/column/uploadAddedClickCount.htm", r -> uploadClicks(r));
		server.route("/app/column.htm", r -> columnPage(r));
		server.route("/api/getDirectUrl.htm", r -> directUrl(r));
		server.route("/app/jyztc.htm", r -> directPage(r));
		server.routePrefix("/images/", r -> picture(r.path().substring("/images/".length())));
	}

	/** The seed's clicks plus those the app uploaded. */
	public int clickCount(String columnId) {
		Column c = column(columnId);
		Integer added = addedClicks.get(columnId);
		return (c == null ? 0 : c.click) + (added == null ? 0 : added);
	}

	/**
	 * Logged in: POST token, N, appVersion, appPlatform, signed with the token, which must be one
	 * /api/getToken.htm issued and not expired. Failures are read from "error".
	 */
	Reply layout(Request r, boolean loggedIn) {
		if (loggedIn) {
			String token = r.param("token");
			if (server.signIn().tokenUserId(token) == null) {
				return error("无效或者已过期的token值");
			}
			if (!server.checkSignature(r, token)) {
				return error("签名校验失败");
			}
		}
		Map<String, Object> layout = new LinkedHashMap<String, Object>();
		if (server.seed().layout != null) {
			for (Map.Entry<String, List<Column>> module : server.seed().layout.entrySet()) {
				List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
				for (Column c : module.getValue()) {
					if (loggedIn || !c.loginOnly) {
						data.add(columnJson(c));
					}
				}
				if (data.isEmpty()) {
					continue;
				}
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("hash", RegionServer.md5Hex(RegionServer.GSON.toJson(data)));
				m.put("data", data);
				layout.put(module.getKey(), m);
			}
		}
		return RegionServer.success("prefix", server.baseUrl() + "/images/", "cporder", server.seed().cpOrder,
				"layout", layout);
	}

	/** POST cmArrayStr = [{"id":..,"count":..}] (no signature). */
	Reply uploadClicks(Request r) {
		String list = r.param("cmArrayStr");
		if (list == null) {
			return RegionServer.failure("参数错误");
		}
		JsonArray items;
		try {
			items = JsonParser.parseString(list).getAsJsonArray();
		} catch (RuntimeException e) {
			return RegionServer.failure("参数格式错误");
		}
		int total = 0;
		for (JsonElement e : items) {
			JsonObject o = e.getAsJsonObject();
			String id = o.get("id").getAsString();
			int count = o.get("count").getAsInt();
			Integer old = addedClicks.get(id);
			addedClicks.put(id, (old == null ? 0 : old) + count);
			total += count;
		}
		return RegionServer.success("message", "已记录" + total + "次点击");
	}

	Reply columnPage(Request r) {
		Column c = column(r.param("id"));
		if (c == null) {
			return Reply.notFound("column " + r.param("id"));
		}
		return Reply.text("<html><head><meta charset=\"utf-8\"><title>" + c.title + "</title></head><body><h1>"
				+ c.title + "</h1><p>" + clickCount(c.id) + "人已浏览</p></body></html>", "text/html;charset=utf-8");
	}

	/** POST xxtCode (+ accountId when logged in), not signed: the address of the region's 教育直通车 page. */
	Reply directUrl(Request r) {
		if (!server.seed().region.regionId.equals(r.param("xxtCode"))) {
			return RegionServer.failure("该地区未开通教育直通车");
		}
		String accountId = r.param("accountId");
		if (accountId != null && server.seed().accountById(accountId) == null) {
			return RegionServer.failure("账号不存在");
		}
		return RegionServer.success("url", server.baseUrl() + "/app/jyztc.htm?xxtCode=" + r.param("xxtCode")
				+ (accountId == null ? "" : "&accountId=" + accountId));
	}

	/** GET xxtCode (+ accountId): the 教育直通车 page, greeting the account it was asked for. */
	Reply directPage(Request r) {
		Seed.Account a = r.param("accountId") == null ? null : server.seed().accountById(r.param("accountId"));
		return Reply.text("<html><head><meta charset=\"utf-8\"><title>教育直通车</title></head><body><h1>"
				+ server.seed().region.regionName + "教育直通车</h1><p>" + (a == null ? "欢迎访问" : a.name + "，您好")
				+ "</p></body></html>", "text/html;charset=utf-8");
	}

	/** A small PNG whose colour follows the name. */
	static Reply picture(String name) throws Exception {
		BufferedImage image = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
		Color color = new Color(0x808080 | (name.hashCode() & 0x7f7f7f));
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				image.setRGB(x, y, color.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return new Reply(200, "image/png", out.toByteArray());
	}

	private Map<String, Object> columnJson(Column c) {
		Map<String, Object> item = new LinkedHashMap<String, Object>();
		item.put("id", c.id);
		item.put("order", c.order);
		item.put("t", c.title);
		item.put("n", c.nickname == null ? c.title : c.nickname);
		item.put("url", absolute(c.url));
		item.put("cpid", c.cpid == null ? "" : c.cpid);
		item.put("click", clickCount(c.id));
		item.put("st", c.startTime);
		item.put("et", c.endTime);
		item.put("ss", c.content);
		item.put("source", c.source);
		item.put("ot", c.openType);
		item.put("city", server.seed().region.regionId);
		if (c.pic != null) {
			item.put("pic", c.pic);
		}
		return item;
	}

	private Column column(String id) {
		if (id == null || server.seed().layout == null) {
			return null;
		}
		for (List<Column> columns : server.seed().layout.values()) {
			for (Column c : columns) {
				if (id.equals(c.id)) {
					return c;
				}
			}
		}
		return null;
	}

	String absolute(String url) {
		return url != null && url.startsWith("/") ? server.baseUrl() + url : url;
	}

	private static Reply error(String error) {
		Map<String, Object> body = new LinkedHashMap<String, Object>();
		body.put("success", "0");
		body.put("error", error);
		return Reply.json(body);
	}
}
