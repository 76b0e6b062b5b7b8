/*
 * Looks up a phone number's service-hall orders over HTTP and maps the JSON array into
 * ExHallsOrder objects with their class lists. The request is a single phone parameter sent to the
 * regional server chosen through LoginUserStore's region code. Parsing follows a strict rule. id
 * and serviceId on each order, and id and name on each class, are required. A single bad entry
 * fails the whole request with a data error rather than being skipped. Other order fields fall
 * back to optJSON defaults.
 */
package net.quatenex.szxy.android.task.order;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.config.WebsiteConfigs;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.activateUser.ExHallsOrder;
import net.quatenex.szxy.android.entity.clazz.Clazz;
import net.quatenex.szxy.android.helper.LoginUserStore;
import net.quatenex.szxy.android.task.NetworkRequestTask;
import net.quatenex.szxy.android.util.HttpUtil;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按手机号查询营业厅订单，params[0]为手机号
 */
public class OrderInfoTask extends NetworkRequestTask {

    public OrderInfoTask(Context context, boolean isShowDialog) {
        super(context, isShowDialog);
    }

    @Override
    protected Result doRequest(KeyValuePair... params) {
        String phone = (String) params[0].getValue();
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("phone", phone);

        String serverUrlPrefix = new WebsiteConfigs().findConfig(LoginUserStore.getRegionCode()).getServerUrl();
        // A null or empty response body is treated as a connection failure before any JSON parsing
        // is attempted.
        String data = HttpUtil.request(serverUrlPrefix + "/sx/getHallsOrderByPhone.htm", paramsMap, phone);
        if (StringUtils.isEmpty(data)) {
            return new Result(false, "连接服务器失败");
        }

        LogUtils.debug("sxzy", data);
        try {
            JSONObject jsonObj = new JSONObject(data);
            if (!"1".equals(jsonObj.getString("success"))) {
                return new Result(false, jsonObj.getString("message"));
            }
            List<ExHallsOrder> orders = new ArrayList<ExHallsOrder>();
            // A success reply without a data array throws here and is reported as a data error. An
            // empty array gives a successful empty list.
            JSONArray array = jsonObj.getJSONArray("data");
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                ExHallsOrder order = new ExHallsOrder();
                order.setId(obj.getString("id"));
                // When an order has no phone key, the queried phone is used instead, so every
                // order carries a number.
                order.setPhone(obj.optString("phone", phone));
                order.setSchoolId(obj.optString("schoolId"));
                order.setSchoolName(obj.optString("schoolName"));
                order.setRegionName(obj.optString("regionName"));
                order.setServiceId(obj.getInt("serviceId"));
                order.setServiceName(obj.optString("serviceName"));
                // The flag is read from the key isCp and defaults to false when absent.
                order.setCp(obj.optBoolean("isCp"));
                List<Clazz> classes = new ArrayList<Clazz>();
                // classList is optional. When it is missing or not an array, the order gets an
                // empty list rather than null.
                JSONArray classArray = obj.optJSONArray("classList");
                if (classArray != null) {
                    for (int j = 0; j < classArray.length(); j++) {
                        JSONObject c = classArray.getJSONObject(j);
                        classes.add(new Clazz(c.getString("id"), c.getString("name")));
                    }
                }
                order.setClassList(classes);
                orders.add(order);
            }
            return new Result(true, null, orders);
        } catch (JSONException e) {
            LogUtils.error("sxzy", e.getMessage());
            return new Result(false, "服务器返回数据错误");
        }
    }
}
