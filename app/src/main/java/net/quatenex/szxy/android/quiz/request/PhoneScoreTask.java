/*
 * Gets one answer score for a phone number from getAnswerScoreByPhone, posting accountId and
 * phone. When the success flag is "1", the Result's data is the integer "statPhoneScoreValue".
 * Otherwise a failed Result is filled with the server's message, or with a fixed text for an empty
 * reply, bad JSON or any other exception.
 */
package net.quatenex.szxy.android.quiz.request;

import android.content.Context;

import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.task.BaseRequestTask;
import net.quatenex.szxy.android.util.HttpUtil;
import net.quatenex.szxy.android.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按电话获取答题得分
 * 
 */
public class PhoneScoreTask extends BaseRequestTask {

	private final String phone;

	public PhoneScoreTask(Context context, String phone) {
		super(context);
		this.phone = phone;
	}

	@Override
	protected Result request(KeyValuePair... kvps) {
		// The first pair must hold a LoginedUser. This cast runs before the try, so a wrong or
		// missing pair throws instead of returning a failed Result.
		LoginedUser loginedUser = (LoginedUser) kvps[0].getValue();

		Map<String, String> params = new HashMap<String, String>();
		params.put("accountId", loginedUser.getAccountId());
		params.put("phone", phone);

		Result result = null;
		try {
			String url = loginedUser.getWebsiteConfig().getBaseUrl() + "/sx/getAnswerScoreByPhone.htm";
			String response = HttpUtil.request(url, params, loginedUser.getAccountId());

			if (Validators.isEmpty(response)) {
				result = new Result(false, "连接服务器失败");
			} else {
				try {
					JSONObject dataJson = new JSONObject(response);

					String success = dataJson.getString("success");
					if ("1".equals(success)) {
						// A reply without this key, or with a value that is not numeric, fails
						// with the data-error text.
						int phoneScore = dataJson.getInt("statPhoneScoreValue");
						result = new Result(true, "", phoneScore);
					} else {
						result = new Result(false, dataJson.getString("message"));
					}
				} catch (JSONException e) {
					LogUtils.error("sxzy", e.getMessage());

					result = new Result(false, "服务器返回数据错误");
				}
			}
		} catch (Exception e) {
			LogUtils.error("sxzy", e.getMessage());

			result = new Result(false, "请求异常");
		}

		return result;
	}
}
