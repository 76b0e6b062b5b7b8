/*
 * Asks the server for a direct URL and returns it as the Result payload. The base URL comes from
 * the website config for the stored region code, not from the user, so the request can run without
 * a login. The account id is added only when a user is logged in.
 */
package net.quatenex.szxy.android.b.link;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.android.config.WebsiteConfigs;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.helper.LoginUserStore;
import net.quatenex.szxy.android.task.NetworkRequestTask;
import net.quatenex.szxy.android.util.HttpUtil;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class DirectUrlTask extends NetworkRequestTask {
	public DirectUrlTask(Context context, boolean showDialog) {
		super(context, showDialog);
	}

	@Override
	protected Result doRequest(KeyValuePair... params) {

		Map<String, String> params1 = new HashMap<String, String>();
		
		// params[0] is read only when someone is logged in, so callers without a session may pass
		// no parameters.
		if(LoginUserStore.isLoggedIn(context)) {
			LoginedUser loginedUser = (LoginedUser) params[0].getValue();
			params1.put("accountId", loginedUser.getAccountId());
		}
		params1.put("xxtCode", "140000");

		// null is passed as the third requestUrl argument, whereas the other tasks here pass the
		// account id.
		String urlResult = HttpUtil.requestUrl(new WebsiteConfigs().findConfig(LoginUserStore.getRegionCode()).getBaseUrl()
				+ "/api/getDirectUrl.htm", params1, null);
		if (StringUtils.isEmpty(urlResult)) {
			return new Result(false, "连接服务器失败");
		} else {
			LogUtils.debug("sxzy", urlResult);

			try {
				JSONObject json = new JSONObject(urlResult);
				if ("1".equals(json.getString("success"))) {
					String url = json.getString("url");
					return new Result(true, null, url);
				} else {
					return new Result(false, json.getString("message"));
				}
			} catch (JSONException e) {
				LogUtils.error("sxzy", e.getMessage());
				return new Result(false, "服务器返回数据错误");
			}

		}
	}
}
