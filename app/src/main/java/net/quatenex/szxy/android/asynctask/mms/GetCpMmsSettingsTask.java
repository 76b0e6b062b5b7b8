/*
 * Fetches the account's reject-type setting from the server. onHttpRequest reads the LoginedUser
 * from the first Params and posts its account id and phone to the base site URL. It then turns the
 * JSON reply into a Result whose data is the integer rejectType, or into a failed Result carrying
 * a message.
 */
package net.quatenex.szxy.android.asynctask.mms;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.android.asynctask.MAbstractTask0;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.android.util.HttpUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCpMmsSettingsTask extends MAbstractTask0{

	public GetCpMmsSettingsTask(Context context, boolean showProgressDialog) {
		super(context, showProgressDialog);
	}

	@Override
	protected Result onHttpRequest(Params... params) {

		// Only the first Params is read, and it must hold a LoginedUser; an empty array or another
		// type throws here instead of producing a failed Result.
		LoginedUser loginedUser = (LoginedUser) params[0].getObject();

		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("accountId", loginedUser.getAccountId());
		paramsMap.put("phone", loginedUser.getPhone());

		String urlString;
		if (ApplicationConfigHelper.isDevMode()) {
			urlString = loginedUser.getWebsiteConfig().getBaseUrl();
		} else {
			urlString = loginedUser.getWebsiteConfig().getBaseUrl();
		}
		String result = HttpUtils.requestURLPost(urlString + "/cp/getPaperRejectType.htm", paramsMap, loginedUser.getAccountId());
		Result retResult;
		// A null or empty reply counts as a connection failure and is never parsed.
		if (StringUtils.isEmpty(result)) {
			retResult = new Result(false, "连接ess服务器失败");
		} else {
			Log.d("sxzy", result);
			try {
				JSONObject jobject = new JSONObject(result);
				// success is read as text and compared to "1", so any other value, including a
				// JSON true (read as "true"), takes the failure branch with the server's message.
				if ("1".equals(jobject.getString("success"))) {
					int rejectType = jobject.getInt("rejectType");
					retResult = new Result(true, null, rejectType);
				} else {
					retResult = new Result(false, jobject.getString("message"));
				}

			} catch (JSONException e) {
				// A reply that is not JSON, or that lacks success, rejectType or message, ends
				// here with a fixed error text.
				Log.e("sxzy", "", e);
				retResult = new Result(false, "服务器返回数据错误");
			}
		}

		return retResult;
	}

}
