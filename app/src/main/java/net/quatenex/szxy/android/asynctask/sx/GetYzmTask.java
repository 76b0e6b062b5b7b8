/*
 * Asks the server to send a verification code to the phone given at construction, and returns that
 * code from the response. params[0] must hold a LoginedUser, which supplies only the site address.
 * The phone comes from the field, not from the user.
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

public class GetYzmTask extends MAbstractTask0{
    private String phone;

    public GetYzmTask(Context context, String phone) {
        super(context);
        this.phone=phone;
    }

    @Override
    protected Result onHttpRequest(Params... params) {
        Result result = null;
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("phone", phone);
        String urlPost = loginedUser.getWebsiteConfig().getEtohUrl() + "/sx/sendVerifyCodeByPhone.htm";

        // An empty string goes where the other tasks pass the account id.
        String ret = HttpUtils.requestURLPost(urlPost, paramsMap, "");
        if (StringUtils.isEmpty(ret)) {
            result = new Result(false, "连接服务器失败");
        } else {
            Log.d("sxzy", ret);
            try {
                JSONObject retObj = new JSONObject(ret);
                if ("1".equals(retObj.getString("success"))) {
                    // On success the code itself becomes the Result's value. If verifyCode is
                    // absent, getString throws and the data-error result is returned instead.
                    String verifyCode = retObj.getString("verifyCode");
                    result = new Result(true, null, verifyCode);
                }else{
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
