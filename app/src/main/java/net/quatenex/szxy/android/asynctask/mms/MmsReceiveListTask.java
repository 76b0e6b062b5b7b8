/*
 * Loads one page of received MMS messages and merges it into a list the caller owns. The
 * constructor keeps that list and a direction flag. onHttpRequest sends the first or last
 * message's id as an anchor together with a getNewer flag, and parses the mmsArray reply into
 * SxMmsMessage objects. It prepends or appends them to the shared list, and the Result carries
 * only the new page.
 */
package net.quatenex.szxy.android.asynctask.mms;

import android.content.Context;
import android.util.Log;

import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.asynctask.MAbstractTask0;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.sx.SxMmsMessage;
import net.quatenex.szxy.android.util.HttpUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MmsReceiveListTask extends MAbstractTask0 {
	
	/**
	 * True fetches messages newer than the head of mmsList and inserts them at the front; false
	 * fetches older ones after the tail and appends them.
	 */
	private boolean fromHead = false;
	
	/**
	 * The same list instance the caller passed in, changed in place by onHttpRequest; index 0 is
	 * used as the newest entry and the last index as the oldest.
	 */
	private List<SxMmsMessage> mmsList;
	
	public MmsReceiveListTask(Context context, Boolean showProgressDialog,boolean fromHead,ArrayList<SxMmsMessage> mmsList) {
		super(context);
		this.fromHead = fromHead;
		this.mmsList = mmsList;
	}

	@Override
	protected Result onHttpRequest(Params... params) {

		LoginedUser user = (LoginedUser) params[0].getObject();

		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("accountId", user.getAccountId());
		// With a null or empty list no anchor is sent, so the request carries only accountId.
		if(!Validators.isEmpty(mmsList)){
			if(fromHead){
				paramsMap.put("mmsId", mmsList.get(0).getMmsId());
				paramsMap.put("getNewer", "true");
			}else{
				// Example: with three held messages and fromHead false, the anchor is
				// mmsList.get(2), the last entry.
				paramsMap.put("mmsId", mmsList.get(mmsList.size()-1).getMmsId());
				paramsMap.put("getNewer", "false");
			}
		}
		String result = HttpUtils.requestURLPost(user.getWebsiteConfig().getEtohUrl() + "/mms/getRecievedClentMms.htm",
				paramsMap, user.getAccountId());
		Result retResult;
		if (StringUtils.isEmpty(result)) {
			retResult = new Result(false, "连接服务器失败");
		} else {
			Log.d("sxzy", result);
			try {
				JSONObject jobject = new JSONObject(result);
				if ("1".equals(jobject.getString("success"))) {
					ArrayList<SxMmsMessage> mmsMsgList = new ArrayList<SxMmsMessage>();
					JSONArray objectList = jobject.getJSONArray("mmsArray");
					if (objectList != null) {
						int n = objectList.length();
						for (int i = 0; i < n; i++) {
							JSONObject object = (JSONObject) objectList.get(i);
							SxMmsMessage sxMmsMessage = new SxMmsMessage();
							sxMmsMessage.setMmsId(object.getString("mmsId"));
							sxMmsMessage.setTitle(object.getString("title"));
							sxMmsMessage.setSender(object.getString("sender"));
							sxMmsMessage.setCreationTime(object.getString("creationTime"));
							mmsMsgList.add(sxMmsMessage);
						}
						// A null list skips the merge, but the parsed page is still returned in
						// the Result.
						if(mmsList!=null){
							if(fromHead){
								// addAll at index 0 keeps the page's own order, so page [a, b] put
								// before [c] gives [a, b, c].
								mmsList.addAll(0, mmsMsgList);
							}else{
								mmsList.addAll(mmsMsgList);
							}
						}
					}
					retResult = new Result(true, null, mmsMsgList);
				} else {
					retResult = new Result(false, jobject.getString("message"));
				}

			} catch (JSONException e) {
				Log.e("sxzy", "", e);
				// Any missing field in any message discards the whole page, and mmsList is left
				// unchanged because the merge comes after the loop.
				retResult = new Result(false, "服务器返回错误");
			}
		}

		return retResult;
	}

}
