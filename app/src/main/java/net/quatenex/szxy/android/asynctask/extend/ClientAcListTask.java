/*
 * Asks the server for the client activity list and turns each JSON entry into a ClientActivity.
 * onHttpRequest takes a LoginedUser from the first Params and adds the user's identity fields only
 * in the logged-in edition. It posts to the base URL configured for the current custom edition and
 * wraps the outcome in a Result. On success the Result carries the list; otherwise it carries a
 * message for no response, a server refusal, or unreadable JSON.
 */
package net.quatenex.szxy.android.asynctask.extend;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.asynctask.MAbstractTask0;
import net.quatenex.szxy.android.entity.ClientActivity;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.WebsiteConfig;
import net.quatenex.szxy.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.android.config.WebsiteConfigs;
import net.quatenex.szxy.android.util.DateUtils2;
import net.quatenex.szxy.android.util.HttpUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取客户端活动列表
 * 
 */
public class ClientAcListTask extends MAbstractTask0{

	public ClientAcListTask(Context context) {
		super(context);
	}

	@Override
	protected Result onHttpRequest(Params... params) {
		Result result = null;
		LoginedUser loginedUser = (LoginedUser)params[0].getObject();
		Map<String, String> paramsMap = new HashMap<String, String>();
		// In other editions paramsMap is posted empty, but loginedUser must still be non-null
		// because its account ID is passed to the request below.
		if (ApplicationConfigHelper.isLoginedEdition(context)) {
			paramsMap.put("accountId", loginedUser.getAccountId());
			// A region ID longer than five characters is cut to its first four, and any shorter
			// one is replaced by "1401". Example: "140105" gives "1401", and "14010" (exactly
			// five) also gives "1401" through the fallback.
			paramsMap.put("regionId", loginedUser.getRegionId().length()>5?loginedUser.getRegionId().substring(0, 4):"1401");
			paramsMap.put("schoolId", loginedUser.getSchoolId());
			paramsMap.put("userType", loginedUser.getUserType().getValue()+"");
		}
		WebsiteConfigs model = new WebsiteConfigs();
		// The base URL comes from the edition's config, not from the user's own WebsiteConfig as
		// in the bless-message tasks.
		WebsiteConfig websiteConfig = model.findConfig(ApplicationConfigHelper.getCustomEdition());
		String ret = HttpUtils.requestURLPost(websiteConfig.getEtohUrl() + "/extend/getClientActivityList.htm", paramsMap,loginedUser.getAccountId());
		if (StringUtils.isEmpty(ret)) {
			result = new Result(false, "连接服务器失败");
		} else {
			Log.d("sxzy", ret);
			try {
				
				JSONObject retObj = new JSONObject(ret);
				// The success flag is compared as the string "1", and a missing key throws
				// JSONException, which is handled below.
				if ("1".equals(retObj.getString("success"))) {
					
					List<ClientActivity> clientActivityList = new ArrayList<ClientActivity>();
					JSONArray clientActivityarray = retObj.getJSONArray("clientActivityarray");
					for(int i=0;i<clientActivityarray.length();i++){
						ClientActivity clientActivity = new ClientActivity();
						JSONObject object = clientActivityarray.getJSONObject(i);
						// Every field read here is required, so one entry missing a key or
						// carrying a badly formatted beginTime throws and discards the whole list.
						clientActivity.setId(object.getString("id"));
						clientActivity.setName(object.getString("name"));
						clientActivity.setBeginTime(DateUtils2.parse(object.getString("beginTime"),"yyyy-MM-dd HH:mm:ss.SSS"));
						clientActivity.setUserCount(object.getInt("userCount"));
						clientActivity.setUrl(object.getString("url"));
						clientActivity.setPicUrl(object.getString("picUrl"));
						clientActivity.setSponsorName(object.getString("sponsorName"));
						 
						clientActivityList.add(clientActivity);
					}
					result = new Result(true, null, clientActivityList);
				} else {
					result = new Result(false, retObj.getString("message"));
				}
			} catch (JSONException e) {
				Log.e("sxzy", "", e);
				result = new Result(false, "服务器返回数据错误");
			}
		}
		return result;
	}
	
}
