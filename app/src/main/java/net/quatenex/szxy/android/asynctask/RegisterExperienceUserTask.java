/*
 * Asks the server to create an experience account for a class and, on success, builds an EtohUser
 * from the returned credentials and invite texts, wrapping it in a Result.
 */
package net.quatenex.szxy.android.asynctask;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.android.entity.user.EtohUser;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.util.HttpUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册体验账号
 */
public class RegisterExperienceUserTask extends AbstractTask {

	public RegisterExperienceUserTask(Context context) {
		super(context, false);
	}

	@Override
	protected Result doHttpRequest(Params... params) {
		// params[0] carries the LoginedUser and params[1] the class id as a String.
		LoginedUser loginedUser = (LoginedUser) params[0].getObject();
		String classId = (String)params[1].getObject();
		Map<String,String> paramsMap = new HashMap<String,String>();
		paramsMap.put("accountId", loginedUser.getAccountId());
		paramsMap.put("classId", classId);
		// The request runs outside any try block; only JSON parsing errors below are turned into a
		// failed Result.
		String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl()+"/user/registerExperienceUser.htm", paramsMap,loginedUser.getAccountId());
		Result result = null;
		if(StringUtils.isEmpty(ret)){
			result = new Result(false,"连接服务器失败");
		}else{
			try {
				JSONObject retObj = new JSONObject(ret);
				if (!"1".equals(retObj.getString("success"))) {
					result = new Result(false, retObj.getString("message"));
				} else {
					EtohUser user = new EtohUser();
					// On success, message is a JSON object rather than text; userId, username,
					// password and inventCode are required, and any one missing throws
					// JSONException.
					JSONObject obj = retObj.getJSONObject("message");
					user.setUserId(obj.getString("userId"));
					user.setUsername(obj.getString("username"));
					user.setPassword(obj.getString("password"));
					user.setInventCode(obj.getString("inventCode"));
					
					// The two invite texts are optional and default to an empty string when the
					// key is absent.
					user.setOneToOneInventText(obj.has("oneToOneInventText") ? obj.getString("oneToOneInventText") : "");
					user.setMoreInventText(obj.has("moreInventText") ? obj.getString("moreInventText") : "");
					
					result = new Result(true,"",user);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				result = new Result(false, "json解析错误");
			}
		}
		return result;
	}
}
