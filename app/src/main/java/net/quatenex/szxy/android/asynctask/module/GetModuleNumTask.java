/*
 * Asks the server for one module's mining count for the logged-in account and wraps it in a
 * Result. The account comes from the constructor and the module id from the first call parameter,
 * and both go into the POST form. A reply with success "1" becomes a success Result carrying the
 * integer. Any other flag becomes a failure carrying the server's message.
 */
package net.quatenex.szxy.android.asynctask.module;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.android.asynctask.AbstractTask;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.util.HttpUtils;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取模块数量任务
 */
public class GetModuleNumTask extends AbstractTask {

    private LoginedUser loginedUser;

    public GetModuleNumTask(Context context, LoginedUser loginedUser) {
        super(context, false);
        this.loginedUser = loginedUser;
    }

    @Override
    protected Result doHttpRequest(Params... params) {

        Result result;
        // params[0] must exist and hold a String. This cast and the account lookup below run
        // outside the try, so a missing or wrongly typed parameter throws instead of producing a
        // failed Result.
        String moduleId = (String) params[0].getObject();
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());
        paramsMap.put("moduleId", moduleId);
        try {
            String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/api/getModuleMiningNum.htm",
                    paramsMap,
                    loginedUser.getAccountId());

            if (StringUtils.isEmpty(ret)) {
                result = new Result(false, "连接服务器失败");
            } else {
                LogUtils.debug(ret);

                try {
                    JSONObject obj = new JSONObject(ret);
                    // The flag is compared as text. Android's getString turns a numeric 1 into
                    // "1", so both forms pass, while a missing key throws and lands in the
                    // data-error branch.
                    if ("1".equals(obj.getString("success"))) {
                        int moduleMiningNum = obj.getInt("moduleMiningNum");

                        result = new Result(true, null, moduleMiningNum);
                    } else {
                        result = new Result(false, obj.getString("message"));
                    }
                } catch (JSONException e) {
                    LogUtils.error(e);
                    result = new Result(false, "服务器返回数据错误");
                }
            }

        } catch (Exception e) {
            // Any exception other than the JSONException caught inside, including one from the
            // request call, ends here as a generic failure and is not logged.
            result = new Result(false, "请求异常");
        }

        return result;
    }

}
