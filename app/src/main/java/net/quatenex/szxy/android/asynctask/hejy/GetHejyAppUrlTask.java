/*
 * Asks the server in the logged-in user's website config for the jump URL of one product and turns
 * the JSON reply into a Result. The product id is fixed when the task is built. The user comes
 * from the first Params when the request runs. The account id goes both into the form and into the
 * third HttpUtils argument. An empty reply, a success flag other than "1" and malformed JSON each
 * give a failing Result. Only a well-formed success returns the URL as the payload.
 */
package net.quatenex.szxy.android.asynctask.hejy;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.android.asynctask.MAbstractTask0;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.util.HttpUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取Hejy应用的跳转地址
 */
public class GetHejyAppUrlTask extends MAbstractTask0 {

    String productId;
    public GetHejyAppUrlTask(Context context, boolean isShow, String productId) {
        super(context, isShow);
        this.productId = productId;
    }

    @Override
	protected Result onHttpRequest(Params... params) {
        Result result;

        // params[0] must wrap a LoginedUser. If it is missing or holds another type, this line
        // throws before any request is sent.
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());
        paramsMap.put("productId", productId);

        String ret = HttpUtils.requestURLPost
                (loginedUser.getWebsiteConfig().getEtohUrl() + "/api/getHejyUrl.htm", paramsMap,
                        loginedUser.getAccountId());

        if (StringUtils.isEmpty(ret)) {
            result = new Result(false, "连接服务器失败");
        } else {
            Log.d("sxzy", ret);
            try {
                JSONObject retObj = new JSONObject(ret);
                String success = retObj.getString("success");

                // The flag is compared as text, so a numeric 1 in the JSON also passes, because
                // getString turns it into "1".
                if (!"1".equals(success)) {
                    result = new Result(false, retObj.getString("message"));
                } else {
                    String url = retObj.getString("url");
                    result = new Result(true, null, url);
                }
            } catch (JSONException e) {
                Log.e("sxzy", "", e);
                result = new Result(false, "服务器返回数据错误");
            }
        }

        return result;
    }
}
