/*
 * Sends an SMS invitation through UserApi.inviteBySms and reports the outcome. doHttpRequest
 * expects four arguments in this order: the LoginedUser, the target phone string, the message
 * content and the target account id string. The server's message is returned on both success and
 * failure.
 */
package net.quatenex.szxy.android.b.sms;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.AbstractTask;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.util.LogUtils;
import net.quatenex.szxy.android.util.UserApi;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SendSmsTask extends AbstractTask<String> {

    public SendSmsTask(Context context, boolean showDialog) {
        super(context, showDialog);
    }

    @Override
    protected Result<String> doHttpRequest(Object... params) {
        LoginedUser loginedUser = (LoginedUser) params[0];
        String toPhoneStr = (String) params[1];
        String sendContent = (String) params[2];
        String toAccountIdStr = (String) params[3];

        Map<String, String> params1 = new HashMap<String, String>();
        params1.put("accountId", loginedUser.getAccountId());
        params1.put("toPhoneStr", toPhoneStr);
        params1.put("sendContent", sendContent);
        params1.put("toAccountIdStr", toAccountIdStr);
        try{
            LoginedUser loginedUser1 = loginedUser;
			// Any exception from here on, including a null phone or account id string reaching
			// toString, is turned into a generic request-error Result by the outer catch.
			String inviteResult = UserApi.inviteBySms(toPhoneStr.toString(), sendContent, loginedUser1, toAccountIdStr.toString());
			if (StringUtils.isEmpty(inviteResult)) {
				return new Result<String>(false, "连接服务器失败");
			} else {
				try {
					final JSONObject json2 = new JSONObject(inviteResult);
					if ("1".equals(json2.getString("success"))) {
						// On success, the server's message is passed as the second constructor
						// argument, the same place where failure messages go.
						return new Result<String>(true, json2.getString("message"));
					} else {
						return new Result<String>(false, json2.getString("message"));
					}
				} catch (JSONException e) {
					LogUtils.error("sxzy", e.getMessage());
					return new Result<String>(false, "服务器返回数据错误");
				}
			}
        }catch (Exception e){
        	return new Result<String>(false, "请求异常");
        }
    }
}
