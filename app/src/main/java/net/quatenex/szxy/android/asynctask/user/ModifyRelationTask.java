/*
 * Sends a new relation value for the logged-in account to the Etoh site's modifyRelation endpoint.
 * It reports only whether the server accepted it, using a fixed failure text instead of anything
 * the server returns.
 */
package net.quatenex.szxy.android.asynctask.user;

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

public class ModifyRelationTask extends AbstractTask {
	
	/**
	 * Relation text given to the constructor, sent unchanged as the relation parameter; null is
	 * passed through to the map as is.
	 */
	private String realation;
	
	public ModifyRelationTask(Context context, Boolean showProgressDialog,String realation) {
		super(context, showProgressDialog);
		this.realation = realation;
	}
	

	@Override
	protected Result doHttpRequest(Params... params) {

		LoginedUser loginedUser = (LoginedUser) params[0].getObject();

		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("accountId", loginedUser.getAccountId());
		paramsMap.put("relation", realation);
		String result = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl()+"/api/modifyRelation.htm", paramsMap, loginedUser.getAccountId());
		Result retResult;
		// A null or empty reply is treated as a connection failure.
		if (StringUtils.isEmpty(result)) {
			retResult = new Result(false, "连接服务器失败");
		} else {
			Log.d("sxzy", result);
			try {
				JSONObject jobject = new JSONObject(result);
				if ("1".equals(jobject.getString("success"))) {
					retResult = new Result(true, null, "");
				} else {
					// The server's message is not read here, so every refusal yields the same
					// fixed text.
					retResult = new Result(false, "修改失败");
				}

			} catch (JSONException e) {
				// Reached when the reply is not JSON or has no success key.
				Log.e("sxzy", "", e);
				retResult = new Result(false, "服务器返回数据错误");
			}
		}

		return retResult;
	
	}

}
