/*
 * Asks the server which paid fee service the account has ordered and turns the JSON reply into a
 * Result. On success the Result carries a FeeServiceUser. On failure it carries a message: one for
 * an empty reply, one for a server-reported error, and one for malformed data. The request runs
 * inside doHttpRequest, which the AbstractTask base calls with the logged-in user wrapped in
 * Params.
 */
package net.quatenex.szxy.android.asynctask;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.android.entity.user.FeeServiceUser;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.util.DateUtils2;
import net.quatenex.szxy.android.util.HttpUtils;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获得已经订购的收费查询状态
 */
public class GetOrderedFeeServiceTask extends AbstractTask {

    public GetOrderedFeeServiceTask(Context context, boolean isShowProgressDialog) {

        super(context, isShowProgressDialog);
    }

    @Override
    protected Result doHttpRequest(Params... params) {

        Result result = null;

        // 请求服务器
        LoginedUser user = (LoginedUser) params[0].getObject();
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", user.getAccountId());
        // The URL is the user's site base URL plus a fixed path, and accountId is sent both as a
        // form field and as the third argument.
        String ret = HttpUtils
                .requestURLPost(
                        user.getWebsiteConfig().getEtohUrl()
                                + "/feeService/getFeeService.htm", paramsMap,
                        user.getAccountId());

        // A null or empty reply is treated as a connection failure, and no JSON parsing is
        // attempted.
        if (StringUtils.isEmpty(ret)) {
            result = new Result(false, "连接服务器失败");
        } else {
            LogUtils.debug(ret);
            try {
                JSONObject obj = new JSONObject(ret);
                // success is read as a string, so a numeric 1 in the JSON also matches "1"; any
                // other value returns the server's message.
                if (!"1".equals(obj.getString("success"))) {
                    // 请求失败
                    result = new Result(false, obj.getString("message"));
                } else {
                    FeeServiceUser feeServiceUser = new FeeServiceUser();
                    // 请求成功
                    double yearPayDiscount = obj.getDouble("yearPayDiscount");
                    boolean hasFeeService = obj.getBoolean("hasFeeService");

                    feeServiceUser.setYearPayDiscount(yearPayDiscount);
                    feeServiceUser.setHasFeeService(hasFeeService);

                    // Service details are read only when hasFeeService is true; otherwise those
                    // fields of FeeServiceUser are left unset.
                    if (hasFeeService) {
                        int serviceId = obj.getInt("serviceId");
                        String serviceName = obj.getString("serviceName");
                        int price = obj.getInt("price");
                        String startTimeStr = obj.getString("startTimeStr");
                        String endTimeStr = obj.getString("endTimeStr");

                        feeServiceUser.setServiceId(serviceId);
                        feeServiceUser.setServiceName(serviceName);
                        feeServiceUser.setPrice(price);

                        feeServiceUser
                                .setStartTime(DateUtils2.parseDate(startTimeStr));
                        feeServiceUser
                                .setEndTime(DateUtils2.parseDate(endTimeStr));
                    }
                    // A successful Result carries a null message and the populated FeeServiceUser.
                    result = new Result(true, null, feeServiceUser);

                }
            } catch (JSONException e) {
                // Any missing key or wrong-typed value above lands here and becomes a generic
                // data-error Result.
                LogUtils.error("", e);
                result = new Result(false, "服务器返回数据错误");
            }

        }

        return result;
    }
}
