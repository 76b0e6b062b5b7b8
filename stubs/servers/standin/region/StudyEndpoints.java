/*
 * Stand-in for the region server: study-tab endpoints. The third-party CP list
 * (/extend/getExThirdPartCpList.htm, format of task.cp.ThirdPartCpList), CP usage records
 * (/extend/addExCpUsage.htm, /extend/modifyExCpUsage.htm: task.cp.AddExCpUsage / ModifyExCpUsage),
 * the small CP page the entries point at (/app/cp.htm) and the order page their 立即订购 opens
 * (/xxt/cpOrder/cpOrder.htm).
 */
package standin.region;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import standin.region.RegionServer.Reply;
import standin.region.Seed.Cp;

public final class StudyEndpoints {

	/** One opening of a CP by an account. */
	public static final class Usage {
		public final String id;
		public final String accountId;
		public final String cpId;
		public final String appPage;
		public final long openedAt;
		public volatile long closedAt;

		Usage(String id, String accountId, String cpId, String appPage, long openedAt) {
			this.id = id;
			this.accountId = accountId;
			this.cpId = cpId;
			this.appPage = appPage;
			this.openedAt = openedAt;
		}
	}

	private final RegionServer server;
	private final Map<String, Usage> usages = new ConcurrentHashMap<String, Usage>();

	StudyEndpoints(RegionServer server) {
		this.server = server;
		server.route("/extend/getExThirdPartCpList.htm", r -> cpList(r));
		server.route("/extend/addExCpUsage.htm", r -> addUsage(r));
		server.route("/extend/modifyExCpUsage.htm", r -> closeUsage(r));
		server.route("/app/cp.htm", r -> cpPage(r));
		server.route("/xxt/cpOrder/cpOrder.htm", r -> cpOrderPage(r));
	}

	public List<Usage> usages() {
		return new ArrayList<Usage>(usages.values());
	}

	/** POST accountId when logged in (no signature). */
	Reply cpList(Request r) {
		List<Map<String, Object>> array = new ArrayList<Map<String, Object>>();
		for (Cp cp : server.seed().cps) {
			Map<String, Object> item = new LinkedHashMap<String, Object>();
			item.put("id", cp.id);
			item.put("code", cp.code);
			item.put("name", cp.name);
			item.put("title", cp.title);
			item.put("cpType", cp.cpType);
			item.put("description", cp.description);
			if (cp.logo != null) {
				item.put("logoUrl", cp.logo);
			}
			item.put("sections", cp.sections);
			item.put("needToken", cp.needToken);
			item.put("pageUrl", server.home().absolute(cp.pageUrl));
			item.put("clickCount", clickCount(cp));
			item.put("displayOrder", cp.displayOrder);
			item.put("thirdPartType", cp.thirdPartType);
			item.put("typeName", cp.typeName);
			item.put("serviceIds", cp.serviceIds);
			item.put("freeStatus", cp.freeStatus);
			array.add(item);
		}
		return RegionServer.success("urlPrefix", server.baseUrl() + "/images/", "exThirdPartCpArray", array);
	}

	/** POST accountId, cpId, appPage (+ deviceNumber, appVersion), signed with the accountId. */
	Reply addUsage(Request r) {
		String accountId = r.param("accountId");
		if (!server.checkSignature(r, accountId)) {
			return RegionServer.failure("签名校验失败");
		}
		if (server.seed().accountById(accountId) == null) {
			return RegionServer.failure("账号不存在");
		}
		if (cp(r.param("cpId")) == null) {
			return RegionServer.failure("应用不存在");
		}
		String id = UUID.randomUUID().toString().replace("-", "");
		usages.put(id, new Usage(id, accountId, r.param("cpId"), r.param("appPage"), System.currentTimeMillis()));
		return RegionServer.success("exCpUsageId", id);
	}

	/** POST accountId, exCpUsageId, signed with the accountId: closes the usage. */
	Reply closeUsage(Request r) {
		String accountId = r.param("accountId");
		if (!server.checkSignature(r, accountId)) {
			return RegionServer.failure("签名校验失败");
		}
		Usage usage = usages.get(String.valueOf(r.param("exCpUsageId")));
		if (usage == null || !usage.accountId.equals(accountId)) {
			return RegionServer.failure("使用记录不存在");
		}
		usage.closedAt = System.currentTimeMillis();
		return RegionServer.success("message", "使用记录已更新");
	}

	Reply cpPage(Request r) {
		Cp cp = cp(r.param("id"));
		if (cp == null) {
			return Reply.notFound("cp " + r.param("id"));
		}
		return Reply.text("<html><head><meta charset=\"utf-8\"><title>" + cp.title + "</title></head><body><h1>"
				+ cp.title + "</h1><p>" + cp.description + "</p></body></html>", "text/html;charset=utf-8");
	}

	/** GET code (+ token when logged in): the order page of the CP of that code. */
	Reply cpOrderPage(Request r) {
		for (Cp cp : server.seed().cps) {
			if (cp.code.equals(r.param("code"))) {
				return Reply.text("<html><head><meta charset=\"utf-8\"><title>订购" + cp.name + "</title></head><body><h1>"
						+ cp.name + "</h1><p>" + cp.description + "</p></body></html>", "text/html;charset=utf-8");
			}
		}
		return Reply.notFound("cp " + r.param("code"));
	}

	private int clickCount(Cp cp) {
		int count = cp.clickCount;
		for (Usage u : usages.values()) {
			if (u.cpId.equals(cp.id)) {
				count++;
			}
		}
		return count;
	}

	private Cp cp(String id) {
		for (Cp cp : server.seed().cps) {
			if (cp.id.equals(id)) {
				return cp;
			}
		}
		return null;
	}
}
