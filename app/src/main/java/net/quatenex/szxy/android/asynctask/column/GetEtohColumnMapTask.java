/*
 * Loads several column types in one request and groups the returned columns into a map keyed by
 * column type. The base URL comes from the website config for the custom edition. In the logged-in
 * edition, the LoginedUser from the first Params adds the account id and a four-character region
 * prefix; otherwise only the type list is posted. Each package in "columnPackageArray" carries a
 * type and an array of columns, and every column gets that type stamped on it before it is stored.
 * The map is returned in a successful Result, and any failure ends as a Result with success false.
 */
package net.quatenex.szxy.android.asynctask.column;

import android.content.Context;
import android.util.Log;

import com.selmelia.base.wpcf.util.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.asynctask.MAbstractTask0;
import net.quatenex.szxy.android.entity.Column;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.WebsiteConfig;
import net.quatenex.szxy.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.android.config.WebsiteConfigs;
import net.quatenex.szxy.android.util.HttpUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 栏目查询
 */
public class GetEtohColumnMapTask extends MAbstractTask0 {

    /**
     * Used only to ask ApplicationConfigHelper which edition is running.
     */
    private final Context context;
    /**
     * Posted unchanged as "columnTypesStr"; it is not split or parsed on this side.
     */
    private final String columnTypesStr;

    public GetEtohColumnMapTask(Context context, String columnTypesStr){
        super(context);
        this.context = context;
        this.columnTypesStr = columnTypesStr;
    }
    public GetEtohColumnMapTask(Context context, boolean isShow, String columnTypesStr){
        super(context, isShow);
        this.context = context;
        this.columnTypesStr = columnTypesStr;
    }

    @Override
    protected Result onHttpRequest(Params... params) {
        Result result;

        Map<String, String> paramsMap = new HashMap<String, String>();
        WebsiteConfig websiteConfig = new WebsiteConfigs()
                        .findConfig(ApplicationConfigHelper.getCustomEdition());

        // 判断是登陆版还是未登录版
        if(ApplicationConfigHelper.isLoginedEdition(context)){
            // The first Params object is read only in this branch, so the not-logged-in edition
            // does not need a LoginedUser.
            LoginedUser loginedUser = (LoginedUser) params[0].getObject();
            paramsMap.put("accountId", loginedUser.getAccountId());
            paramsMap.put("columnTypesStr", columnTypesStr);
            // 地区ID
            paramsMap.put("regionId", loginedUser.getRegionId().substring(0, 4));
        }else{
            paramsMap.put("columnTypesStr", columnTypesStr);
        }
        // In both editions, null rather than an account id is passed as the third HttpUtils
        // argument.
        String ret = HttpUtils.requestURLPost(websiteConfig.getEtohUrl() + "/column/getColumns.htm", paramsMap, null);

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
                    Map<Integer, List<Column>> columnMap = new HashMap<Integer, List<Column>>();
                    JSONArray columnPackageArray = obj.getJSONArray("columnPackageArray");
                    for(int i = 0; i < columnPackageArray.length(); i++){
                        JSONObject columnPackageObj = (JSONObject) columnPackageArray.get(i);

                        List<Column> columnList = new ArrayList<Column>();

                        // columnType and columnArray are required in each package; a missing one
                        // throws JSONException and discards the whole map in favour of the
                        // server-error Result.
                        int columnType = columnPackageObj.getInt("columnType");

                        JSONArray columnArray = columnPackageObj.getJSONArray("columnArray");
                        for(int j = 0; j < columnArray.length(); j++){
                            JSONObject columnObj = (JSONObject) columnArray.get(j);

                            Column column = new Column();

                            column.setColumnType(columnType);
                            // Every column field is optional: strings fall back to "" and
                            // clickedCount to 0.
                            column.setId(columnObj.has("id") ? columnObj.getString("id") : "");
                            column.setPictureUrl(columnObj.has("pictureUrl") ? columnObj.getString("pictureUrl") : "");
                            column.setTitle(columnObj.has("title") ? columnObj.getString("title") : "");
                            column.setContent(columnObj.has("content") ? columnObj.getString("content") : "");
                            column.setRemark(columnObj.has("remark") ? columnObj.getString("remark") : "");
                            column.setSource(columnObj.has("source") ? columnObj.getString("source") : "");
                            column.setSourceAuthor(columnObj.has("sourceAuthor") ? columnObj.getString("sourceAuthor")
                                            : "");
                            column.setThirdPartUrl(columnObj.has("thirdPartUrl") ? columnObj.getString("thirdPartUrl")
                                            : "");
                            column.setClickedCount(columnObj.has("clickedCount") ? columnObj.getInt("clickedCount") : 0);
                            column.setOrderNum(columnObj.has("orderNum") ? columnObj.getString("orderNum") : "");
                            // A missing publishTime falls back to the current date, produced as a
                            // string by DateUtils.currentDate2String and parsed back by
                            // string2Date.
                            column.setPublishTime(DateUtils.string2Date(columnObj.has("publishTime") ? columnObj
                                            .getString("publishTime") : DateUtils.currentDate2String()));

                            columnList.add(column);
                        }

                        // If two packages share a type, the later list replaces the earlier one;
                        // an empty columnArray still stores an empty list for its type.
                        columnMap.put(columnType, columnList);
                    }

                    result = new Result(true, null, columnMap);
                }

            } catch (JSONException e) {
                Log.e("sxzy", "", e);
                result = new Result(false, "服务器返回错误");
            }
        }
        return result;
    }

}
