/*
 * Asks the server for one month's call and SMS usage of the logged-in account and returns it in a
 * TrafficInfo. The year and month come from the constructor and the account from the user in
 * params[0]. On success the four counters are copied from the reply into a new TrafficInfo, which
 * becomes the Result payload. Empty, unparsable or incomplete replies become failure Results
 * carrying fixed messages.
 */
package net.quatenex.szxy.android.task;

import android.content.Context;

import java.util.HashMap;

import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.sx.TrafficInfo;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.util.HttpUtil;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已通话时间
 */
public class CalledMinutesTask extends BaseRequestTask {

    private int year;
    private int month;

    public CalledMinutesTask(Context context, int year, int month) {
        super(context);
        this.year = year;
        this.month = month;
    }

    @Override
    protected Result request(KeyValuePair... params) {
        LoginedUser user = (LoginedUser) params[0].getValue();

        HashMap<String, String> param = new HashMap<String, String>();
        param.put("accountId", user.getAccountId());
        // The numbers are sent as plain decimal text, so month 3 goes as "3", not "03".
        param.put("year", year + "");
        param.put("month", month + "");

        String retString = HttpUtil.request(user.getWebsiteConfig().getUrl()
                + "/sx/getCalledMinutes.htm", param, user.getAccountId());

        if (StringUtils.isEmpty(retString)) {
            return new Result(false, "连接服务器失败");
        } else {
            // The raw reply is logged at debug level before parsing.
            LogUtils.debug("sxzy", retString);
            try {
                JSONObject jsonObject = new JSONObject(retString);
                if ("1".equals(jsonObject.getString("success"))) {
                    TrafficInfo trafficInfo = new TrafficInfo();

                    // All four counters are required integers; if any key is absent or not
                    // numeric, getInt throws and the whole Result becomes the data-error failure,
                    // not a partly filled TrafficInfo.
                    trafficInfo.setMessageTypeSmsCount(jsonObject.getInt("messageTypeSmsCount"));
                    trafficInfo.setStakeoutSmsCount(jsonObject.getInt("stakeoutSmsCount"));
                    trafficInfo.setTotalFamilyPhoneTime(jsonObject.getInt("totalFamilyPhoneTime"));
                    trafficInfo.setUseredFamilyPhoneTime(jsonObject.getInt("useredFamilyPhoneTime"));

                    // The message is null on success; callers read the TrafficInfo from the
                    // payload.
                    return new Result(true, null, trafficInfo);
                } else {
                    return new Result(false, jsonObject.getString("message"));
                }
            } catch (JSONException e) {
                LogUtils.error("sxzy", e.getMessage());
                return new Result(false, "服务器返回数据错误");
            }
        }
    }

}
