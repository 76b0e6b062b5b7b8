/*
 * Requests a ticket for the logged-in user from a fixed portal address and returns it as the
 * Result's data. Unlike the other tasks in this package, the reply uses the keys result,
 * errorMessage and ticket.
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

/**
 * 获取tocken异步请求类
 */
public class GetTokenTask extends MAbstractTask0 {

    public GetTokenTask(Context context, boolean isShow) {
        super(context, isShow);
    }

    @Override
    protected Result onHttpRequest(Params... params) {
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        // The form carries the user id, while the account id goes as the third argument of the
        // request.
        paramsMap.put("userId", loginedUser.getUserId());
        String url = "http://portal.example";
        String ret = HttpUtils
                .requestURLPost(url + "/api/createTicket.htm", paramsMap, loginedUser.getAccountId());

        Result result = null;
        if (StringUtils.isEmpty(ret)) {
            result = new Result(false, "连接服务器失败");
        } else {
            try {
                JSONObject retObj = new JSONObject(ret);
                // Any result other than "1" fails with the server's errorMessage; if that key is
                // missing, the JSONException catch gives the generic data error instead.
                if (!"1".equals(retObj.getString("result"))) {
                    result = new Result(false, retObj.getString("errorMessage"));
                } else {
                    String token = retObj.getString("ticket");
                    // On success the data is the ticket string itself.
                    result = new Result(true, null, token);
                }
            } catch (JSONException e) {
                Log.e("sxzy", "", e);
                result = new Result(false, "服务器返回数据错误");
            }
        }
        return result;
    }

}
