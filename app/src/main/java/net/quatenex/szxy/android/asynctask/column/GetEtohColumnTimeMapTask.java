/*
 * Asks the server for the publish time of each requested column type and returns a map from type
 * to Date. The edition decides the request. The logged-in edition sends the account id and a
 * four-character region prefix with the type list, and passes the account id to HttpUtils. The
 * other edition sends only the type list and passes null. Both post to the same
 * getColumnsPublishTime endpoint under the base URL from the custom edition's website config.
 */
package net.quatenex.szxy.android.asynctask.column;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.android.asynctask.MAbstractTask0;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.WebsiteConfig;
import net.quatenex.szxy.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.android.config.WebsiteConfigs;
import net.quatenex.szxy.android.util.DateUtils2;
import net.quatenex.szxy.android.util.HttpUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 栏目发布时间查询
 */
public class GetEtohColumnTimeMapTask extends MAbstractTask0 {

    private final Context context;
    private final String columnTypesStr;

    public GetEtohColumnTimeMapTask(Context context, String columnTypesStr){
        super(context);
        this.context = context;
        this.columnTypesStr = columnTypesStr;
    }
    public GetEtohColumnTimeMapTask(Context context, boolean isShow, String columnTypesStr){
        super(context, isShow);
        this.context = context;
        this.columnTypesStr = columnTypesStr;
    }

    /**
     * The Android lint hint to use SparseArray for Integer keys is suppressed, because the result
     * is built as a HashMap<Integer, Date>.
     */
    @SuppressLint("UseSparseArrays")
    @Override
    protected Result onHttpRequest(Params... params) {
        Result result;

        // The cast runs before the edition check, so params needs a first element in both
        // editions, though its object is used only in the logged-in branch.
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();
        Map<String, String> paramsMap = new HashMap<String, String>();

        WebsiteConfig websiteConfig = new WebsiteConfigs()
                        .findConfig(ApplicationConfigHelper.getCustomEdition());
        String ret;
        // 判断是登陆版还是未登录版
        if(ApplicationConfigHelper.isLoginedEdition(context)){
            paramsMap.put("accountId", loginedUser.getAccountId());
            paramsMap.put("columnTypesStr", columnTypesStr);
            // As in the other column tasks, only the first four characters of the region id are
            // posted, e.g. "330106" gives "3301".
            paramsMap.put("regionId", loginedUser.getRegionId().substring(0, 4)); // 地区ID
            ret = HttpUtils.requestURLPost(websiteConfig.getEtohUrl() + "/column/getColumnsPublishTime.htm", paramsMap,
                            loginedUser.getAccountId());
        }else{
            paramsMap.put("columnTypesStr", columnTypesStr);
            ret = HttpUtils.requestURLPost(websiteConfig.getEtohUrl() + "/column/getColumnsPublishTime.htm", paramsMap,
                            null);
        }

        // 需要判断返回 ret 不为 空
        if (StringUtils.isEmpty(ret)) {
            return new Result(false, "连接服务器失败");
        } else {
            Log.d("sxzy", ret);
            try {
                JSONObject obj = new JSONObject(ret);
                String success = obj.getString("success");
                if (!"1".equals(success)) {
                    String msg = obj.getString("message");
                    result = new Result(false, msg);
                } else {
                    Map<Integer, Date> columntype2timeMap = new HashMap<Integer, Date>();
                    JSONArray type2TimeArray = obj.getJSONArray("type2TimeArray");
                    for(int i = 0; i < type2TimeArray.length(); i++){
                        JSONObject type2TimeObj = (JSONObject) type2TimeArray.get(i);

                        // Each entry needs an int "type" and a string "time"; if either is
                        // missing, JSONException yields the server-error Result.
                        int columnType = type2TimeObj.getInt("type");
                        String time = type2TimeObj.getString("time");

                        // Times are parsed by DateUtils2.parseSecond, and if a type appears twice
                        // the last entry's time is kept.
                        columntype2timeMap.put(columnType, DateUtils2.parseSecond(time));
                    }

                    result = new Result(true, null, columntype2timeMap);
                }

            } catch (JSONException e) {
                Log.e("sxzy", "", e);
                result = new Result(false, "服务器返回错误");
            }
        }
        return result;
    }

}
