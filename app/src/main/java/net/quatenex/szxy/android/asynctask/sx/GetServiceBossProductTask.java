/*
 * Retrieves the BOSS product string the logged-in account has ordered and returns it inside a
 * MealInfo. The account id is posted, and on success only the bossProduct field is read and
 * stored; no other MealInfo field is filled. Other outcomes become failure Results as in the other
 * tasks, and isShow is handed straight to the parent.
 */
package net.quatenex.szxy.android.asynctask.sx;

import android.content.Context;
import android.util.Log;

import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.HashMap;

import net.quatenex.szxy.android.asynctask.MAbstractTask0;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.sx.MealInfo;
import net.quatenex.szxy.android.util.HttpUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取已订购的BOSS产品任务
 * 
 */
public class GetServiceBossProductTask extends MAbstractTask0 {

    public GetServiceBossProductTask(Context context, boolean isShow) {
        super(context, isShow);
    }

    @Override
    protected Result onHttpRequest(Params... params) {
        Result result;
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();

        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());

        String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/sx/getBossProduct.htm", paramsMap,
                loginedUser.getAccountId());

        if (StringUtils.isEmpty(ret)) {
            result = new Result(false, "连接服务器失败");
        } else {
            Log.d("sxzy", ret);
            try {
                JSONObject retObj = new JSONObject(ret);
                if ("1".equals(retObj.getString("success"))) {
                    MealInfo mealInfo = new MealInfo();
                    // bossProduct must be present on success. A missing key makes the reply a data
                    // error rather than an empty product.
                    String bossProduct = retObj.getString("bossProduct");
                    // Whatever Validators.isEmpty treats as empty is replaced by an empty string
                    // before being stored, so the MealInfo receives "" for that case.
                    if (Validators.isEmpty(bossProduct)) {
                        bossProduct = "";
                    }
                    mealInfo.setOrderBossProduct(bossProduct);
                    result = new Result(true, null, mealInfo);
                } else {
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
