/*
 * Fetches the other users under the same account as the logged-in user in params[0] and returns
 * them as a list of LoginUser. Each user takes name, username and headIcon from the reply, a
 * password passed through SignUtils2.decodePayload, and the caller's website config. An empty
 * reply, a success flag other than "1" or a JSON error gives a failed Result.
 */
package net.quatenex.szxy.android.asynctask;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.entity.user.LoginUser;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.util.HttpUtils;
import net.quatenex.szxy.android.util.LogUtils;
import net.quatenex.szxy.android.util.SignUtils2;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询同一账号下其他用户异步请求类
 */
public class ChoiceOtherAccountTask extends AbstractTask {

	public ChoiceOtherAccountTask(Context context, boolean isShowProgressDialog) {
		super(context, isShowProgressDialog);
	}

	@Override
	protected Result doHttpRequest(Params... params) {
		LoginedUser user = (LoginedUser) params[0].getObject();

		Map<String, String> paramsMap = new HashMap<String, String>();
		// The account id is both the only form field and the third argument of the request.
		paramsMap.put("accountId", user.getAccountId());

		String ret = HttpUtils.requestURLPost(user.getWebsiteConfig().getEtohUrl()
				+ "/user/querySameAccountsByAccountId.htm", paramsMap, user.getAccountId());

		Result result = null;
		if (StringUtils.isEmpty(ret)) {
			result = new Result(false, "连接服务器失败");
		} else {
			try {
				JSONObject retObj = new JSONObject(ret);
				if ("1".equals(retObj.getString("success"))) {
					List<LoginUser> userList = new ArrayList<LoginUser>();

					JSONArray userObjs = retObj.getJSONArray("users");

					// An empty users array still succeeds, with an empty list.
					int n = userObjs.length();
					for (int i = 0; i < n; i++) {
						JSONObject userObj = userObjs.getJSONObject(i);
						LoginUser otherUser = new LoginUser();
						otherUser.setName(userObj.getString("name"));
						otherUser.setUsername(userObj.getString("username"));
						otherUser.setPassword(SignUtils2.decodePayload(userObj.getString("password")));
						// Only headIcon is optional and defaults to ""; a missing name, username
						// or password key throws JSONException and fails the whole list.
						otherUser.setHeadIcon(userObj.has("headIcon") ? userObj.getString("headIcon") : "");
						otherUser.setWebsiteConfig(user.getWebsiteConfig());
						userList.add(otherUser);
					}

					result = new Result(true, null, userList);
				} else {
					result = new Result(false, retObj.getString("message"));
				}
			} catch (JSONException e) {
				LogUtils.error("", e);
				result = new Result(false, "服务器返回错误");
			}
		}
		return result;
	}

}
