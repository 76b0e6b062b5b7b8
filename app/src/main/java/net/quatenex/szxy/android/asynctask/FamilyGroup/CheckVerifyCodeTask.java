/*
 * Asks the server to check a verification code for the logged-in account and turns the JSON reply
 * into a Result. The code is fixed at construction. doHttpRequest posts it with the account id
 * taken from params[0]. An empty reply, a "success" other than "1", or unparseable JSON becomes a
 * failed Result, and any other reply becomes a success with an empty-string payload.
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

public class CheckVerifyCodeTask extends AbstractTask {
    /**
     * Sent unchanged as the "verifyCode" form field; no format or length check happens here.
     */
    private String verifyCode;
    public CheckVerifyCodeTask(Context context, String verifyCode) {
        super(context);
        this.verifyCode = verifyCode;
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        // params must hold at least one element whose object is a LoginedUser, or this line throws
        // before any request is sent.
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();
        Result result;
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("accountId", loginedUser.getAccountId());
        paramsMap.put("verifyCode", this.verifyCode);
        String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/sx/verifyCodeByVerifyCode.htm",
                paramsMap, loginedUser.getAccountId());
        if (StringUtils.isEmpty(ret)) {
            result = new Result(false, "连接服务器失败");
        } else {
            Log.d("sxzy",ret);
            JSONObject retObj;
            try {
                retObj = new JSONObject(ret);
                // The early return stops the success Result below from replacing the failure. A
                // reply lacking "success" or "message" throws instead and ends in the catch.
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
