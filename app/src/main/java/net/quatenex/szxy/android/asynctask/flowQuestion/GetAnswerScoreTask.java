/*
 * Posts the logged-in user's account id and a phone number to the sx getAnswerScoreByPhone
 * endpoint on the user's configured Etoh URL, then turns the JSON reply into a Result. When
 * success is "1", the data is the integer statPhoneScoreValue; otherwise the Result is a failure
 * carrying the server message or a fixed error text.
 */
package net.quatenex.szxy.android.asynctask.flowQuestion;

import android.content.Context;

import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.android.asynctask.AbstractTask;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.util.HttpUtils;
import net.quatenex.szxy.android.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取手机积分
 */
public class GetAnswerScoreTask extends AbstractTask {

	private final String phone;

	public GetAnswerScoreTask(Context context, String phone) {
		super(context);
		this.phone = phone;
	}

	@Override
	protected net.quatenex.szxy.android.entity.Result doHttpRequest(net.quatenex.szxy.android.entity.Params... params) {
		// The first Params element must wrap a LoginedUser. This cast runs outside the try, so a
		// missing or wrong parameter throws instead of yielding a failure Result.
		final LoginedUser loginedUser = (LoginedUser) params[0].getObject();
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("accountId", loginedUser.getAccountId());
		paramsMap.put("phone", phone);

		String ret;
		try {
			ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/sx/getAnswerScoreByPhone.htm",
					paramsMap, loginedUser.getAccountId());

			if (Validators.isEmpty(ret)) {
				return new net.quatenex.szxy.android.entity.Result(false, "连接服务器失败");
			}

			LogUtils.debug(ret);

			JSONObject obj;
			// The inner catch separates malformed or incomplete JSON, including a missing
			// statPhoneScoreValue or message key, from transport errors, which the outer catch
			// handles with a different message.
			try {
				obj = new JSONObject(ret);
				String success = obj.getString("success");
				if ("1".equals(success)) {
					final int statPhoneScoreValue = obj.getInt("statPhoneScoreValue"); // 积分值
					return new net.quatenex.szxy.android.entity.Result(true, "", statPhoneScoreValue);
				} else {
					return new net.quatenex.szxy.android.entity.Result(false, obj.getString("message"));
				}
			} catch (JSONException e) {
				LogUtils.error(e);
				return new net.quatenex.szxy.android.entity.Result(false, "服务器返回数据错误");
			}

		} catch (Exception e) {
			LogUtils.error(e);
			return new net.quatenex.szxy.android.entity.Result(false, "请求异常");
		}
	}
}
