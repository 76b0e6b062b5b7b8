/*
 * Posts an ExAct entry, named by actName and carrying an image count, to baseUrl plus
 * /act/addExActEntry.htm and maps the reply to a Result. request reads nine positional parameters,
 * with the IMEI as the ninth, builds the form map, and adds a securyKey signed over a map that
 * holds only accountId. An empty reply or JSON that fails to parse gives a failure with a fixed
 * message, a success flag of "0" or missing gives a failure with the server's message, and any
 * other value gives success.
 */
package net.quatenex.szxy.android.activity2;

import android.content.Context;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.task.BaseRequestTask;
import net.quatenex.szxy.android.util.HttpUtil;
import net.quatenex.szxy.android.util.LogUtils;
import net.quatenex.szxy.android.util.SignUtils2;

import org.apache.commons.lang.StringUtils;

public class AddExActEntryRequest extends BaseRequestTask {

	public AddExActEntryRequest(Context context, Boolean showDialog) {
		super(context, showDialog);
	}

	@Override
	protected Result request(KeyValuePair... params) {
		// Order: accountId, entryName, actName, uuid, imgNum (Integer), baseUrl, content,
		// userTarget, imei; fewer than nine values throw ArrayIndexOutOfBoundsException.
		String accountId = (String) params[0].getValue();
		String entryName = (String) params[1].getValue();
		String actName = (String) params[2].getValue();
		String uuid = (String) params[3].getValue();
		int imgNum = (Integer) params[4].getValue();
		String baseUrl = (String) params[5].getValue();
		String content = (String) params[6].getValue();
		String userTarget = (String) params[7].getValue();
		String imei = (String) params[8].getValue();
		Map<String, String> map = new HashMap<String, String>();
		Map<String, String> signMap = new HashMap<String, String>();
		signMap.put("accountId", accountId);
		map.put("accountId", accountId);
		map.put("uuid", uuid);
		map.put("entryName", entryName);
		// imgNum 3 is sent as "3".
		map.put("imgNum", imgNum + "");
		map.put("actName", actName);
		map.put("content", content);
		map.put("userTarget", userTarget);
		map.put("imei", imei);
		map.put("securyKey", SignUtils2.signParams(signMap, accountId));

		String json = HttpUtil.postWithContext(baseUrl + "/act/addExActEntry.htm", map,
				context);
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
