/*
 * Deletes one class photo on the server. doHttpRequest reads the logged-in user and the photo id
 * from the first Params and posts both to the deleteClassPhoto endpoint under the user's site base
 * URL. It turns the reply into a Result whose flag is true only when the JSON field success equals
 * the string "1".
 */
package net.quatenex.szxy.android.asynctask;

import android.content.Context;

import java.util.HashMap;

import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.enums.ShareTypeEnum;
import net.quatenex.szxy.android.util.HttpUtils;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class DeleteClassPhotoTask extends AbstractTask {
    ShareTypeEnum shareType;

    public DeleteClassPhotoTask(Context context, boolean isShowProgressDialog) {
        super(context, isShowProgressDialog);
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();
        // The message slot of the same Params carries the photo id, so callers pass the user and
        // the id together in a single Params.
        String classPhotoId = params[0].getMessage();

        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("id", classPhotoId);
        paramsMap.put("accountId", loginedUser.getAccountId());

        String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/extend/deleteClassPhoto.htm", paramsMap, loginedUser.getAccountId());

        Result result = null;
        if (StringUtils.isEmpty(ret)) {
            result = new Result(false, "连接服务器失败");
        } else {
            LogUtils.debug(ret);
            try {
                JSONObject obj = new JSONObject(ret);
                // A missing success key throws JSONException and gives the data-error result. Any
                // other value, such as "0", gives a failed Result with no message.
                result = new Result("1".equals(obj.getString("success")), null);
            } catch (JSONException e) {
                LogUtils.error(e);
                result = new Result(false, "服务器返回数据错误");
            }
        }
        return result;
    }

}
