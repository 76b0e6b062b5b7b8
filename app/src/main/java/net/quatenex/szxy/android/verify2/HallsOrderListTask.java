/*
 * Loads the order list for the logged-in user, grouped by class. request posts the account id to
 * the halls order endpoint through HttpUtil. It converts the JSON data array into VerifyDto
 * groups, each holding Verify entries with id, name, phone and state. These are the same Verify
 * fields that AuditOrderTask sends back as orderId and state.
 */
package net.quatenex.szxy.android.verify2;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.verify.Verify;
import net.quatenex.szxy.android.entity.verify.VerifyDto;
import net.quatenex.szxy.android.task.BaseRequestTask;
import net.quatenex.szxy.android.util.HttpUtil;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所有订单列表
 *
 */
public class HallsOrderListTask extends BaseRequestTask{

	public HallsOrderListTask(Context context) {
		super(context, false);
	}

	@Override
	protected Result request(KeyValuePair... params) {
		// params[0] must hold a LoginedUser; only its account id and website URL are used.
		LoginedUser loginedUser = (LoginedUser)params[0].getValue();
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("accountId", loginedUser.getAccountId());
		
		// No catch surrounds this call, so an exception from HttpUtil propagates out of request
		// rather than becoming a failed Result.
		String response = HttpUtil.request(loginedUser.getWebsiteConfig().getUrl() + "/act/getHallsOrderList.htm", paramsMap,loginedUser.getAccountId());
		if (StringUtils.isEmpty(response)) {
			return new Result(false, "连接服务器失败");
		}
		LogUtils.debug("sxzy", response);
		try {
			JSONObject resultObj = new JSONObject(response);
			if ("1".equals(resultObj.getString("success"))) {
				// The reply nests orders under classes. data is an array of objects with classId,
				// className and an orders array. Each order carries id, name, phone and state, and
				// all of them are required.
				JSONArray data = resultObj.getJSONArray("data");
				List<VerifyDto> dtos = new ArrayList<VerifyDto>();
				for (int i = 0; i < data.length(); i++) {
					VerifyDto dto = new VerifyDto();
					JSONObject jsonObject = data.getJSONObject(i);
					String classId = jsonObject.getString("classId");
					String className = jsonObject.getString("className");
					JSONArray orders = jsonObject.getJSONArray("orders");
					dto.setClassId(classId);
					dto.setClassName(className);
					List<Verify> verifys = new ArrayList<Verify>();
					// A class with an empty orders array is kept, with an empty verify list.
					for (int j = 0; j < orders.length(); j++) {
						JSONObject order = orders.getJSONObject(j);
						Verify verify = new Verify();
						String id = order.getString("id");
						String name = order.getString("name");
						String phone = order.getString("phone");
						String state = order.getString("state");
						verify.setId(id);
						verify.setName(name);
						verify.setPhone(phone);
						verify.setState(state);
						verifys.add(verify);
					}
					dto.setVerifyList(verifys);
					dtos.add(dto);
				}
				// On success, the payload is the List<VerifyDto> and the message is empty.
				return new Result(true, "", dtos);
			}else {
				return new Result(false, resultObj.getString("message"));
			}
		} catch (JSONException e) {
			LogUtils.error("sxzy", e.getMessage());
		}
		return new Result(false, "服务器返回数据错误");
	}
}
