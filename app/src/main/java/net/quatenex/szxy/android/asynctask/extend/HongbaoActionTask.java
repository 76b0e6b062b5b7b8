/*
 * Posts the user's role and ID to the add-chance URL from ApplicationConfigHelper to add a chance
 * in the red-envelope activity. This file uses the library HttpUtils with a two-argument post, and
 * it checks a numeric status instead of the "1" flag the other tasks use. Both success and failure
 * return the server's msg text in the Result.
 */
package net.quatenex.szxy.android.asynctask.extend;

import android.content.Context;
import android.util.Log;

import com.selmelia.andframe.bigapple.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.android.asynctask.MAbstractTask0;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.android.resourse.TextsResource;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <br>
 * 类描述:红包活动task，为用户增加活动机会
 */
public class HongbaoActionTask extends MAbstractTask0 {

    public HongbaoActionTask(Context context, boolean isShow) {
        super(context, isShow);
    }

    @Override
    protected Result onHttpRequest(Params... params) {

        Result result = null;
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();

        Map<String, String> paramsMap = new HashMap<String, String>();
        // Keys use the bracketed params[...] form. The role string is derived from the user type
        // by TextsResource.
        paramsMap.put("params[roleType]", TextsResource.getRoleForUmfun(loginedUser.getUserType()));
        paramsMap.put("params[userId]", loginedUser.getUserId());

        String ret = HttpUtils.requestURLPost(
            ApplicationConfigHelper.getAddChanceUrl(), paramsMap);
        if (StringUtils.isEmpty(ret)) {
            result = new Result(false, "连接服务器失败");
        } else {
            Log.d("sxzy", ret);
            try {
                JSONObject retObj = new JSONObject(ret);
                // Only status 200 counts as success, and the msg field is required in both
                // branches.
                if (retObj.getInt("status") == 200) {
                    result = new Result(true, retObj.getString("msg"));
                } else {
                    result = new Result(false, retObj.getString("msg"));
                }
            } catch (JSONException e) {
                Log.e("sxzy", "", e);
                result = new Result(false, "服务器返回数据错误");
            }
        }
        return result;
    }
}
