/*
 * Fetches the picture entries shown for one column type and returns them as Column objects
 * carrying id, title, picture URL, remark and a token flag. The column type comes from the first
 * Params object. The base URL comes from the website config looked up for the custom edition, so
 * no logged-in user is needed. The request combines the type, a channel place chosen from the
 * edition and the type, and a constant platform type.
 */
package net.quatenex.szxy.android.asynctask.column;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.asynctask.MAbstractTask0;
import net.quatenex.szxy.android.entity.Column;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.WebsiteConfig;
import net.quatenex.szxy.android.enums.ColumnTypeEnum;
import net.quatenex.szxy.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.android.config.WebsiteConfigs;
import net.quatenex.szxy.android.util.HttpUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 栏目图片列表查询
 */
public class GetColumnPicsTask extends MAbstractTask0 {

    private final Context context;

    public GetColumnPicsTask(Context context, boolean isShow){
        super(context, isShow);
        this.context = context;
    }

    @Override
    protected Result onHttpRequest(Params... params) {
        Result result;
        // The first Params object must be a non-null Integer, since it is unboxed to int here.
        int columnType = (Integer) params[0].getObject();
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("columnType", columnType + "");

        // 登录版或者初始化大图使用 channelPlace 11，其余使用 12
        if(ApplicationConfigHelper.isLoginedEdition(context)
                        || columnType == ColumnTypeEnum.APP_INIT_IMAGE.getValue()){
            // For example, the not-logged-in edition asking for APP_INIT_IMAGE still sends "11";
            // only the not-logged-in edition with any other type reaches "12".
            paramsMap.put("channelPlace", "11");
        }else{
            paramsMap.put("channelPlace", "12");
        }
        paramsMap.put("platformType", "4");

        WebsiteConfig websiteConfig = new WebsiteConfigs()
                        .findConfig(ApplicationConfigHelper.getCustomEdition());
        // The third HttpUtils argument is "", so no account id accompanies this request.
        String ret = HttpUtils.requestURLPost(websiteConfig.getEtohUrl() + "/column/getShowPicByColumnType.htm",
                        paramsMap, "");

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
                    List<Column> columnList = new ArrayList<Column>();
                    JSONArray columnArray = obj.getJSONArray("columnList");
                    int n = columnArray.length();
                    for(int i = 0; i < n; i++){
                        JSONObject object = (JSONObject) columnArray.get(i);
                        Column column = new Column();
                        column.setId(object.getString("id"));
                        column.setTitle(object.getString("title"));
                        column.setPictureUrl(object.getString("pictureUrl"));
                        column.setRemark(object.getString("remark"));
                        // needToken becomes true only for the value 1; 0 or any other integer
                        // yields false. All five keys are required, so a missing one raises
                        // JSONException and returns the server-error Result.
                        column.setNeedToken(object.getInt("needToken") == 1);

                        columnList.add(column);
                    }
                    result = new Result(true, null, columnList);
                }

            } catch (JSONException e) {
                Log.e("sxzy", "", e);
                result = new Result(false, "服务器返回错误");
            }
        }
        return result;
    }

}
