/*
 * Registers an experience user for a class by posting the logged-in account id and the class id to
 * the server. The JSON reply is then turned into a Result that holds a new EtohUser.
 */
package net.quatenex.szxy.android.task;

import android.content.Context;

import java.util.HashMap;

import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.user.EtohUser;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.util.HttpUtil;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册体验用户
 */
public class RegisterExperienceUserTask extends BaseRequestTask {

    public RegisterExperienceUserTask(Context context) {
        super(context, false);
    }

    @Override
    protected Result request(KeyValuePair... params) {
        // params must hold the LoginedUser first and the class id String second; other types or
        // fewer entries throw.
        LoginedUser user = (LoginedUser) params[0].getValue();
        String classId = (String) params[1].getValue();

        HashMap<String, String> param = new HashMap<String, String>();
        param.put("accountId", user.getAccountId());
        param.put("classId", classId);

        String retString = HttpUtil.request(user.getWebsiteConfig().getUrl()
                + "/user/registerExperienceUser.htm", param,
                user.getAccountId());

        // An empty or null reply is treated as a failure to reach the server.
        if (StringUtils.isEmpty(retString)) {
            return new Result(false, "连接服务器失败");
        } else {
            try {
                JSONObject jsonObject = new JSONObject(retString);
                // success is compared as the string "1". Any other value returns the server's
                // message text as the failure reason.
                if ("1".equals(jsonObject.getString("success"))) {

                    EtohUser etohUser = new EtohUser();

                    JSONObject array = jsonObject.getJSONObject("message");
                    etohUser.setUserId(array.getString("userId"));
                    etohUser.setUsername(array.getString("username"));
                    etohUser.setPassword(array.getString("password"));
                    etohUser.setInventCode(array.getString("inventCode"));
                    // The two invite texts are optional and default to empty. A missing userId,
                    // username, password or inventCode throws JSONException and ends as the
                    // parse-error result.
                    etohUser.setOneToOneInventText(array.has("oneToOneInventText") ? array.getString("oneToOneInventText") : "");
                    etohUser.setMoreInventText(array.has("moreInventText") ? array.getString("moreInventText") : "");
                    return new Result(true, "", etohUser);

                } else {
                    return new Result(false, jsonObject.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return new Result(false, "json解析错误");
            }
        }
    }

}
