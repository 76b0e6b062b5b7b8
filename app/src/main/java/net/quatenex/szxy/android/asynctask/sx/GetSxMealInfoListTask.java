/*
 * Fetches the list of fee-service packages from the server named in the passed WebsiteConfig and
 * turns each JSON entry into an SxMealInfo. onHttpRequest takes its config from the first Params
 * and posts one request. It maps the reply onto a Result: the connection-failure message when the
 * body is empty, the server's message when success is not "1", the data-error message on malformed
 * JSON, and otherwise a success Result holding the list.
 */
package net.quatenex.szxy.android.asynctask.sx;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.asynctask.MAbstractTask0;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.WebsiteConfig;
import net.quatenex.szxy.android.entity.sx.SxMealInfo;
import net.quatenex.szxy.android.util.HttpUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 套餐规格信息
 */
public class GetSxMealInfoListTask extends MAbstractTask0{
    public GetSxMealInfoListTask(Context context) {
        super(context);
    }

    @Override
    protected Result onHttpRequest(Params... params) {
        Result result = null;
        // Only params[0] is read, and its object must be a WebsiteConfig or the cast throws
        // ClassCastException.
        WebsiteConfig websiteConfig = (WebsiteConfig) params[0].getObject();
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("websiteConfig", websiteConfig.getEtohUrl());

        String urlPost = websiteConfig.getEtohUrl() + "/sx/getSxFeeServiceList.htm";
        String ret = HttpUtils.requestURLPost(urlPost, paramsMap, "");
        // StringUtils.isEmpty is true for both null and "", so either reply gives the
        // connection-failure result.
        if(StringUtils.isEmpty(ret)){
            result = new Result(false, "连接服务器失败");
        }else{
            Log.d("sxzy", ret);
            try {
                JSONObject retObj = new JSONObject(ret);
                // Any success value other than "1" is reported with the server's message; if
                // message is absent, getString throws and the catch turns it into the data-error
                // result.
                if("1".equals(retObj.getString("success"))){
                    List<SxMealInfo> sxMealInfoList = new ArrayList<SxMealInfo>();
                    JSONArray feeServiceArray = retObj.getJSONArray("feeServiceArray");
                    for (int i = 0; i < feeServiceArray.length(); i++) {
                        JSONObject object = feeServiceArray.getJSONObject(i);
                        SxMealInfo sxMealInfo = new SxMealInfo();
                        sxMealInfo.setName(object.getString("name"));
                        // getInt throws JSONException when price is missing or not numeric, which
                        // discards the whole list, not just this entry.
                        sxMealInfo.setPrice(object.getInt("price"));
                        sxMealInfo.setRegisterCode(object.getString("registerCode"));
                        sxMealInfo.setServiceCode(object.getString("serviceCode"));
                        sxMealInfoList.add(sxMealInfo);
                    }
                    // An empty feeServiceArray still gives success with an empty list.
                    result = new Result(true, null, sxMealInfoList);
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
