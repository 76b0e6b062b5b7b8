/*
 * Saves the account's reject-type setting on the server. The constructor stores the chosen state.
 * onHttpRequest posts that state with the account id, phone and user id of the LoginedUser from
 * the first Params to the base site URL. It returns a Result that only reports success or the
 * server's message.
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

public class SaveCpMmsSettingsTask extends MAbstractTask0 {

	/**
	 * The integer setting chosen by the caller; it is sent as its decimal text under the title
	 * key, so 2 goes out as "2".
	 */
	private int saveEduInfoState;

	public SaveCpMmsSettingsTask(Context context, int saveEduInfoState) {
		super(context);
		this.saveEduInfoState = saveEduInfoState;
	}

	@Override
	protected Result onHttpRequest(Params... params) {

		// The first Params must hold a LoginedUser; this cast is not guarded.
		LoginedUser loginedUser = (LoginedUser) params[0].getObject();

		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("accountId", loginedUser.getAccountId());
		paramsMap.put("title",saveEduInfoState+"");
		paramsMap.put("phone", loginedUser.getPhone());
		paramsMap.put("userId",loginedUser.getUserId());
		String urlString;
		if (ApplicationConfigHelper.isDevMode()) {
			urlString = loginedUser.getWebsiteConfig().getBaseUrl();
		} else {
			urlString = loginedUser.getWebsiteConfig().getBaseUrl();
		}
		String result = HttpUtils.requestURLPost(urlString + "/cp/operateRejectUser.htm", paramsMap, loginedUser.getAccountId());
		Result retResult;
		// A null or empty reply is reported as a connection failure without parsing.
		if (StringUtils.isEmpty(result)) {
			retResult = new Result(false, "连接服务器失败");
		} else {
			Log.d("sxzy", result);
			try {
				JSONObject jobject = new JSONObject(result);
				if ("1".equals(jobject.getString("success"))) {
					// On success the data is an empty string, since no other field of the reply is
					// read.
					retResult = new Result(true, null, "");
				} else {
					retResult = new Result(false, jobject.getString("message"));
				}

			} catch (JSONException e) {
				// Non-JSON text, or a reply lacking success (or message on failure), ends here.
				Log.e("sxzy", "", e);
				retResult = new Result(false, "服务器返回数据错误");
			}
		}

		return retResult;
	}

}
