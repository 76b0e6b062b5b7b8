/*
 * Fetches one message with its bonus state from the user's website and maps the flat JSON reply
 * into a MpGroupMessageDto, which is returned as the Result's data.
 */
package net.quatenex.szxy.android.task.activity;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.message.MpGroupMessageDto;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.task.NetworkRequestTask;
import net.quatenex.szxy.android.util.HttpUtil;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgAndBonusDetail extends
		NetworkRequestTask {

	public MsgAndBonusDetail(Context context, boolean needDialog) {
		super(context, needDialog);
	}

	@Override
	protected Result doRequest(KeyValuePair... params) {
		LoginedUser user = (LoginedUser) params[0].getValue();

		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("accountId", user.getAccountId());
		// The message id travels in the user's extend field, so the caller must set it before
		// starting the task.
		requestParams.put("msgId", user.getExtend());

		// The base URL comes from the user's own WebsiteConfig, so that must also be set on the
		// user passed in.
		String url = user.getWebsiteConfig().getUrl() + "/extend/getMsgAndBonusDetail.htm";
		String result = HttpUtil.post(url, requestParams, user.getAccountId());

		if (StringUtils.isEmpty(result)) {
			return new Result(false, "连接服务器失败");
		}

		LogUtils.debug("sxzy", result);
		try {
			JSONObject jsonObject = new JSONObject(result);
			String success = jsonObject.getString("success");
			if (!"1".equals(success)) {
				return new Result(false, jsonObject.getString("message"));
			} else {
					// All fields are read from the top level of the reply. A missing one, or a
					// hasGetBonus that can't be read as a boolean, throws JSONException and gives
					// the generic data-error Result.
					MpGroupMessageDto msg = new MpGroupMessageDto();
					msg.setId(jsonObject.getString("msgId"));
					msg.setHeadIcon(jsonObject.getString("fromUserHeadIcon"));
					msg.setFromUserName(jsonObject.getString("fromUserName"));
					msg.setContent(jsonObject.getString("content"));
					msg.setHasGetBonus(jsonObject.getBoolean("hasGetBonus"));

				return new Result(true, null, msg);
			}
		} catch (JSONException e) {
			LogUtils.error("sxzy", e.getMessage());
			return new Result(false, "服务器返回数据错误");
		}
	}
}
