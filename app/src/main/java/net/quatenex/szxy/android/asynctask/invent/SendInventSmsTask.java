/*
 * Sends an invitation-to-open SMS for the logged-in account and turns the server's JSON reply into
 * a Result<String> carrying the server's message. doHttpRequest reads four positional arguments
 * and passes them to SzxyHttpUtils.sendSxInviteOpenSms. An empty reply, a reply it cannot parse
 * and any exception thrown during the request each map to a different failure message.
 */
package net.quatenex.szxy.android.asynctask.invent;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.AbstractTask;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;

import java.util.HashMap;

import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.util.LogUtils;
import net.quatenex.szxy.android.util.SzxyHttpUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送邀请开通短信
 * 
 */
public class SendInventSmsTask extends AbstractTask<String> {
    public SendInventSmsTask(Context context, boolean isShowProgressDialog) {
        super(context, isShowProgressDialog);
    }

    @Override
    protected Result<String> doHttpRequest(Object... params) {
        // Arguments must come in the order user, phone string, content, account-id string. These
        // casts sit before the try block, so a wrong type or order throws instead of becoming a
        // failed Result.
        LoginedUser loginedUser = (LoginedUser) params[0];
        String toPhoneStr = (String) params[1];
        String sendContent = (String) params[2];
        String toAccountIdStr = (String) params[3];
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());
        paramsMap.put("toPhoneStr", toPhoneStr);
        paramsMap.put("sendContent", sendContent);
        paramsMap.put("toAccountIdStr", toAccountIdStr);

        Result<String> result = null;
        try {
            // A null phone or account-id string throws on toString() here, and the outer catch
            // reports it as the generic request failure.
            String ret = SzxyHttpUtils.sendSxInviteOpenSms(toPhoneStr.toString(), sendContent, loginedUser, toAccountIdStr.toString());

            if (StringUtils.isEmpty(ret)) {
                result = new Result<String>(false, "连接服务器失败");
            } else {
                LogUtils.debug(ret);
                JSONObject obj;
                try {
                    obj = new JSONObject(ret);
                    // A success value of "1" marks success; any other value fails with the
                    // server's own message. A missing success or message field throws
                    // JSONException and gives the data-error result.
                    if (("1").equals(obj.getString("success"))) {
                        result = new Result<String>(true, obj.getString("message"));
                    } else {
                        result = new Result<String>(false, obj.getString("message"));
                    }
                } catch (JSONException e) {
                    LogUtils.error(e);
                    result = new Result<String>(false, "服务器返回数据错误");
                }
            }
        } catch (Exception e) {
            result = new Result<String>(false, "请求异常");
        }
        return result;
    }

}
