/*
 * Loads the fee service types open to the logged-in account as a list of integers. The account id
 * is posted, and every serviceType in objectList is collected in server order. One extra type may
 * then be appended based on the account's region id. Results follow the same success,
 * message-failure and data-error pattern as the other tasks, and isShow is only handed to the
 * parent constructor.
 */
package net.quatenex.szxy.android.asynctask.sx;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.quatenex.szxy.android.asynctask.MAbstractTask0;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.enums.RegionTypeEnum;
import net.quatenex.szxy.android.enums.SmsType;
import net.quatenex.szxy.android.util.HttpUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取收费业务类型任务
 * 
 */
public class FeeServiceTask extends MAbstractTask0 {

    public FeeServiceTask(Context context, boolean isShow) {
        super(context, isShow);
    }

    @Override
    protected Result onHttpRequest(Params... params) {
        Result result;
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();

        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());

        String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/sx/getFeeService.htm", paramsMap,
                loginedUser.getAccountId());

        if (StringUtils.isEmpty(ret)) {
            result = new Result(false, "连接服务器失败");
        } else {
            Log.d("sxzy", ret);
            try {
                JSONObject retObj = new JSONObject(ret);
                if ("1".equals(retObj.getString("success"))) {
                    List<Integer> serviceTypeList = new ArrayList<Integer>();
                    JSONArray objectList = retObj.getJSONArray("objectList");
                    // n caches the array length so it is read once rather than on every pass.
                    for (int i = 0, n = objectList.length(); i < n; i++) {
                        JSONObject j = objectList.getJSONObject(i);
                        serviceTypeList.add(j.getInt("serviceType"));
                    }
                    // regionId is required even when objectList is empty. If it is absent, the
                    // whole reply becomes a data error and the types already collected are
                    // dropped.
                    String regionId = retObj.getString("regionId");
                    // This is a prefix match on the text form of the DATONG value, so every region
                    // id starting with those characters gets the cloud-school news type. That type
                    // is added after the server's own types and is not checked against them, so it
                    // can appear twice.
                    if (regionId.startsWith("" + RegionTypeEnum.DATONG.getValue())) {
                        serviceTypeList.add(SmsType.CLOUDSCHOOLNEWS.getValue());
                    }

                    result = new Result(true, null, serviceTypeList);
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
