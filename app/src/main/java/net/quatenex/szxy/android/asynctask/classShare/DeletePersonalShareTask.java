/*
 * Deletes one of the user's own shares with an HTTP post and reports whether the server accepted
 * it. The share type is fixed at construction. doHttpRequest receives the share id and the
 * logged-in user through params[0].
 */
package net.quatenex.szxy.android.asynctask.classShare;

import android.content.Context;

import java.util.HashMap;

import net.quatenex.szxy.android.asynctask.AbstractTask;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.enums.ShareTypeEnum;
import net.quatenex.szxy.android.util.HttpUtils;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除个人分享
 */
public class DeletePersonalShareTask extends AbstractTask {

    /**
     * Sent as its integer value in the shareType field. It must not be null, or building the
     * request throws.
     */
    ShareTypeEnum shareType;

    public DeletePersonalShareTask(Context context, boolean showProgressDialog, ShareTypeEnum shareType) {
        super(context, showProgressDialog);
        this.shareType = shareType;
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();
        // The same Params object carries both the user, through getObject, and the share id,
        // through getMessage.
        String shareId = params[0].getMessage();

        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("shareId", shareId);
        paramsMap.put("shareType", "" + shareType.getValue());
        paramsMap.put("accountId", loginedUser.getAccountId());

        String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/classCircle/deletePersonalClassShare.htm",
                paramsMap, loginedUser.getAccountId());
        Result result = null;

        if (StringUtils.isEmpty(ret)) {
            result = new Result(false, "连接服务器失败");
        }
        else {

            LogUtils.debug(ret);

            try {
                JSONObject obj = new JSONObject(ret);
                // The Result is a success only when success equals "1"; any other value gives a
                // failure with a null message. A missing success key throws JSONException and
                // yields the data-error message.
                result = new Result("1".equals(obj.getString("success")), null);

            } catch (JSONException e) {
                LogUtils.error(e);
                result = new Result(false, "服务器返回数据错误");
            }
        }

        return result;
    }
}
