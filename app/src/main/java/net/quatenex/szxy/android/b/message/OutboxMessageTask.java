/*
 * Fetches one page of messages the logged-in account has sent and converts them into MessageDto
 * objects. The constructor fixes the message type, the receiver type, the page index and the
 * history flag. request posts these values, with the account id, to the outbox endpoint. Each DTO
 * records the receiver name, the read report, the server's page index and a type label derived
 * from the task's own msgType. The list is returned in a successful Result.
 */
package net.quatenex.szxy.android.b.message;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.task.BaseRequestTask;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.message.MessageDto;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.enums.MessageType;
import net.quatenex.szxy.android.util.DateUtils2;
import net.quatenex.szxy.android.util.HttpUtil;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OutboxMessageTask extends BaseRequestTask {

	/**
	 * 消息类型
	 */
	private int msgType;
	
	/**
	 * 接收者类型
	 */
	private int receiverType;
	
	/**
	 * 请求页数
	 */
	private int pageIndex;
	
	/**
	 * 是否获取历史消息
	 */
	private String history;
	
	/**
	 * The values are fixed per task instance; the receiver type is sent to the server under the
	 * key receiverType.
	 */
	public OutboxMessageTask(Context context, Boolean showDialog, int msgType, int reveiverType, int pageIndex, String history) {
		super(context, showDialog);
		this.msgType = msgType;
		this.receiverType = reveiverType;
		this.pageIndex = pageIndex;
		this.history = history;
	}

	@Override
	protected Result request(KeyValuePair... params) {
		LoginedUser loginedUser = (LoginedUser)params[0].getValue();
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("accountId", loginedUser.getAccountId());
		// types 12 and 11 are requested as type 1
		if (msgType == 12
				|| msgType == 11) {
			// The original msgType is still stored on each DTO and used for its type label, even
			// though the server receives 1 for types 11 and 12.
			paramMap.put("msgType", "1");
		} else {
			paramMap.put("msgType", msgType+"");
		}
		paramMap.put("receiverType", receiverType + "");
		paramMap.put("pageIndex", pageIndex + "");
		paramMap.put("getHis", history);
		// No try block surrounds this post, so an exception from it propagates out of request
		// instead of becoming a failure Result.
		String responseStr = HttpUtil.post(loginedUser.getWebsiteConfig().getBaseUrl() + "/message/outbox4Msg.htm", paramMap, loginedUser.getAccountId());
		if (StringUtils.isEmpty(responseStr)) {
			return new Result(false, "连接服务器失败");
		}
		
		LogUtils.debug("sxzy", responseStr);
		try {
			JSONObject jo = new JSONObject(responseStr);
			// Only "0" means failure, and it returns fixed text; any other value is parsed as a
			// page.
			if ("0".equals(jo.getString("success"))) {
				return new Result(false, "返回信息错误");
			} else {
				List<MessageDto> messages = new ArrayList<MessageDto>();
				JSONArray ja = jo.getJSONArray("data");
				// The page index comes from the reply's pi field and is stamped on every message
				// of this page.
				int index = jo.getInt("pi");
				
				if(ja != null) {
					for (int i=0; i<ja.length(); i++) {
						JSONObject j = ja.getJSONObject(i);
						MessageDto item = new MessageDto();
						
						item.setMessageId(j.getString("id"));
						item.setReceiverName(j.getString("receiverNameDesc"));
						// The sent time comes from creationDateTime, unlike the inbox's
						// creationTimeStr, and is normalised through DateUtils2 at second
						// precision.
						item.setSendTime(DateUtils2.formatSecond(DateUtils2.parseSecond(j.getString("creationDateTime"))));
						item.setMsgType(msgType);
						// The label is derived from the task's msgType, not from the reply, so
						// every message on a page gets the same label.
						item.setMsgTypeStr(MessageType.valueOf(msgType).toString());
						item.setTitle(j.getString("title"));
						item.setRealContent(j.getString("content"));
						// readReport is stored exactly as the server sends it, as a string, and is
						// not parsed.
						item.setReadRatio(j.getString("readReport"));
						
						// The optional homework and picture fields default to 0 or an empty string
						// when absent; every other key read above is required.
						item.setHomeWorkType(j.has("homeWorkType") ? j.getInt("homeWorkType") : 0);
						item.setVoiceUrl(j.has("homeWorkVoiceUrl") ? j.getString("homeWorkVoiceUrl") : "");
						item.setVoiceLength(j.has("homeWorkVoiceLength") ? j.getInt("homeWorkVoiceLength") : 0);
						item.setPicsUrl(j.has("picsUrl") ? j.getString("picsUrl") : "");
						item.setImageUrlPre(j.has("imageUrlPre") ? j.getString("imageUrlPre") : "");
						item.setPicUrl(j.has("picUrl") ? j.getString("picUrl") : "");

						item.setShowPageIndex(index);
						
						messages.add(item);
					}
	
				}
				return new Result(true, null, messages);
			}
		} catch (JSONException e) {
			LogUtils.error("sxzy", e.getMessage());
			return new Result(false, "服务器返回错误");
		}
	}

}
