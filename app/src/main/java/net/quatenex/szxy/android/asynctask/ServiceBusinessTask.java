/*
 * Fetches one month's usage figures for the logged-in account and packs them into a TrafficInfo
 * carried by the Result. The figures are two SMS counts plus used and total family phone time.
 * Year and month are fixed at construction and posted as decimal strings with the account id. An
 * empty reply, a "success" other than "1", or any JSON error produces a failed Result.
 */
package net.quatenex.szxy.android.asynctask;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.sx.TrafficInfo;
import net.quatenex.szxy.android.util.HttpUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceBusinessTask extends AbstractTask {

    /**
     * Stored as given with no range check, so a month outside 1 to 12 is still sent.
     */
    private int selectYear;
    private int selectMonth;

    public ServiceBusinessTask(Context context,int selectYear,int selectMonth) {
        super(context);
        this.selectYear = selectYear;
        this.selectMonth = selectMonth;
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();
        Result result;
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());
        // Concatenation renders the int without padding, so a month of 3 is posted as "3", not
        // "03".
        paramsMap.put("year", ""+this.selectYear);
        paramsMap.put("month", ""+this.selectMonth);
        String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/sx/getCalledMinutes.htm",
                paramsMap, loginedUser.getAccountId());
        if (StringUtils.isEmpty(ret)) {
            result = new Result(false, "连接服务器失败");
        } else {
            Log.d("sxzy",ret);
            JSONObject retObj;
            try {
                retObj = new JSONObject(ret);
                if (!"1".equals(retObj.getString("success"))) {
                    result = new Result(false, retObj.getString("message"));
                    return result;
                }
                // All four counts are read with getInt, so a missing or non-numeric field throws.
                // The partly filled TrafficInfo is then dropped in favour of the data-error
                // Result.
                TrafficInfo trafficInfo = new TrafficInfo();

                trafficInfo.setMessageTypeSmsCount(retObj.getInt("messageTypeSmsCount"));

                trafficInfo.setStakeoutSmsCount(retObj.getInt("stakeoutSmsCount"));

                trafficInfo.setTotalFamilyPhoneTime(retObj.getInt("totalFamilyPhoneTime"));

                trafficInfo.setUseredFamilyPhoneTime(retObj.getInt("useredFamilyPhoneTime"));

                result = new Result(true, null,trafficInfo);
            } catch (JSONException e) {
                Log.e("sxzy","",e);
                result = new Result(false, "服务器返回数据错误");
            }
        }
        return result;
    }
}
