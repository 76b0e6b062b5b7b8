/*
 * Asks the server to issue a family-group verification code for the logged-in account and returns
 * that code in the Result. Only the account id is posted. An empty reply, a "success" other than
 * "1", or malformed JSON becomes a failed Result. On success the payload is the reply's
 * "verifyCode" string.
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

public class GetFamilyGroupVerifyCodeTask extends AbstractTask {
    public GetFamilyGroupVerifyCodeTask(Context context) {
        super(context);
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        // The first argument must wrap a LoginedUser. Its account id fills the form field and the
        // request's last argument, and its configured base URL prefixes the path.
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();
        Result result;
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("accountId", loginedUser.getAccountId());
        String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/sx/sendFamilyGroupCode.htm",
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
                // If "success" is "1" but "verifyCode" is absent, getString throws and the caller
                // gets the data-error Result instead of a success.
                String verifyCode = retObj.getString("verifyCode");
                result = new Result(true, null, verifyCode);
            } catch (JSONException e) {
                Log.e("sxzy","",e);
                result = new Result(false, "服务器返回数据错误");
            }
        }
        return result;
    }
}
