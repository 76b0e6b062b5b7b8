/*
 * Asks the server to send out the scores of one exam for one class, and returns the server's reply
 * text. Nine parameters are read by position: the LoginedUser, an Integer exam type, the exam,
 * class and subject ids as strings, the signature, and three Booleans for zero scores, averages
 * and remarks. Each becomes a string form field next to platformType "4", the form is posted, and
 * the success flag picks the Result.
 */
package net.quatenex.szxy.android.b.message;

import android.content.Context;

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

public class SendScoreTask extends NetworkRequestTask {

	public SendScoreTask(Context context, boolean showProgressDialog) {
		super(context, showProgressDialog);
	}

	@Override
	protected Result doRequest(KeyValuePair... params) {
		LoginedUser loginedUser = (LoginedUser) params[0].getValue();
		// examType and the three Booleans must be non-null, because toString is called on each
		// while the form is built, before the try.
		Integer examType = (Integer) params[1].getValue();
		String examId = (String) params[2].getValue();
		String classId = (String) params[3].getValue();
		String subjectIds = (String) params[4].getValue();
		String smsSign = (String) params[5].getValue();
		Boolean isSendZeroScore = (Boolean) params[6].getValue();
		Boolean isSendAverageScore = (Boolean) params[7].getValue();
		Boolean isSendRemark = (Boolean) params[8].getValue();

		// 封装发送内容
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("accountId", loginedUser.getAccountId());
		parameters.put("examTypeStr", examType.toString());
		parameters.put("examId", examId);
		parameters.put("classId", classId);
		parameters.put("subjectIdsStr", subjectIds);
		// Unlike the colleague and notice tasks, the signature is always put here, even when empty
		// or null.
		parameters.put("smsSign", smsSign);
		parameters.put("isSendZeroScoreStr", isSendZeroScore.toString());
		parameters.put("isSendAverageScoreStr", isSendAverageScore.toString());
		parameters.put("isSendRemarkStr", isSendRemark.toString());
		parameters.put("platformType", "4");

		Result result = null;
		try {
			String json = HttpUtil.post(loginedUser.getWebsiteConfig().getServerUrl() + "/message/sendScore.htm", parameters,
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
