/*
 * Fetches one record by id and returns it as a single SxCPMessage rather than a list.
 * onHttpRequest posts accountId and the stored id to getSafeMMSInfo under the base URL from the
 * user's website configuration. It checks that "success" is "1" and then reads pictureUrl and
 * realContent from the top level of the reply.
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
import net.quatenex.szxy.android.entity.sx.SxCPMessage;
import net.quatenex.szxy.android.util.HttpUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SafeMmsDetailTask extends MAbstractTask0 {
	
	private String safeMmsId;

	public SafeMmsDetailTask(Context context, String safeMmsId) {
		super(context);
		this.safeMmsId = safeMmsId;
	}

	@Override
	protected Result onHttpRequest(Params... params) {
		LoginedUser user = (LoginedUser) params[0].getObject();
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("accountId", user.getAccountId());
		paramsMap.put("id", safeMmsId);

		// The base URL comes from user.getWebsiteConfig().getEtohUrl() on each call, so this
		// request does not depend on dev mode.
		String ret = HttpUtils.requestURLPost(user.getWebsiteConfig().getEtohUrl() + "/sx/getSafeMMSInfo.htm", paramsMap, user.getAccountId());
		if (StringUtils.isEmpty(ret)) {
			return new Result(false, "连接服务器失败");
		} else {
			Log.d("sxzy", ret);
			Result result;
			try {
				JSONObject obj = new JSONObject(ret);
				if (!"1".equals(obj.getString("success"))) {
					result = new Result(false, obj.getString("message"));
				} else {
					SxCPMessage safeMms = new SxCPMessage();
					// Fields are read from the reply object itself, not from an array. Absent keys
					// become "", so a reply holding only "success" still gives a message object
					// with empty fields.
					safeMms.setPictureUrl(obj.has("pictureUrl") ? obj.getString("pictureUrl") : "");
					safeMms.setRealContent(obj.has("realContent") ? obj.getString("realContent") : "");
					result = new Result(true, null, safeMms);
				}
			} catch (JSONException e) {
				Log.e("sxzy", "", e);
				result = new Result(false, "服务器返回错误");
			}
			return result;
		}
	}

}
