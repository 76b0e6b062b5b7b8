/*
 * Sends a daily-performance message and returns the server's reply text. Like the class-notice
 * task it takes only the LoginedUser and reads its fields as carriers: className for the receiver
 * ids, name for the signature, extend for the content and relation for the template flag. A fixed
 * platformType "4" is added, plus device details when both are available.
 */
package net.quatenex.szxy.android.b.message;

import android.content.Context;

import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.task.NetworkRequestTask;
import net.quatenex.szxy.android.util.HttpUtil;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SendDailyPerformanceTask extends NetworkRequestTask {

	public SendDailyPerformanceTask(Context context, boolean showProgressDialog) {
		super(context, showProgressDialog);
	}

	@Override
	protected Result doRequest(KeyValuePair... params) {
		LoginedUser loginedUser = (LoginedUser) params[0].getValue();

		// 封装发送内容
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("accountId", loginedUser.getAccountId());
		// The receiver ids come from className, not classId, so the caller must store the
		// receiver-id string in that field.
		parameters.put("receiverIdsStr", loginedUser.getClassName());
		if (!Validators.isEmpty(loginedUser.getName())) {
			parameters.put("smsSign", loginedUser.getName());
		}
		parameters.put("content", loginedUser.getExtend());
		parameters.put("isSaveTemplateStr", loginedUser.getRelation());
		parameters.put("platformType", "4");

		// deviceNumber and appVersion are sent together or not at all: if either the IMEI or the
		// version is empty, both keys are left out.
		if (!StringUtils.isEmpty(loginedUser.getImei()) && !StringUtils.isEmpty(loginedUser.getAppVersion())) {
			parameters.put("deviceNumber", loginedUser.getImei());
			parameters.put("appVersion", loginedUser.getAppVersion());
		}

		Result result = null;
		try {
			String json = HttpUtil.post(
			        loginedUser.getWebsiteConfig().getServerUrl() + "/message/sendDailyPerformance.htm",
			        parameters, loginedUser.getAccountId());
			if (StringUtils.isEmpty(json)) {
				return new Result(false, "连接服务器失败");
			} else {
				try {
					JSONObject builder = new JSONObject(json);
					if ("1".equals(builder.getString("success"))) {
						result = new Result(true, builder.getString("message"));
					} else {
						result = new Result(false, builder.getString("message"));
					}
				} catch (JSONException e) {
					LogUtils.error("sxzy", e.getMessage());
					result = new Result(false, "服务器返回数据错误");
				}
			}
		} catch (Exception e) {
			result = new Result(false, "请求异常");
		}

		return result;
	}

}
