/*
 * Stand-in for the region server: logs and statistics the app uploads. Login log
 * (/api/logLogin.htm: util.UserApi.logLogin; /api/updateLoginLog.htm: task.UpdateLoginLogTask),
 * module and banner mining (/api/uploadModuleMining.htm, /datamining/uploadBannerMining.htm:
 * config.mining.*Uploader), crash reports (/android/recordError.htm: AppApplication), the device
 * user count (/android/addAndroidUserNum.htm: FrameActivity) and IMEIs (/imei/saveImeiExtract.htm).
 */
package standin.region;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import standin.region.RegionServer.Reply;

public final class LogEndpoints {

	/** One login of an account; logoutAt stays 0 until /api/updateLoginLog.htm. */
	public static final class LoginLog {
		public final String logId;
		public final String accountId;
		public final String deviceNumber;
		public final long loginAt;
		public volatile long logoutAt;

		LoginLog(String logId, String accountId, String deviceNumber, long loginAt) {
			this.logId = logId;
			this.accountId = accountId;
			this.deviceNumber = deviceNumber;
			this.loginAt = loginAt;
		}
	}

	private final RegionServer server;
	private final Map<String, LoginLog> loginLogs = new ConcurrentHashMap<String, LoginLog>();
	private final List<Map<String, String>> moduleMinings = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	private final List<Map<String, String>> bannerMinings = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	private final List<String> crashReports = Collections.synchronizedList(new ArrayList<String>());
	private final Map<String, String> imeis = new ConcurrentHashMap<String, String>();
	private final AtomicInteger androidUsers = new AtomicInteger();

	LogEndpoints(RegionServer server) {
		this.server = server;
		server.route("/api/logLogin.htm", r -> logLogin(r));
		server.route("/api/updateLoginLog.htm", r -> updateLoginLog(r));
		server.route("/api/uploadModuleMining.htm", r -> mining(r, moduleMinings));
		server.route("/datamining/uploadBannerMining.htm", r -> mining(r, bannerMinings));
		server.route("/android/recordError.htm", r -> recordError(r));
		server.route("/android/addAndroidUserNum.htm", r -> {
			androidUsers.incrementAndGet();
			return Reply.text("1", "text/plain;charset=utf-8");
		});
		server.route("/imei/saveImeiExtract.htm", r -> saveImei(r));
	}

	// ---- for tests ----

	public List<LoginLog> loginLogs() {
		return new ArrayList<LoginLog>(loginLogs.values());
	}

	/** Each uploaded module-mining record (id, moduleId, name, userId, creationTime ...). */
	public List<Map<String, String>> moduleMinings() {
		synchronized (moduleMinings) {
			return new ArrayList<Map<String, String>>(moduleMinings);
		}
	}

	/** Each uploaded banner-mining record (id, userId, moduleName, creationTime ...). */
	public List<Map<String, String>> bannerMinings() {
		synchronized (bannerMinings) {
			return new ArrayList<Map<String, String>>(bannerMinings);
		}
	}

	/** Stack traces the app reported (sent in the "username" param). */
	public List<String> crashReports() {
		synchronized (crashReports) {
			return new ArrayList<String>(crashReports);
		}
	}

	public int androidUserCount() {
		return androidUsers.get();
	}

	public String imei(String accountId) {
		return imeis.get(accountId);
	}

	// ---- endpoints ----

	/** POST accountId, platformType (+ deviceNumber), signed with the accountId. */
	Reply logLogin(Request r) {
		String accountId = r.param("accountId");
		if (!server.checkSignature(r, accountId)) {
			return RegionServer.failure("签名校验失败");
		}
		if (server.seed().accountById(accountId) == null) {
			return RegionServer.failure("账号不存在");
		}
		String logId = UUID.randomUUID().toString().replace("-", "");
		loginLogs.put(logId, new LoginLog(logId, accountId, r.param("deviceNumber"), System.currentTimeMillis()));
		return RegionServer.success("logId", logId);
	}

	/** POST accountId, logId, signed with the accountId: marks the logout. */
	Reply updateLoginLog(Request r) {
		String accountId = r.param("accountId");
		if (!server.checkSignature(r, accountId)) {
			return RegionServer.failure("签名校验失败");
		}
		LoginLog log = loginLogs.get(String.valueOf(r.param("logId")));
		if (log == null || !log.accountId.equals(accountId)) {
			return RegionServer.failure("登录日志不存在");
		}
		log.logoutAt = System.currentTimeMillis();
		return RegionServer.success("message", "登录日志已更新");
	}

	/** POST accountId, mListStr (a JSON array of records), signed with the accountId. */
	Reply mining(Request r, List<Map<String, String>> into) {
		String accountId = r.param("accountId");
		if (!server.checkSignature(r, accountId)) {
			return RegionServer.failure("签名校验失败");
		}
		List<Map<String, String>> records = new ArrayList<Map<String, String>>();
		try {
			for (JsonElement e : JsonParser.parseString(r.param("mListStr")).getAsJsonArray()) {
				Map<String, String> record = new LinkedHashMap<String, String>();
				for (Map.Entry<String, JsonElement> field : e.getAsJsonObject().entrySet()) {
					record.put(field.getKey(), field.getValue().isJsonNull() ? null : field.getValue().getAsString());
				}
				records.add(record);
			}
		} catch (RuntimeException e) {
			return RegionServer.failure("参数格式错误");
		}
		into.addAll(records);
		return RegionServer.success("message", "已上传" + records.size() + "条记录");
	}

	/** POST username = the stack trace (not signed). */
	Reply recordError(Request r) {
		String trace = r.param("username");
		if (trace == null || trace.length() == 0) {
			return RegionServer.failure("错误信息为空");
		}
		crashReports.add(trace);
		return RegionServer.success("message", "已记录");
	}

	/** POST accountId, userId, imei, signed with the accountId. */
	Reply saveImei(Request r) {
		String accountId = r.param("accountId");
		if (!server.checkSignature(r, accountId)) {
			return RegionServer.failure("签名校验失败");
		}
		if (server.seed().accountById(accountId) == null) {
			return RegionServer.failure("账号不存在");
		}
		if (r.param("imei") != null) {
			imeis.put(accountId, r.param("imei"));
		}
		return RegionServer.success();
	}
}
