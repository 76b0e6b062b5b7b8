/*
 * Fetches server-resource JSON strings from a cloud service and caches them in a
 * shared-preferences store named "serverRes", keyed by resource type, device model or fixed keys.
 * Each get method reads the cached string and, when asked to wait and the cache is empty, calls
 * the matching update method. Each update method builds a URL through ResourceUpdateUrlFactory,
 * fetches it with getInfoFromCloud and stores any non-empty result. All state sits on the single
 * instance from getInstance, and init must run first because the get methods call the store
 * without a null check. queryServerObjects turns a fetched string into ServerObject entries.
 */
package com.chinamobile.ots.saga.updateres;

import android.content.Context;
import android.os.Build;

import com.chinamobile.ots.conf.GlobalConf;
import com.chinamobile.ots.saga.url.SagaUrl;
import com.chinamobile.ots.util.common.NetworkUtil;
import com.evrerel.monitorlibrary.util.handler.HandlerWorkingManager;
import com.chinamobile.ots.util.sharedpreferences.OTSSharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResourceUpdateManager {
	/**
	 * Language codes and license ids passed to the URL factory; any language other than "en" ends
	 * up as the "zh" values.
	 */
	public static final String LANGUAGE_PARAM = "zh";
	public static final String LANGUAGE_PARAM_EN = "en";
	public static final int LICENSE_PARAM = 101;
	public static final int LICENSE_PARAM_EN = 10001;
	public static final String CTPSERVER = "ctp";
	public static final String WEBJSON = "web";
	public static final String VIDEOJSON = "video";
	public static final String ALLTESTSERVER = "all";
	public static final String LICENSEINFOJSON = "license";
	public static final String SPEEDTESTSERVER = "speedtest";
	public static final String FTPSERVER = "ftp";
	/**
	 * Null until init or clearData sets it.
	 */
	private OTSSharedPreferencesUtil spUtil = null;
	private Context mContext = null;

	/**
	 * One entry of a "detail" array; as an inner class it needs an outer instance, which
	 * queryServerObjects supplies.
	 */
	public class ServerObject {
		public String id;
		public String name;
		public String value;
	}

	/**
	 * The instance is built once, when getInstance first loads this holder class.
	 */
	private static class InstanceHolder {
		static private ResourceUpdateManager INSTANCE = new ResourceUpdateManager();
	}

	ResourceUpdateManager() {
	}

	private OTSSharedPreferencesUtil getSharedPrefs() {
		return this.spUtil;
	}

	private void setSharedPrefs(OTSSharedPreferencesUtil spUtil) {
		this.spUtil = spUtil;
	}

	private Context getContext() {
		return this.mContext;
	}

	/**
	 * The connectivity check depends on GlobalConf.DebugCTPType: values 0 to 2 post "{}" to the
	 * online-check server, and 3 checks SagaUrl.IP and PORT. Any other value leaves isConnected
	 * false, so the method returns "" without fetching. Otherwise CloudInfoWorker runs through
	 * HandlerWorkingManager, and its result is cast to String.
	 */
	private String getInfoFromCloud(String url) {
		String content = "";
		boolean isConnected = false;
		switch (GlobalConf.DebugCTPType) {
		case 0:
		case 1:
		case 2:
			String postString = "{}";
			isConnected = NetworkUtil.isCouldConnectToServer(SagaUrl.DEVICE_ONLINE_CHECK_SERVER, postString);
			break;
		case 3:
			isConnected = NetworkUtil.checkCTPConnectivity(SagaUrl.IP, SagaUrl.PORT);
			break;
		default:
			break;
		}
		if (isConnected) {
			CloudInfoWorker worker = new CloudInfoWorker(this);
			HandlerWorkingManager manager = new HandlerWorkingManager(worker);
			// 超时时间为10s
			content = (String) manager.workInNewThread(10000L, url);
		}
		return content;
	}

	public static ResourceUpdateManager getInstance() {
		return ResourceUpdateManager.InstanceHolder.INSTANCE;
	}

	/**
	 * Skipping null or empty data keeps an earlier cached value when a fetch returns nothing.
	 */
	private synchronized void saveData(String key, String data) {
		if (data == null || data.equals("")) {
			return;
		}
		getInstance().getSharedPrefs().setString(key, data);
	}

	private void setContext(Context context) {
		this.mContext = context;
	}

	public void clear() {
		clearData();
	}

	/**
	 * When init has not set a store, this creates one from the held context before clearing it.
	 */
	public synchronized void clearData() {
		if (getInstance().getSharedPrefs() == null) {
			getInstance().setSharedPrefs(new OTSSharedPreferencesUtil(getInstance().getContext(), "serverRes"));
		}
		getInstance().getSharedPrefs().clear();
	}

	public String getCloudServerJsonStr(boolean waitUpdate) {
		String jsonStr = getInstance().getSharedPrefs().getString(CTPSERVER, "");
		if (waitUpdate && (jsonStr == null || jsonStr.equals(""))) {
			jsonStr = updateCloudServerJsonStr();
		}
		return jsonStr;
	}

	public String getDeviceListJsonStr(boolean waitUpdate) {
		// The key is the device model, so each model keeps its own cache entry.
		String key = Build.MODEL;
		String jsonStr = getInstance().getSharedPrefs().getString(key, "");
		if (waitUpdate && (jsonStr == null || jsonStr.equals(""))) {
			jsonStr = updateDeviceListJsonStr();
		}
		return jsonStr;
	}

	/**
	 * Any language other than "en" maps to "zh", so "fr" gives "zh". The cached value is not keyed
	 * by language, so a stored entry is returned for either language.
	 */
	public String getLicenseDepartmentJsonStr(String language, boolean waitUpdate) {
		String languageParam = "zh";
		if (language.equals("en")) {
			languageParam = "en";
		} else if (language.equals("zh")) {
			languageParam = "zh";
		}
		String jsonStr = getInstance().getSharedPrefs().getString(LICENSEINFOJSON, "");
		if (waitUpdate) {
			// A cached string containing this error text is fetched again, as an empty one is.
			if (jsonStr == null || jsonStr.equals("") || jsonStr.contains("操作异常")) {
				jsonStr = updateLicenseDepartmentJsonStr(languageParam);
			}
		}
		return jsonStr;
	}

	public String getTestServerJsonStr(String type, boolean waitUpdate) {
		// type is both the cache key and the URL parameter, so "ftp" is fetched and stored under
		// "ftp".
		String jsonStr = getInstance().getSharedPrefs().getString(type, "");
		if (waitUpdate && (jsonStr == null || jsonStr.equals(""))) {
			jsonStr = updateTestServerJsonStr(type);
		}
		return jsonStr;
	}

	public String getVideoJsonStr(String language, boolean waitUpdate) {
		String languageParam = "zh";
		if (language.equals("en")) {
			languageParam = "en";
		} else if (language.equals("zh")) {
			languageParam = "zh";
		}
		String jsonStr = getInstance().getSharedPrefs().getString(VIDEOJSON, "");
		if (waitUpdate) {
			if (jsonStr == null || jsonStr.equals("")) {
				jsonStr = updateVideoJsonStr(languageParam);
			}
		}
		return jsonStr;
	}

	public String getWebJsonStr(String language, boolean waitUpdate) {
		String languageParam = "zh";
		if (language.equals("en")) {
			languageParam = "en";
		} else if (language.equals("zh")) {
			languageParam = "zh";
		}
		String jsonStr = getInstance().getSharedPrefs().getString(WEBJSON, "");
		if (waitUpdate) {
			if (jsonStr == null || jsonStr.equals("")) {
				jsonStr = updateWebJsonStr(languageParam);
			}

		}
		return jsonStr;
	}

	/**
	 * This sets the context and store on the singleton, whichever instance it is called on, and
	 * returns the singleton for chaining.
	 */
	public ResourceUpdateManager init(Context context) {
		getInstance().setContext(context);
		getInstance().setSharedPrefs(new OTSSharedPreferencesUtil(context, "serverRes"));
		return getInstance();
	}

	/**
	 * Returns an empty list for "" input, when message is not exactly "成功", or when a JSON key is
	 * missing. A JSONException part way through the array keeps the entries already added.
	 */
	public List queryServerObjects(String jsonStr, String query) {
		List list = new ArrayList<ServerObject>();
		if (!jsonStr.equals("")) {
			try {
				JSONObject rootObj = new JSONObject(jsonStr);
				int status = rootObj.getInt("status");
				String message = rootObj.getString("message");
				if (message.equals("成功")) {
					JSONObject detailObj = rootObj.getJSONObject("detail");
					// query names the array under "detail", such as one of the type keys above.
					JSONArray arrayObj = detailObj.getJSONArray(query);
					for (int i = 0; i < arrayObj.length(); i++) {
						ServerObject server = new ServerObject();
						JSONObject obj = arrayObj.getJSONObject(i);
						server.id = obj.getString("id");
						server.name = obj.getString("name");
						server.value = obj.getString("value");
						list.add(server);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	public boolean updateAll(boolean asyc) {
		// With asyc false, run executes on the caller's thread before isFailed is read. With true,
		// start is called and isFailed is read right after.
		UpdateAllTask task = new UpdateAllTask(this);
		if (asyc)
			task.start();
		else
			task.run();
		return !task.isFailed();
	}

	/**
	 * Exceptions are swallowed, so callers get "" when the URL cannot be built or the server is
	 * unreachable, and nothing is saved.
	 */
	public String updateCloudServerJsonStr() {
		String content = "";
		try {
			String url = ResourceUpdateUrlFactory.getCTPServerFullUri(CTPSERVER);
			content = getInfoFromCloud(url);
			saveData(CTPSERVER, content);
		} catch (Exception exp) {

		}
		return content;
	}

	public String updateDeviceListJsonStr() {
		// Same model key as getDeviceListJsonStr, so the fetched list fills that entry.
		String key = Build.MODEL;
		String content = "";
		try {
			String url = ResourceUpdateUrlFactory.getDeviceListFullUri(key);
			content = getInfoFromCloud(url);
			saveData(key, content);
		} catch (Exception exp) {
			exp.printStackTrace();
		}
		return content;
	}

	public String updateLicenseDepartmentJsonStr(String language) {
		// "en" selects 10001; any other language keeps 101.
		int licenseParam = LICENSE_PARAM;
		if (language.equals("en")) {
			licenseParam = LICENSE_PARAM_EN;
		} else if (language.equals("zh")) {
		}
		String content = "";
		try {
			String url = ResourceUpdateUrlFactory.getLicenseInfoUri(licenseParam);
			content = getInfoFromCloud(url);
			saveData(LICENSEINFOJSON, content);
		} catch (Exception exp) {

		}
		return content;
	}

	public String updateTestServerJsonStr(String type) {
		String content = "";
		try {
			String url = ResourceUpdateUrlFactory.getTestServerFullUri(type);
			content = getInfoFromCloud(url);
			saveData(type,content);
		} catch (Exception exp) {

		}
		return content;
	}

	public String updateVideoJsonStr(String language) {
		// Maps the language the same way as the get methods, then stores the result under the
		// single VIDEOJSON key.
		String languageParam = LANGUAGE_PARAM;
		if (language.equals("en")) {
			languageParam = LANGUAGE_PARAM_EN;
		} else if (language.equals("zh")) {
			languageParam = LANGUAGE_PARAM;
		}
		String content = "";
		try {
			String url = ResourceUpdateUrlFactory.getVideoUri(languageParam);
			content = getInfoFromCloud(url);
			saveData(VIDEOJSON, content);
		} catch (Exception exp) {

		}
		return content;
	}

	public String updateWebJsonStr(String language) {
		// The result is stored under WEBJSON whatever the language, replacing a cached copy in the
		// other language.
		String languageParam = LANGUAGE_PARAM;
		if (language.equals("en")) {
			languageParam = LANGUAGE_PARAM_EN;
		} else if (language.equals("zh")) {
			languageParam = LANGUAGE_PARAM;
		}
		String content = "";
		try {
			String url = ResourceUpdateUrlFactory.getWebUri(languageParam);
			content = getInfoFromCloud(url);
			saveData(WEBJSON, content);
		} catch (Exception exp) {

		}
		return content;
	}
}
