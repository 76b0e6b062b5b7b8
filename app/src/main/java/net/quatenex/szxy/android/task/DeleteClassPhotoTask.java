/*
 * Asks the server to delete one class album photo and reports only whether "success" equals "1".
 * The photo id travels as the label of the first execute() argument, whose value is the
 * LoginedUser.
 */
package net.quatenex.szxy.android.task;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.util.HttpUtil;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

// 删除班级相册照片
public class DeleteClassPhotoTask extends BaseRequestTask {

    public DeleteClassPhotoTask(Context context, boolean showProgress) {
        super(context, showProgress);
    }

    @Override
    protected Result request(KeyValuePair... keyValuePairs) {
        Result result = null;

        LoginedUser loginedUser = (LoginedUser) keyValuePairs[0].getValue();
        String id = keyValuePairs[0].getLabel();

        Map<String, String> params = new HashMap<String, String>();
        params.put("id", id);
        params.put("accountId", loginedUser.getAccountId());

        String url = loginedUser.getWebsiteConfig().getBaseUrl() + "/extend/deleteClassPhoto.htm";

        // This post is outside any try, so an exception here reaches BaseRequestTask and becomes a
        // null result instead of a failure Result.
        String response = HttpUtil.post(url, params, loginedUser.getAccountId());
        if (StringUtils.isEmpty(response)) {
            return new Result(false, "连接服务器失败");
        }

        try {
            JSONObject jsonData = new JSONObject(response);
            // The Result has a null message for both outcomes; any "success" other than "1" is a
            // failure, and a missing key falls to the catch below.
            return new Result("1".equals(jsonData.getString("success")), null);
        } catch (JSONException e) {
            LogUtils.error("sxzy", e.getMessage());
            result = new Result(false, "服务器返回数据错误");
        }

        return result;
    }

}
