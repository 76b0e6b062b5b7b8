/*
 * Loads the list of paper items for the logged-in account, sending only accountId. onHttpRequest
 * posts to the mmsPaperList path on the dev or production host. It turns each element of the
 * reply's "newsArray" into an SxCPMessage with id, title and time, and wraps the list in a
 * successful Result.
 */
package net.quatenex.szxy.android.asynctask.mms;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.android.asynctask.MAbstractTask0;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.sx.SxCPMessage;
import net.quatenex.szxy.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.android.util.HttpUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CpMmsPaperListTask extends MAbstractTask0 {
	
	/**
	 * isShow is handed straight to the two-argument base constructor; this class does not read it.
	 */
	public CpMmsPaperListTask(Context context, boolean isShow) {
		super(context, isShow);
	}

	@Override
	protected Result onHttpRequest(Params... params) {
		LoginedUser user = (LoginedUser) params[0].getObject();
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("accountId", user.getAccountId());

		String url = "";
		if (ApplicationConfigHelper.isDevMode())
			url = "http://192.168.60.113";
		else
			url = "http://ess.sx.school.example";
		
		String ret = HttpUtils.requestURLPost(url + "/cp/mmsPaperList.htm", paramsMap, user.getAccountId());
		if (StringUtils.isEmpty(ret)) {
			// This branch is reached for a null or empty response, and no JSON parsing is
			// attempted.
			return new Result(false, "连接ess服务器失败");
		} else {
			Log.d("sxzy", ret);
			Result result;
			try {
				JSONObject obj = new JSONObject(ret);
				if (!"1".equals(obj.getString("success"))) {
					result = new Result(false, obj.getString("message"));
				} else {
					ArrayList<SxCPMessage> mmsPaperList = new ArrayList<SxCPMessage>();
					JSONArray objectList = obj.getJSONArray("newsArray");
					int n = objectList.length();
					JSONObject object;
					SxCPMessage sxCPMessage;
					for (int i = 0; i < n; i++) {
						object = (JSONObject) objectList.get(i);
						sxCPMessage = new SxCPMessage();
						// id, title and time are all required. An element lacking any of them
						// throws JSONException, and the request returns the generic server-error
						// Result instead of a partial list.
						sxCPMessage.setId(object.getString("id"));
						sxCPMessage.setTitle(object.getString("title"));
						sxCPMessage.setTime(object.getString("time"));
						mmsPaperList.add(sxCPMessage);
					}
					result = new Result(true, null, mmsPaperList);
				}
			} catch (JSONException e) {
				Log.e("sxzy", "", e);
				result = new Result(false, "服务器返回错误");
			}
			return result;
		}
	}

}
