/*
 * Sends a notice to one or more classes and returns the server's reply text. All inputs come from
 * the single LoginedUser parameter, whose fields serve as carriers: classId for the target class
 * ids, name for the signature, extend for the content and relation for the save-as-template flag.
 * The caller must fill these fields before running the task.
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

public class SendClassNoticeTask extends NetworkRequestTask {

	public SendClassNoticeTask(Context context, boolean showProgressDialog) {
		super(context, showProgressDialog);
	}

	@Override
	protected Result doRequest(KeyValuePair... params) {
		LoginedUser loginedUser = (LoginedUser) params[0].getValue();

		// 封装发送内容
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("accountId", loginedUser.getAccountId());
		parameters.put("classIdsStr", loginedUser.getClassId());
		// The signature is sent only when the name is non-empty; otherwise the key is left out
		// rather than sent blank.
		if (!Validators.isEmpty(loginedUser.getName())) {
			parameters.put("smsSign", loginedUser.getName());
		}
		parameters.put("content", loginedUser.getExtend());
		parameters.put("isSaveTemplateStr", loginedUser.getRelation());

		// Both the IMEI and the app version must be non-empty for deviceNumber to be added, but
		// only the IMEI is sent; the version is checked and not posted.
		if (!StringUtils.isEmpty(loginedUser.getImei()) && !StringUtils.isEmpty(loginedUser.getAppVersion())) {
			parameters.put("deviceNumber", loginedUser.getImei());
		}

		Result result = null;
		try {
			String json = HttpUtil.post(loginedUser.getWebsiteConfig().getServerUrl() + "/message/sendClassNotice.htm", parameters,
			        loginedUser.getAccountId());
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
