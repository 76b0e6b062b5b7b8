/*
 * Asks a fixed remote address for the jump URL of the product given at construction, sending the
 * caller's extend value. The URL is read from the nested body object of the reply and wrapped in a
 * Result. This task uses the two-argument HttpUtils from the external library, so no account id
 * goes with the request. Success is ret "0", and failures carry msg.
 */
package net.quatenex.szxy.android.asynctask.hejy;

import android.content.Context;
import android.util.Log;

import com.selmelia.andframe.bigapple.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.android.asynctask.MAbstractTask0;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.resourse.HejyResource;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HejyTask extends MAbstractTask0 {
	String productId;
	String extend;
	public HejyTask(Context context, boolean isShow, String productId, String extend) {
		super(context, isShow);
		this.productId = productId;
		this.extend = extend;
	}

	@Override
	protected Result onHttpRequest(Params... params) {
		Result result;

		LoginedUser loginedUser = (LoginedUser) params[0].getObject();
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("extend", extend);
		// Students are identified by their user id, and everyone else by their Hejy id.
		paramsMap.put("id", loginedUser.isStudent() ? loginedUser.getUserId() : loginedUser.getHejyId());
		paramsMap.put("role", HejyResource.getRole(loginedUser));
		// The region code is a constant here, unlike the welcome task, which sends the user's
		// region id.
		paramsMap.put("xxtCode", "140000");
		paramsMap.put("productId", productId);

		String ret = HttpUtils.requestURLPost("http://203.0.113.10:8882/educloudapi/xxtapi/jump/product", paramsMap);

		if (StringUtils.isEmpty(ret)) {
			result = new Result(false, "连接服务器失败");
		} else {
			Log.d("sxzy", ret);
			try {
				JSONObject retObj = new JSONObject(ret);
				String success = retObj.getString("ret");

				if (!"0".equals(success)) {
					result = new Result(false, retObj.getString("msg"));
				} else {
					String url = retObj.getJSONObject("body").getString("url");
					result = new Result(true, null, url);
				}
			} catch (JSONException e) {
				Log.e("sxzy", "", e);
				result = new Result(false, "服务器返回数据错误");
			}
		}

		return result;
	}

}
