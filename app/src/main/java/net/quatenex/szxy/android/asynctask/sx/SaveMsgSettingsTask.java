/*
 * Saves two notification switches for the logged-in account: whether notices are received and
 * whether attendance messages are received. The values are fixed at construction and sent as
 * decimal strings with the account id. The reply only decides success or failure.
 */
package net.quatenex.szxy.android.asynctask.sx;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

import net.quatenex.szxy.android.asynctask.MAbstractTask0;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.util.HttpUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保存消息列表的通知设置
 */
public class SaveMsgSettingsTask extends MAbstractTask0 {
    //是否接收通知
    private int saveEtohState;
    // 是否接收考勤
    private int saveSafeSignState;

    /**
     * Both ints are passed through without range checks, so whatever the caller gives is sent.
     */
    public SaveMsgSettingsTask(Context context, int saveEtohState, int saveSafeSignState) {
        super(context);
        this.saveEtohState = saveEtohState;
        this.saveSafeSignState = saveSafeSignState;
    }

    @Override
    protected Result onHttpRequest(Params... params) {
        Result result = null;
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());
        // Concatenating with "" turns the int into its decimal text, so 1 becomes "1" and 0
        // becomes "0".
        paramsMap.put("saveEtohState", saveEtohState + "");
        paramsMap.put("saveSafeSignState", saveSafeSignState + "");
        String urlPost = loginedUser.getWebsiteConfig().getEtohUrl() + "/sx/rejectUser.htm";
        String ret = HttpUtils.requestURLPost(urlPost, paramsMap, loginedUser.getAccountId());
        if (StringUtils.isEmpty(ret)) {
            result = new Result(false, "连接服务器失败");
        } else {
            Log.d("sxzy", ret);
            try {
                JSONObject retObj = new JSONObject(ret);
                if ("1".equals(retObj.getString("success"))) {
                    // Success carries an empty string as its payload because nothing else in the
                    // reply is read.
                    result = new Result(true, null, "");
                } else {
                    // A missing message key throws here and falls through to the data-error
                    // result.
                    result = new Result(false, retObj.getString("message"));
                }
            } catch (JSONException e) {
                Log.e("sxzy", "", e);
                result = new Result(false, "服务器返回数据错误");
            }
        }
        return result;
    }
}
