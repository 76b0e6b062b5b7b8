/*
 * Asks the server to send a verification code to the logged-in user's own phone and never reads a
 * code from the reply. params[0] must hold a LoginedUser, whose phone is both the target and the
 * third request argument.
 */
package net.quatenex.szxy.android.asynctask.yzm;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.android.asynctask.MAbstractTask0;
import net.quatenex.szxy.android.common.Constants;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.util.HttpUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送验证码任务
 * 
 */
public class GetYzmTask extends MAbstractTask0 {

	public GetYzmTask(Context context) {
		super(context);
	}

	@Override
	protected Result onHttpRequest(Params... params) {
		LoginedUser loginedUser = (LoginedUser) params[0].getObject();

		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("phone", loginedUser.getPhone());
		paramsMap.put("returnVerify", "noReturn");

		String url = loginedUser.getWebsiteConfig().getEtohUrl();
		String ret = HttpUtils.requestURLPost(url + "/sx/sendVerifyCodeByPhone.htm", paramsMap,
				loginedUser.getPhone());

		if (StringUtils.isEmpty(ret)) {
			return new Result(false, "连接服务器失败");
		}

		Log.d(Constants.TAG, ret);
		try {
			JSONObject retObj = new JSONObject(ret);
			if (!"1".equals(retObj.getString("success"))) {
				// A missing message key gives an empty failure text instead of throwing into the
				// data-error path.
				return new Result(false, retObj.has("message") ? retObj.getString("message") : "");
			} else {
				// Success carries an empty string and no code, so callers must check the flag and
				// not the value.
				return new Result(true, null, "");
			}
		} catch (JSONException e) {
			Log.e(Constants.TAG, "", e);
			return new Result(false, "服务器返回数据错误");
		}
	}

}
