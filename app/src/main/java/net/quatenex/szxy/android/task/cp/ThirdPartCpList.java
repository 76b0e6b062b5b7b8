/*
 * Loads third-party content providers from the website for the stored region code and returns them
 * as a Map from third-party type to list. The account id is sent only when a user is logged in,
 * and the post itself is made with a null account argument. Entries are read leniently: absent
 * fields get defaults through has checks and getJsonString. Only type-1 providers get Android
 * download fields.
 */
package net.quatenex.szxy.android.task.cp;

import android.content.Context;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.base.wpcf.util.DateUtils;
import com.selmelia.base.wpcf.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.config.WebsiteConfigs;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.WebsiteConfig;
import net.quatenex.szxy.android.entity.cp.ExThirdPartCp;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.helper.LoginUserStore;
import net.quatenex.szxy.android.task.NetworkRequestTask;
import net.quatenex.szxy.android.util.HttpUtil;
import net.quatenex.szxy.android.util.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPartCpList extends NetworkRequestTask {

	private final Context callerContext;

	public ThirdPartCpList(Context context, boolean needDialog) {
		super(context, needDialog);
		this.callerContext = context;
	}

	@Override
	protected Result doRequest(KeyValuePair... params) {
		Map<String, String> requestParams = new HashMap<String, String>();
		WebsiteConfigs websiteConfigs = new WebsiteConfigs();
		WebsiteConfig websiteConfig = websiteConfigs.findConfig(LoginUserStore.getRegionCode());
		
		if(LoginUserStore.isLoggedIn(callerContext)) {
			// params[0] is read only inside this branch, so a caller that isn't logged in may
			// start the task with no parameters.
			LoginedUser user = (LoginedUser) params[0].getValue();
			user.getUserId();
			requestParams.put("accountId", user.getAccountId());
		}
		
		String url = websiteConfig.getUrl() + "/extend/getExThirdPartCpList.htm";
		String result = HttpUtil.post(url, requestParams, (String) null);

		if (StringUtils.isEmpty(result)) {
			return new Result(false, "连接服务器失败");
		}

		LogUtils.debug("sxzy", result);
		try {
			JSONObject jsonObject = new JSONObject(result);
			String success = jsonObject.getString("success");
			if (!"1".equals(success)) {
				return new Result(false, jsonObject.getString("message"));
			} else {
				JSONArray cpArray = jsonObject.getJSONArray("exThirdPartCpArray");
				// urlPrefix is required at the top level. Each present logoUrl is joined to it by
				// plain concatenation, so prefix "p/" and logo "a.png" give "p/a.png"; a missing
				// logoUrl gives "".
				String urlPrefix = jsonObject.getString("urlPrefix");
				// CPs grouped by their third-party type (StudyFragment sorts the groups by it)
				Map<Integer, List<ExThirdPartCp>> data = new HashMap<Integer, List<ExThirdPartCp>>();
				for(int i = 0; i < cpArray.length(); i++) {
					JSONObject cpJson = (JSONObject) cpArray.get(i);
					ExThirdPartCp cp = new ExThirdPartCp();
					cp.setId(getJsonString(cpJson, "id"));
					cp.setCode(getJsonString(cpJson, "code"));
					cp.setName(getJsonString(cpJson, "name"));
					cp.setTitle(getJsonString(cpJson, "title"));
					// Numeric fields default to 0 when absent, but a present value that isn't an
					// integer still throws and fails the whole list.
					cp.setCpType(cpJson.has("cpType") ? cpJson.getInt("cpType") : 0);
					cp.setDescription(getJsonString(cpJson, "description"));
					
					cp.setLogoUrl(cpJson.has("logoUrl") ? urlPrefix + cpJson.getString("logoUrl") : "");
					
					cp.setSections(getJsonString(cpJson, "sections"));
					cp.setNeedToken(cpJson.has("needToken") ? cpJson.getInt("needToken") : 0);
					cp.setPageUrl(getJsonString(cpJson, "pageUrl"));
					// A missing modifyTime falls back to the current time, formatted to a string
					// and parsed back into a Date.
					cp.setModifyTime(DateUtils.string2Date(cpJson.has("modifyTime") ? cpJson.getString("modifyTime") : DateUtils.currentDate2String()));
					cp.setClickCount(cpJson.has("clickCount") ? cpJson.getInt("clickCount") : 0);
					cp.setDisplayOrder(cpJson.has("displayOrder") ? cpJson.getInt("displayOrder") : 0);
					// Entries without thirdPartType get 0, so they all land in group 0 together.
					cp.setThirdPartType(cpJson.has("thirdPartType") ? cpJson.getInt("thirdPartType") : 0);
					// typeName falls back to a fixed label when absent; it does not affect
					// grouping, which uses only thirdPartType.
					cp.setTypeName(cpJson.has("typeName") ? cpJson.getString("typeName") : "无类别");
					
					cp.setServiceIds(cpJson.has("serviceIds") ? cpJson.getString("serviceIds") : "");
					cp.setFreeStatus(cpJson.has("freeStatus") ? cpJson.getInt("freeStatus") : 0);
					// Only CPs of type 1 carry Android app download info
					if(cp.getCpType() == 1) {
						cp.setDownloadAndroid(getJsonString(cpJson, "downloadAndroid"));
						cp.setPackagepnameAndroid(getJsonString(cpJson, "packegepnameAndroid"));
						cp.setSignAndroid(getJsonString(cpJson, "signAndroid"));
						cp.setApkSize(getJsonString(cpJson, "apkSize"));
						cp.setStartActivity(getJsonString(cpJson, "startActivity"));
					}
					
					// The group list is created the first time a third-party type is seen. Items keep
					// array order within a group, but the groups themselves are unordered because
					// this is a HashMap.
					List<ExThirdPartCp> cpList = data.get(cp.getThirdPartType());
					if(Validators.isEmpty(cpList)) {
						cpList = new ArrayList<ExThirdPartCp>();
						data.put(cp.getThirdPartType(), cpList);
					}
					cpList.add(cp);
				}
				return new Result(true, null, data);
			}
		} catch (JSONException e) {
			LogUtils.error("sxzy", e.getMessage());
			// A JSONException from any single entry discards every group built so far and returns
			// a failed Result with a general server-error message.
			return new Result(false, "服务器返回错误");
		}
	}

	/**
	 * Gives the property's string value, or "" when the key is absent; a JSONException from
	 * getString is only printed and also yields "".
	 */
	private String getJsonString(JSONObject cpJson, String property) {
		String json = "";
		try {
			json = cpJson.has(property) ? cpJson.getString(property) : ""; 
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
