/*
 * Requests a jump URL for the logged-in user from a fixed remote address rather than the user's
 * configured server. The result is the callback URL with an access token appended. The form
 * carries the Hejy id, a role code, the region id and the caller's extend value, plus fixed
 * product, type and channel codes. Success is ret "0", and failures carry msg.
 */
package net.quatenex.szxy.android.asynctask.hejy;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.android.asynctask.AbstractTask;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.util.HttpUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class GetHjyWelcomeTask extends AbstractTask {

	private String extend;
	
	public GetHjyWelcomeTask(Context context, String extend) {
		super(context);
		this.extend = extend;
	}

	@Override
	protected Result doHttpRequest(Params... params) {
		Result result;

		LoginedUser loginedUser = (LoginedUser) params[0].getObject();
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("id", loginedUser.getHejyId());
		// Role codes are parent 3, teacher 1 and anyone else 2. isParent is tested first, so a
		// user flagged as both parent and teacher gets 3.
		if (loginedUser.isParent()) {
			paramsMap.put("role", "3");
		} else if (loginedUser.isTeacher()) {
			paramsMap.put("role", "1");
		} else {
			paramsMap.put("role", "2");
		}
		paramsMap.put("xxtCode", loginedUser.getRegionId());
		paramsMap.put("productId", "yxhd");
		paramsMap.put("type", "2");
		paramsMap.put("channel", "023504");
		paramsMap.put("extend", extend);

		// The third argument is an empty string, not an account id as in the configured-server
		// tasks.
		String getStr = HttpUtils
				.requestURLPost(
						"http://203.0.113.10:8882/educloudapi/xxtapi/jump/eduproduct",
						paramsMap, "");
		if (StringUtils.isEmpty(getStr)) {
			result = new Result(false, "连接服务器失败");
		} else {
			Log.d("sxzy", getStr);
			try {
				JSONObject retObj = new JSONObject(getStr);
				String returnStr = retObj.getString("ret");
				// 成功时把accesstoken拼到回调地址上
				if ("0".equals(returnStr)) {
					String callbackUrl = retObj.getString("callbackurl");
					// For example, callbackurl X with accesstoken T yields X?accesstoken=T.
					// Without an accesstoken key, the URL still ends in ?accesstoken= with an
					// empty value.
					String realUrl = callbackUrl + "?accesstoken="
							+ (retObj.has("accesstoken") ? retObj
									.getString("accesstoken") : "");
					result = new Result(true, null, realUrl);
				} else {
					result = new Result(false, retObj.getString("msg"));
				}
			} catch (JSONException e) {
				Log.e("sxzy", "", e);
				result = new Result(false, "服务器返回数据错误");
			}
		}

		return result;
	}

}
