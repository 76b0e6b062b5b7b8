/*
 * Checks a login verification code with the server. The LoginUser in the first Params supplies the
 * username, the code and the base URL. Username and code are sent both in the query string of
 * checkLoginVerify.htm and as POST form fields. The reply's "success" field decides the Result.
 */
package net.quatenex.szxy.android.asynctask.ty;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

import net.quatenex.szxy.android.asynctask.AbstractTask;
import net.quatenex.szxy.android.entity.user.LoginUser;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.util.HttpUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @description 验证登录验证码渠道
 */
public class CheckLoginVerifyTask extends AbstractTask{

	public CheckLoginVerifyTask(Context context) {
		super(context);
	}

	@Override
	protected Result doHttpRequest(Params... params) {
		LoginUser loginUser = (LoginUser)params[0].getObject();
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("username", loginUser.getUsername());
		paramsMap.put("verifyCode", loginUser.getVerifyCode());
		
		String etohUrl = loginUser.getWebsiteConfig().getEtohUrl();
		// The values are concatenated straight into the query string, so they also travel in the
		// URL alongside the form body.
		String url = etohUrl + "/api/checkLoginVerify.htm?fromAndroid=true&username="+loginUser.getUsername()+"&verifyCode="+loginUser.getVerifyCode();
		String ret = HttpUtils.requestURLPost(url, paramsMap,"");
		Result result;
		if (StringUtils.isEmpty(ret)) {
			result = new Result(false, "连接服务器失败");
		} else {
			Log.d("sxzy", ret);
			try {
				JSONObject retObj = new JSONObject(ret);
				String success = retObj.getString("success");
				if (!"1".equals(success)) {
					result = new Result(false, retObj.getString("message"));
				} else{
					// On success only the flag matters: the message is null and the value is an
					// empty string.
					result = new Result(true, null,"");
				}
			} catch (JSONException e) {
				Log.e("sxzy", "", e);
				result = new Result(false, "服务器返回数据错误");
			}
		}
		return result;
	}
}
