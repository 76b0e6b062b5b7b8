/*
 * Fetches one page of received messages for the logged-in account and converts them into
 * MessageDto objects. The constructor fixes the message type, the sender user type, the page index
 * and the history flag. request sends these values, together with the account id, to the inbox
 * endpoint. Each DTO is stamped with the task's own message type and with the page index reported
 * by the server. The messages are returned in a successful Result.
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
import net.quatenex.szxy.android.util.DateUtils2;
import net.quatenex.szxy.android.util.HttpUtil;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InboxMessageTask extends BaseRequestTask {

	/**
	 * 消息类型
	 */
	private int msgType;
	
	/**
	 * 发送者用户类型
	 */
	private int fromUserType;
	
	/**
	 * 请求页数
	 */
	private int pageIndex;
	
	/**
	 * 是否获取历史消息
	 */
	private String history;
	
	/**
	 * The four request values are fixed for the lifetime of the task, so a different page or type
	 * needs a new task.
	 */
	public InboxMessageTask(Context context, Boolean showDialog, int msgType, int fromUserType, int pageIndex, String history) {
		super(context, showDialog);
		this.msgType = msgType;
		this.fromUserType = fromUserType;
		this.pageIndex = pageIndex;
		this.history = history;
	}

	@Override
	protected Result request(KeyValuePair... params) {
		LoginedUser loginedUser = (LoginedUser)params[0].getValue();
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("accountId", loginedUser.getAccountId());
		// types 11 and 12 are requested as type 1
		if (msgType == 11
				|| msgType == 12) {
			// The untranslated msgType is still copied onto every DTO further down, so callers can
			// tell types 11 and 12 apart even though the server receives 1.
			paramMap.put("msgType", "1");
		} else {
			paramMap.put("msgType", msgType+"");
		}
		paramMap.put("fromUserType", fromUserType + "");
		paramMap.put("pageIndex", pageIndex + "");
		paramMap.put("getHis", history);
		// This call is not inside a try block, so an exception thrown by HttpUtil.post leaves
		// request instead of becoming a failure Result.
		String responseStr = HttpUtil.post(loginedUser.getWebsiteConfig().getBaseUrl() + "/message/inbox4Msg.htm", paramMap, loginedUser.getAccountId());
		if (StringUtils.isEmpty(responseStr)) {
			return new Result(false, "连接服务器失败");
		}
		
		// The whole raw reply is written to the debug log before it is parsed.
		LogUtils.debug("sxzy", responseStr);
		try {
			JSONObject jo = new JSONObject(responseStr);
			// Only "0" counts as failure here, and it returns fixed text rather than the server's
			// message; any other success value is parsed as a page of messages.
			if ("0".equals(jo.getString("success"))) {
				return new Result(false, "返回信息错误");
			} else {
				List<MessageDto> messages = new ArrayList<MessageDto>();
				List<MessageDto> notReadList = new ArrayList<MessageDto>();
				JSONArray ja = jo.getJSONArray("data");
				// pi is the page index reported in the reply, not the requested pageIndex, and it
				// is copied onto every message.
				int index = jo.getInt("pi");
				
				if(ja != null) {
					for (int i=0; i<ja.length(); i++) {
						JSONObject j = ja.getJSONObject(i);
						MessageDto item = new MessageDto();
						
						item.setMessageId(j.getString("id"));
						item.setSenderName(j.getString("senderNameDesc"));
						// creationTimeStr is parsed and formatted again through DateUtils2 at
						// second precision, so the stored send time follows DateUtils2's format
						// rather than the server's.
						item.setSendTime(DateUtils2.formatSecond(DateUtils2.parseSecond(j.getString("creationTimeStr"))));
						item.setMsgType(msgType);
						item.setTitle(j.getString("title"));
						item.setRealContent(j.getString("content"));
						item.setRead(j.getBoolean("isRead"));
			
						// Homework and picture fields are optional: an absent key gives 0 for
						// numbers and an empty string for text. id, senderNameDesc,
						// creationTimeStr, title, content and isRead are required, and if any one
						// is missing the whole page fails.
						item.setHomeWorkType(j.has("homeWorkType") ? j.getInt("homeWorkType") : 0);
						item.setVoiceUrl(j.has("homeWorkVoiceUrl") ? j.getString("homeWorkVoiceUrl") : "");
						item.setVoiceLength(j.has("homeWorkVoiceLength") ? j.getInt("homeWorkVoiceLength") : 0);
						item.setPicsUrl(j.has("picsUrl") ? j.getString("picsUrl") : "");
						item.setImageUrlPre(j.has("imageUrlPre") ? j.getString("imageUrlPre") : "");
						item.setPicUrl(j.has("picUrl") ? j.getString("picUrl") : "");
						
						item.setShowPageIndex(index);
						
						messages.add(item);
						if(!item.isRead()) {
							notReadList.add(item);
						}
					}
	
				}
				// Messages keep the server's order, with read and unread messages together in one
				// list.
				return new Result(true, null, messages);
			}
		} catch (JSONException e) {
			LogUtils.error("sxzy", e.getMessage());
			return new Result(false, "服务器返回错误");
		}
	}

}
