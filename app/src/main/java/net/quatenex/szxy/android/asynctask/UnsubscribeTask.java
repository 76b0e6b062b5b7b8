/*
 * Posts the logged-in account's id to the group-member unsubscribe endpoint and maps the JSON
 * reply to a Result. An empty reply, a "success" other than "1" (carrying the server's message),
 * or malformed JSON becomes a failed Result. Any other reply becomes a success with an
 * empty-string payload.
 */
package net.quatenex.szxy.android.asynctask;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.util.HttpUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UnsubscribeTask extends AbstractTask {
    public UnsubscribeTask(Context context) {
        super(context);
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        // params[0] must wrap a LoginedUser; an empty array or another object type throws before
        // the request is sent.
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();
        Result result;
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("accountId", loginedUser.getAccountId());
        String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/sx/unsubscribeGroupMember.htm",
                paramsMap, loginedUser.getAccountId());
        if (StringUtils.isEmpty(ret)) {
            result = new Result(false, "连接服务器失败");
        } else {
            Log.d("sxzy",ret);
            JSONObject retObj;
            try {
                retObj = new JSONObject(ret);
                // Returning inside the try stops the success assignment below from running. A
                // reply lacking "success" throws and ends in the catch.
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
