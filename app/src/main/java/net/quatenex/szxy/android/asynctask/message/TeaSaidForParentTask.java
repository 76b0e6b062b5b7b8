/*
 * Loads teacher messages for a parent, grouped by date, for one given day or for the recent week.
 * The isForDay flag picks the endpoint. The reply's "messageArray" is turned into a list of maps,
 * each holding a "date" and a "realMsgMapList" of per-message maps. Message keys are partly
 * renamed, and optional homework fields get defaults.
 */
package net.quatenex.szxy.android.asynctask.message;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.asynctask.AbstractTask;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.util.HttpUtils;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeaSaidForParentTask extends AbstractTask {

	/**
	 * This is fixed at construction. When it is true, callers must pass the date string as
	 * params[1].
	 */
	private final boolean isForDay;

	public TeaSaidForParentTask(Context context, boolean isShow, boolean isForDay) {
		super(context, isShow);
		this.isForDay = isForDay;
	}

	@Override
	protected Result doHttpRequest(Params... params) {
		LoginedUser user = (LoginedUser) params[0].getObject();

		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("accountId", user.getAccountId());

		String ret;
		if (isForDay) {
			// Only the per-day branch reads params[1]. Here a missing second Params throws
			// ArrayIndexOutOfBoundsException.
			String dateStr = (String) params[1].getObject();
			paramsMap.put("dateTime", dateStr);

			ret = HttpUtils.requestURLPost(user.getWebsiteConfig().getEtohUrl()
					+ "/message/getMessageForDay.htm", paramsMap, user.getAccountId());
		} else {
			ret = HttpUtils.requestURLPost(user.getWebsiteConfig().getEtohUrl()
					+ "/message/getRecentWeekMessage.htm", paramsMap, user.getAccountId());
		}

		Result result;
		if (StringUtils.isEmpty(ret)) {
			result = new Result(false, "返回信息错误");
		} else {
			LogUtils.debug(ret);
			try {
				JSONObject obj = new JSONObject(ret);
				String success = obj.getString("success");
				// Only an explicit "0" counts as failure. A missing "success" key throws and gives
				// the parse-error result, and any other value is parsed.
				if ("0".equals(success)) {
					result = new Result(false, "返回信息错误");
				} else {
					List<HashMap<String, Object>> messageMapList = new ArrayList<HashMap<String, Object>>();
					// isNull is true for both a missing key and a JSON null, so either case
					// returns an empty list as success.
					if (obj.isNull("messageArray")) {
						result = new Result(true, null, messageMapList);
					} else {
						JSONArray messageArray = obj.getJSONArray("messageArray");
						if (messageArray != null) {
							for (int i = 0; i < messageArray.length(); i++) {
								JSONObject innerObj = messageArray.getJSONObject(i);
								JSONArray realMessageList = innerObj.getJSONArray("message");

								HashMap<String, Object> map = new HashMap<String, Object>();

								List<HashMap<String, Object>> realMsgMapList = new ArrayList<HashMap<String, Object>>();
								for (int j = 0; j < realMessageList.length(); j++) {
									JSONObject messageObj = realMessageList.getJSONObject(j);
									HashMap<String, Object> messageMap = new HashMap<String, Object>();
									// get throws on a missing key, so these seven keys are
									// required. One incomplete message fails the whole reply.
									messageMap.put("messageId", messageObj.get("messageId"));
									messageMap.put("messageType", messageObj.get("messageType"));
									messageMap.put("senderNameDesc", messageObj.get("senderName"));
									messageMap.put("title", messageObj.get("title"));
									messageMap.put("realContent", messageObj.get("content"));
									messageMap.put("time", messageObj.get("time"));
									messageMap.put("needSms", messageObj.get("needSms"));

									// ---家庭作业处理
									messageMap
											.put("homeWorkType",
													messageObj.has("homeWorkType") ? messageObj
															.getInt("homeWorkType") : 0);
									messageMap
											.put("homeWorkVoiceUrl",
													messageObj.has("homeWorkVoiceUrl") ? messageObj
															.getString("homeWorkVoiceUrl") : "");
									messageMap
											.put("homeWorkVoiceLength",
													messageObj.has("homeWorkVoiceLength") ? messageObj
															.getInt("homeWorkVoiceLength") : 0);
									messageMap.put("picUrl",
											messageObj.has("picUrl") ? messageObj.getString("picUrl"): "");

									realMsgMapList.add(messageMap);
								}

								// The date is copied as a raw JSON value. Groups and the messages
								// in them keep the server's order.
								map.put("date", innerObj.get("date"));
								map.put("realMsgMapList", realMsgMapList);

								messageMapList.add(map);
							}
						}

						result = new Result(true, null, messageMapList);
					}
				}
			} catch (JSONException e) {
				LogUtils.error("", e);
				result = new Result(false, "服务器返回错误");
			}
		}
		return result;
	}

}
