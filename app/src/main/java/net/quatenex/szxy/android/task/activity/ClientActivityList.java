/*
 * Fetches the activity list from the website configured for the stored region code and maps each
 * JSON entry into a ClientActivity. User fields are added to the request only when LoginUserStore
 * reports a login. The first parameter's user is needed in both cases, because its account id is
 * also passed to HttpUtil.post. On success the Result carries a List<ClientActivity>; otherwise it
 * carries the server's message.
 */
package net.quatenex.szxy.android.task.activity;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.config.WebsiteConfigs;
import net.quatenex.szxy.android.entity.ClientActivity;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.WebsiteConfig;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.helper.LoginUserStore;
import net.quatenex.szxy.android.task.NetworkRequestTask;
import net.quatenex.szxy.android.util.DateUtils2;
import net.quatenex.szxy.android.util.HttpUtil;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClientActivityList extends NetworkRequestTask {

	public ClientActivityList(Context context) {
		super(context);
	}

	@Override
	protected Result doRequest(KeyValuePair... params) {
		LoginedUser user = (LoginedUser) params[0].getValue();
		Map<String, String> requestParams = new HashMap<String, String>();
		if (LoginUserStore.isLoggedIn(context)) {
			requestParams.put("accountId", user.getAccountId());
			// Region ids longer than five characters are cut to their first four characters, and
			// shorter ones fall back to "1401". For example, "140105" becomes "1401", and a
			// five-character id such as "14010" also gives "1401".
			String regionId = user.getRegionId().length()>5?user.getRegionId().substring(0, 4):"1401";
			requestParams.put("regionId", regionId);
			requestParams.put("schoolId", user.getSchoolId());
			requestParams.put("userType", "" + user.getUserType().getValue());
		}

		WebsiteConfigs websiteConfigs = new WebsiteConfigs();
		// The base URL comes from the configuration matched to the stored region code, not from
		// the user object.
		WebsiteConfig websiteConfig = websiteConfigs.findConfig(LoginUserStore.getRegionCode());
		String url = websiteConfig.getUrl() + "/extend/getClientActivityList.htm";
		String result = HttpUtil.post(url, requestParams, user.getAccountId());

		if (StringUtils.isEmpty(result)) {
			return new Result(false, "连接服务器失败");
		}

		LogUtils.debug("sxzy", result);

		try {
			JSONObject jsonObject = new JSONObject(result);
			String success = jsonObject.getString("success");
			// success is compared as a string, so only the exact value "1" counts; anything else
			// returns the server's message as a failure.
			if (!"1".equals(success)) {
				return new Result(false, jsonObject.getString("message"));
			} else {
				List<ClientActivity> resultData = new ArrayList<ClientActivity>();
				JSONArray jsonArray = jsonObject.getJSONArray("clientActivityarray");
				for (int i = 0; i < jsonArray.length(); i++) {
					ClientActivity ico = new ClientActivity();
					JSONObject obj = jsonArray.getJSONObject(i);
					ico.setId(obj.getString("id"));
					ico.setName(obj.getString("name"));
					ico.setBeginTime(DateUtils2.parse(obj.getString("beginTime"), "yyyy-MM-dd HH:mm:ss.SSS"));
					// Every field here is required: a missing key or a non-integer userCount
					// throws JSONException, which discards the whole list rather than skipping
					// that entry.
					ico.setUserCount(obj.getInt("userCount"));
					ico.setUrl(obj.getString("url"));
					ico.setPicUrl(obj.getString("picUrl"));
					ico.setSponsorName(obj.getString("sponsorName"));
					resultData.add(ico);
				}
				// An empty array still gives a successful Result with an empty list.
				return new Result(true, null, resultData);
			}

		} catch (JSONException e) {
			LogUtils.error("sxzy", e.getMessage());
			return new Result(false, "服务器返回数据错误");
		}
	}
}
