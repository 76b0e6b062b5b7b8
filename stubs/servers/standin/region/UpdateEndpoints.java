/*
 * Stand-in for the region server: version check and region config, as Main.VersionChecker reads
 * them. /m/szxy-update-sx.html is the update properties file (versionCode, versionName,
 * secondaryVersionCode, updateTime, downloadUrl, updateText; UTF-8, as Main re-decodes it),
 * /m/dbconfig.txt the region CSV for table website_config (R.string.dbconfig_update_url), and
 * /m/szxy-CODE.apk the package service.UpdateService downloads. It serves the seed's version, the
 * app's own, so no update is offered until a test publishes a newer one.
 */
package standin.region;

import standin.region.RegionServer.Reply;
import standin.region.Seed.AppVersion;
import standin.region.Seed.Region;

public final class UpdateEndpoints {

	public static final String UPDATE_PATH = "/m/szxy-update-sx.html";
	public static final String DBCONFIG_PATH = "/m/dbconfig.txt";

	private final RegionServer server;
	private volatile byte[] apk;

	UpdateEndpoints(RegionServer server) {
		this.server = server;
		server.route(UPDATE_PATH, r -> updateProperties());
		server.route(DBCONFIG_PATH, r -> regionCsv());
		server.routePrefix("/m/szxy-", r -> apk(r.path()));
	}

	// ---- for tests ----

	/** Offers a new version: the properties file then names it, and its package is served. */
	public synchronized void publish(int versionCode, String versionName, String updateText, byte[] apkBytes) {
		AppVersion app = server.seed().app;
		app.versionCode = versionCode;
		app.versionName = versionName;
		app.updateText = updateText;
		app.updateTime = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		this.apk = apkBytes;
	}

	/** A higher value than the app's makes it reload the region CSV. */
	public synchronized void setSecondaryVersionCode(int secondaryVersionCode) {
		server.seed().app.secondaryVersionCode = secondaryVersionCode;
	}

	public String downloadUrl() {
		return server.baseUrl() + "/m/szxy-" + server.seed().app.versionCode + ".apk";
	}

	// ---- endpoints ----

	synchronized Reply updateProperties() {
		AppVersion app = server.seed().app;
		StringBuilder sb = new StringBuilder();
		sb.append("versionCode=").append(app.versionCode).append('\n');
		sb.append("versionName=").append(app.versionName).append('\n');
		sb.append("secondaryVersionCode=").append(app.secondaryVersionCode).append('\n');
		sb.append("updateTime=").append(app.updateTime == null ? "" : app.updateTime).append('\n');
		sb.append("downloadUrl=").append(downloadUrl()).append('\n');
		sb.append("updateText=").append(app.updateText == null ? "" : app.updateText.replace("\n", "\\n")).append('\n');
		return Reply.text(sb.toString(), "text/plain;charset=utf-8");
	}

	/** region_id,region_name,passport_url,verify_key,server_id,etoh_url,office_url,weixin_server_url */
	Reply regionCsv() {
		Region region = server.seed().region;
		String base = server.baseUrl();
		String line = region.regionId + "," + region.regionName + "," + base + "," + region.verifyKey + ","
				+ region.serverId + "," + base + "," + base + "," + region.messageServer;
		return Reply.text("#region_id,region_name,passport_url,verify_key,server_id,etoh_url,office_url,weixin_server_url\n"
				+ line + "\n", "text/plain;charset=utf-8");
	}

	synchronized Reply apk(String path) {
		String expected = "/m/szxy-" + server.seed().app.versionCode + ".apk";
		if (apk == null || !expected.equals(path)) {
			return Reply.notFound(path);
		}
		return new Reply(200, "application/vnd.android.package-archive", apk);
	}
}
