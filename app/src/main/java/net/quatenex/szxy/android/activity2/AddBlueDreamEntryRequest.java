/*
 * Submits a BlueDream entry to the server and maps the reply to a Result. request reads seven
 * positional parameters into a form map. It adds the IMEI of the user passed to the constructor
 * and a securyKey signed over a map that holds only accountId, then posts to baseUrl plus
 * /act/addBlueDreamEntry.htm. An empty reply or unparseable JSON gives a failure with a fixed
 * message, a success flag of "0" or absent gives a failure with the server's message, and any
 * other reply gives success.
 */
package net.quatenex.szxy.android.activity2;

import android.content.Context;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.task.BaseRequestTask;
import net.quatenex.szxy.android.util.HttpUtil;
import net.quatenex.szxy.android.util.LogUtils;
import net.quatenex.szxy.android.util.SignUtils2;
import net.quatenex.szxy.android.util.ToastHelper;

import org.apache.commons.lang.StringUtils;

public class AddBlueDreamEntryRequest extends BaseRequestTask {
	/**
	 * Used only for its IMEI; a null user makes request throw at getImei.
	 */
	private LoginedUser user;
	
	public AddBlueDreamEntryRequest(Context context,Boolean showDialog,LoginedUser user) {
		super(context,showDialog);
		this.user=user;
	}
    
	@Override
	protected Result request(KeyValuePair... params) {
		// Positions are fixed: accountId, entryName, duration as Integer, uuid, baseUrl, content,
		// userTarget; a value of the wrong type throws ClassCastException and a null duration
		// throws NullPointerException on unboxing.
		String accountId=(String) params[0].getValue();
		String entryName=(String) params[1].getValue();
		int duration=(Integer) params[2].getValue();
		String uuid=(String) params[3].getValue();
		String baseUrl=(String) params[4].getValue();
		String content=(String) params[5].getValue();
		String userTarget=(String) params[6].getValue();
		Map<String, String> map = new HashMap<String, String>();
		// The signature input holds accountId alone, and the same accountId is also passed to
		// signParams as its second argument.
		Map<String, String> signMap = new HashMap<String, String>();
		signMap.put("accountId", accountId);
		map.put("accountId", accountId);
		map.put("duration", duration+"");
		map.put("uuid", uuid);
		map.put("entryName",entryName);
		map.put("content", content);
		map.put("userTarget", userTarget);
		map.put("imei", user.getImei());
		map.put("securyKey", SignUtils2.signParams(signMap, accountId));
		ToastHelper.showShortToast(context, "调用接口前"+map.toString());
		String json = HttpUtil.postWithContext(baseUrl + "/act/addBlueDreamEntry.htm",
				map, context);
		if (StringUtils.isEmpty(json)) {
			return new Result(false, "返回信息错误");
		} else {
			LogUtils.debug("sxzy", json);
			try {
				JSONObject jsonObj = JSONObject.parseObject(json);
				// 判断是执行更新界面数据还是显示请求错误信息
				if ("0".equals(jsonObj.getString("success"))
						|| !jsonObj.containsKey("success")) {
					return new Result(false, jsonObj.getString("message"));
				} else {
					return new Result(true, "提交成功");
				}
			} catch (JSONException e) {
				LogUtils.error("sxzy", e.getMessage());
				return new Result(false, "服务器返回错误");
			}
		}
	}

	

}
