/*
 * Posts an activation request for a service-hall order to the HTTP endpoint for the logged-in
 * user's region and reports the server's verdict. The base URL comes from WebsiteConfigs, looked
 * up by LoginUserStore's region code. An empty or null response counts as a connection failure. A
 * JSON body succeeds only when its success field reads "1".
 */
package net.quatenex.szxy.android.task.order;

import android.content.Context;

import java.util.Map;

import net.quatenex.szxy.android.config.WebsiteConfigs;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.helper.LoginUserStore;
import net.quatenex.szxy.android.task.NetworkRequestTask;
import net.quatenex.szxy.android.util.HttpUtil;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交营业厅订单的开通信息，params[0]为请求参数Map（phone、classId、studentName、serviceId）
 */
public class AddHallsOrderTask extends NetworkRequestTask {

    public AddHallsOrderTask(Context context, boolean isShowDialog) {
        super(context, isShowDialog);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Result doRequest(KeyValuePair... params) {
        Map<String, String> paramsMap = (Map<String, String>) params[0].getValue();

        // This throws if findConfig returns null for the current region code. The code has no
        // guard for that case.
        String serverUrlPrefix = new WebsiteConfigs().findConfig(LoginUserStore.getRegionCode()).getServerUrl();
        // The phone entry is also passed as the third argument to HttpUtil.request, so the map
        // must contain a phone key.
        String data = HttpUtil.request(serverUrlPrefix + "/sx/addHallsOrder.htm", paramsMap, paramsMap.get("phone"));
        if (StringUtils.isEmpty(data)) {
            return new Result(false, "连接服务器失败");
        }

        LogUtils.debug("sxzy", data);
        try {
            JSONObject jsonObj = new JSONObject(data);
            // A missing success key throws JSONException, which is reported as a data error. Any
            // value other than "1" returns the server's own message as the failure text.
            if (!"1".equals(jsonObj.getString("success"))) {
                return new Result(false, jsonObj.getString("message"));
            }
            // optString gives "" when message is absent, so success never depends on that key.
            return new Result(true, jsonObj.optString("message"));
        } catch (JSONException e) {
            LogUtils.error("sxzy", e.getMessage());
            return new Result(false, "服务器返回数据错误");
        }
    }
}
