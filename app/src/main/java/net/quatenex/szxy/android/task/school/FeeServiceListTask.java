/*
 * Loads the paid services offered by a site and maps each JSON entry to an SxMealInfo. No
 * logged-in user is needed. Instead, params[0] carries a WebsiteConfig whose URL is both the base
 * of the endpoint and the value of the websiteConfig form field. Three cases give a failed Result:
 * an empty reply, a success field other than "1", or a parse error. Otherwise a successful Result
 * holds the services in server order.
 */
package net.quatenex.szxy.android.task.school;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.task.NetworkRequestTask;
import net.quatenex.szxy.android.entity.WebsiteConfig;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.sx.SxMealInfo;
import net.quatenex.szxy.android.util.HttpUtil;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 获取商务服务列表
 *
 */
public class FeeServiceListTask extends NetworkRequestTask {

    public FeeServiceListTask(Context context) {
        super(context);
    }

    @Override
    protected Result doRequest(KeyValuePair... params) {
        // The cast requires params[0] to hold a WebsiteConfig rather than a LoginedUser; any other
        // value throws ClassCastException.
        WebsiteConfig websiteConfig = (WebsiteConfig) params[0].getValue();
        Map<String, String> param10 = new HashMap<String, String>();
        param10.put("websiteConfig", websiteConfig.getUrl());
        String path10 = websiteConfig.getUrl() + "/sx/getSxFeeServiceList.htm";
        String responseMsg10 = HttpUtil.post(path10, param10, "");
        if (StringUtils.isEmpty(responseMsg10)) {
            return new Result(false, "连接服务器失败");
        } else {
            LogUtils.debug("sxzy", responseMsg10);
            try {
                JSONObject object10 = new JSONObject(responseMsg10);
                if (!"1".equals(object10.getString("success"))) {
                    return new Result(false, object10.getString("message"));
                } else {
                    List<SxMealInfo> serviceInfos = new ArrayList<SxMealInfo>();

                    // Every entry must carry name, price, registerCode and serviceCode. One
                    // missing key throws JSONException and discards the whole list, not just that
                    // entry.
                    JSONArray jsonServiceArr = object10.getJSONArray("feeServiceArray");
                    int len = jsonServiceArr.length();
                    for (int index = 0; index < len; index++) {
                        JSONObject json = jsonServiceArr.getJSONObject(index);
                        SxMealInfo service = new SxMealInfo();
                        service.setName(json.getString("name"));
                        // price is read as an int. A value that cannot be turned into a number
                        // throws and fails the request.
                        service.setPrice(json.getInt("price"));
                        service.setRegisterCode(json.getString("registerCode"));
                        service.setServiceCode(json.getString("serviceCode"));
                        serviceInfos.add(service);
                    }
                    // An empty feeServiceArray still counts as success and returns an empty list.
                    return new Result(true, null, serviceInfos);
                }

            } catch (JSONException e10) {
                LogUtils.error("sxzy", e10.getMessage());
                return new Result(false, "服务器返回数据错误");
            }
        }
    }
}
