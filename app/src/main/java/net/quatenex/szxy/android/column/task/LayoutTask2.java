/*
 * Downloads the region's home-page layout, parses it into column lists keyed by module, saves
 * them, and returns the map. Guests and logged-in users use different endpoints, account ids and
 * column types. Modules m1v1 to m1v10 and m2v1 are read from "layout"; each module's "data" array
 * goes through parseColumns, and its "hash" is recorded. The columns, hashes and a cp-order flag
 * are stored under the account id only after every module has been parsed.
 */
package net.quatenex.szxy.android.column.task;

import android.annotation.SuppressLint;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.config.PreferenceStore;
import net.quatenex.szxy.android.config.WebsiteConfigs;
import net.quatenex.szxy.android.dao.DaoRegistry;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.column.Column;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.enums.Types;
import net.quatenex.szxy.android.helper.LoginUserStore;
import net.quatenex.szxy.android.task.NetworkRequestTask;
import net.quatenex.szxy.android.util.HttpUtil;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LayoutTask2 extends NetworkRequestTask {
	/**
	 * The context is used for the login check and for the preference store.
	 */
	private final Context context4;

	public LayoutTask2(Context context, boolean showProgressDialog) {
		super(context, showProgressDialog);
		
		context4 = context;
	}

	@SuppressLint("UseSparseArrays")
	@Override
	protected Result doRequest(KeyValuePair... params) {
		String accountId = null;
		String token = "";
		Map<String, String> postParams = new HashMap<String, String>();
		String url;
		// column update type: 11 when logged in, 12 otherwise
		int colType;

		// Guests use the fixed account id "0000000000", so their stored columns and hashes are
		// keyed to it, and an empty token is sent.
		if (!LoginUserStore.isLoggedIn(context4)) {
			accountId = "0000000000";
			url = new WebsiteConfigs().findConfig(LoginUserStore.getRegionCode()).getUrl() + 
					"/api/getUnloginLayoutJson.htm";
			colType = 12;
		} else {
			// A logged-in user must be passed as params[1]; params[0] is the app version string in
			// both cases.
			LoginedUser loginedUser = (LoginedUser) params[1].getValue();
			accountId = loginedUser.getUserId();
			token = loginedUser.getToken();
			postParams.put("token", token);
			postParams.put("N", "1");
			url = new WebsiteConfigs().findConfig(LoginUserStore.getRegionCode()).getUrl() + 
					"/api/getLayoutJson.htm";
			colType = 11;
		}
		postParams.put("appVersion", (String) params[0].getValue());
		postParams.put("appPlatform", "4");
		// An optional third parameter is only logged and does not affect the request.
		if (params.length == 3) {
			LogUtils.error("GetLayoutJsonTask", (String) params[2].getValue());
		}

		String json = HttpUtil.post(url, postParams, token);

		if (StringUtils.isEmpty(json)) {
			return new Result(false, "连接服务器失败");
		}
		LogUtils.debug("sxzy", json);
		JSONObject jo = null;
		
		try {
			jo = new JSONObject(json);
			String success = jo.getString("success");
			if (!"1".equals(success)) {
				// Failure replies carry their text under "error" rather than "message".
				return new Result(false, jo.getString("error"));
			}
			Map<String, List<Column>> columnsMap = new HashMap<String, List<Column>>();
			JSONObject layout = jo.getJSONObject("layout");
			String prefix = getJsonString(jo, "prefix");
			// A missing "cporder" defaults to "1", so the stored flag becomes true.
			String cpOrder = jo.has("cporder") ? jo.getString("cporder") : "1";
			int layoutCount = 10;
			int type = 1;
			JSONArray clist = null;
			String layoutKey = "";
			String hashCode = "";
			Map<String, String> hashCodesMap = new HashMap<String, String>();

			// 解析数据
			for (int i = 1; i <= layoutCount; i++) {
				clist = null;
				// Keys run m1v1 through m1v10; for example, i = 3 gives "m1v3", and absent keys
				// are skipped.
				layoutKey = "m" + type + "v" + i;
				JSONObject cjs = layout.has(layoutKey) ? 
						layout.getJSONObject(layoutKey) : null;
				if (cjs != null) {
					clist = cjs.getJSONArray("data");
					// hashcode
					hashCode = cjs.has("hash") ? cjs.getString("hash") : layoutKey;
					hashCodesMap.put(layoutKey, hashCode);
					// parseColumns returns null when any entry fails, so a map value can be null.
					columnsMap.put(layoutKey, parseColumns(clist, prefix, layoutKey, colType, hashCode));
				}
			}

			type = 2;
			// Type 2 has only a single module, m2v1.
			layoutKey = "m" + type + "v1";
			JSONObject cjso = layout.has(layoutKey) ? 
					layout.getJSONObject(layoutKey) : null;
			if(cjso != null){
				clist = cjso.getJSONArray("data");
				// hashcode
				hashCode = cjso.has("hash") ? cjso.getString("hash") : layoutKey;
				hashCodesMap.put(layoutKey, hashCode);
				columnsMap.put(layoutKey, parseColumns(clist, prefix, layoutKey, colType, hashCode));
			}

			// 保存数据库
			DaoRegistry.getColumnDao().saveColumns(columnsMap, accountId);
			DaoRegistry.getModuleHashDao().saveModuleHashes(hashCodesMap, accountId);
			// The flag is true only when "cporder" is exactly "1".
			PreferenceStore.getInstance(context4).put("study_cp_order"+accountId, "1".equals(cpOrder), Types.BOOLEAN);

			return new Result(true, null, columnsMap);
		} catch (JSONException e) {
			LogUtils.error("sxzy", e.getMessage());
			return new Result(false, "服务器返回数据错误");
		}
	}
	

	/**
	 * Returns null for a null array, and also when any entry throws JSONException, which drops the
	 * whole module rather than just that entry.
	 */
	private List<Column> parseColumns(JSONArray clist, String prefix,
			String layoutKey, int colType, String hashcode) {
		if (clist == null)
			return null;
		List<Column> columns = new ArrayList<Column>();
		JSONObject cs = null;
		try {
			for (int j = 0; j < clist.length(); j++) {
				cs = (JSONObject) clist.get(j);
				Column co = new Column();
				co.setModuleType(layoutKey);
				co.setId(getJsonString(cs, "id"));
				// A missing "order" or "click" defaults to 0; getInt fails when a value is not
				// numeric.
				co.setOrderNum(cs.has("order") ? cs.getInt("order") : 0);
				co.setTitle(getJsonString(cs, "t"));
				co.setThirdPartUrl(getJsonString(cs, "url"));
				co.setCpId(getJsonString(cs, "cpid"));

				co.setNickname(getJsonString(cs, "n"));
				co.setClickedCount(cs.has("click") ? cs.getInt("click") : 0);
				co.setStartTime(getJsonString(cs, "st"));
				co.setEndTime(getJsonString(cs, "et"));
				co.setContent(getJsonString(cs,"ss"));
				co.setSource(getJsonString(cs, "source"));
				
				// The open type is stored as the string form of an int, with "0" when absent.
				String str =  (cs.has("ot") ? ""+cs.getInt("ot") : "0");
				co.setOpenType(str);
				
				co.setRegionId(getJsonString(cs, "city"));
				co.setColumnType(colType);
				co.setHashCode(hashcode);

				// "pic" holds one or two comma-separated picture paths
				String picLink = getJsonString(cs, "pic");
				if (!StringUtils.isEmpty(picLink)) {
					String[] pls = picLink.split(",");
					// Three or more parts leave both URLs unset; for example, "a.jpg,b.jpg" with
					// prefix "/img/" gives "/img/a.jpg" and "/img/b.jpg".
					if (pls.length == 1) {
						co.setPictureUrl(prefix + pls[0]);
					} else if (pls.length == 2) {
						co.setPictureUrl(prefix + pls[0]);
						co.setAppPictureUrl1(prefix + pls[1]);
					}
				}

				columns.add(co);
			}
		} catch (JSONException e) {
			LogUtils.error("sxzy", e.getMessage());
			return null;
		}
		return columns;
	}

	/**
	 * Returns "" for an absent key or a read error, so Column fields are never set to null from
	 * here.
	 */
	private String getJsonString(JSONObject clist, String key) {
		String result = "";
		try {
			if (clist.has(key)) {
				result = clist.getString(key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
