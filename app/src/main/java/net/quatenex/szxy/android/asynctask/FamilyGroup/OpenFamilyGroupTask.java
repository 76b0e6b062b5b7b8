/*
 * Asks the server to open a family group for the logged-in account, sending an "allParentPay"
 * string chosen by the caller. An empty reply, a "success" other than "1" (carrying the server
 * message), or unparseable JSON becomes a failed Result. Any other reply becomes a success with an
 * empty-string payload.
 */
package net.quatenex.szxy.android.asynctask.FamilyGroup;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

import net.quatenex.szxy.android.asynctask.AbstractTask;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.util.HttpUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenFamilyGroupTask extends AbstractTask {
    /**
     * Forwarded verbatim as the "allParentPay" field; no value is checked or normalised here.
     */
    private String allParentPay;
    public OpenFamilyGroupTask(Context context, String allParentPay) {
        super(context);
        this.allParentPay = allParentPay;
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        // params[0] must wrap a LoginedUser, whose website configuration supplies the base URL
        // that "/sx/openGroup.htm" is appended to.
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();
        Result result;
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("accountId", loginedUser.getAccountId());
        paramsMap.put("allParentPay", this.allParentPay);
        String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/sx/openGroup.htm",
                paramsMap, loginedUser.getAccountId());
        if (StringUtils.isEmpty(ret)) {
            result = new Result(false, "连接服务器失败");
        } else {
            Log.d("sxzy",ret);
            JSONObject retObj;
            try {
                retObj = new JSONObject(ret);
                // A missing "success" or "message" key throws here and ends in the data-error
                // branch instead of this one.
                if (!"1".equals(retObj.getString("success"))) {
                    result = new Result(false, retObj.getString("message"));
                    return result;
                }
                result = new Result(true, null,"");
            } catch (JSONException e) {
                Log.e("sxzy","",e);
                result = new Result(false, "服务器返回数据错误");
            }
        }
        return result;
    }
}
