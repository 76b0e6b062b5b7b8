/*
 * Loads the list of columns of one type and maps each JSON entry into a Column built through its
 * full constructor. The request depends on the edition reported by ApplicationConfigHelper. The
 * logged-in edition posts the user's account id and a four-character region prefix to the URL from
 * the user's website config. The other edition posts a freshly generated id to a constant address.
 * The reply is then checked for emptiness, the "1" success flag and the "columnList" array, and
 * the outcome is returned as a Result.
 */
package net.quatenex.szxy.android.asynctask.column;

import android.content.Context;
import android.util.Log;

import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;
import com.selmelia.base.wpcf.util.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.asynctask.MAbstractTask0;
import net.quatenex.szxy.android.entity.column.Column;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.android.util.HttpUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 列表查询
 */
public class ColumnListTask extends MAbstractTask0 {

    /**
     * Kept so onHttpRequest can ask which edition is running.
     */
    private final Context context;
    /**
     * Sent as the "columnType" parameter in both editions as its decimal string, e.g. 3 becomes
     * "3".
     */
    private final int columnType;

    public ColumnListTask(Context context, int columnType){
        super(context);
        this.context = context;
        this.columnType = columnType;
    }
    public ColumnListTask(Context context, boolean isShow, int columnType){
        super(context, isShow);
        this.context = context;
        this.columnType = columnType;
    }

    @Override
    protected Result onHttpRequest(Params... params) {
        Result result;

        LoginedUser loginedUser = (LoginedUser) params[0].getObject();
        Map<String, String> paramsMap = new HashMap<String, String>();

        String ret;
        // A new id from UUIDUtils on each call; it is posted only in the not-logged-in branch,
        // where it serves as both the accountId field and the third HttpUtils argument.
        String accountId = UUIDUtils.createId();
        // 判断是登陆版还是未登录版
        if(ApplicationConfigHelper.isLoginedEdition(context)){
            paramsMap.put("accountId", loginedUser.getAccountId());
            paramsMap.put("columnType", columnType + "");
            // Only the first four characters of the region id are sent, e.g. "330106" becomes
            // "3301", so the region id must have at least four characters.
            paramsMap.put("regionId", loginedUser.getRegionId().substring(0, 4)); // 地区ID
            ret = HttpUtils.requestURLPost(
                            loginedUser.getWebsiteConfig().getEtohUrl() + "/column/getColumnListByTypeAndRegionId.htm",
                            paramsMap, loginedUser.getAccountId());
        }else{
            paramsMap.put("accountId", accountId);
            paramsMap.put("columnType", columnType + "");
            ret = HttpUtils.requestURLPost("http://az.sx.example/column/getColumnListByType.htm",
                            paramsMap, accountId);
        }

        // 需要判断返回 ret 不为 空
        if (StringUtils.isEmpty(ret)) {
            return new Result(false, "连接服务器失败");
        }
        Log.d("sxzy", ret);

        // 解析返回的消息
        try {
            JSONObject obj = new JSONObject(ret);
            String success = obj.getString("success");
            if (!"1".equals(success)) {
                String msg = obj.getString("message");
                result = new Result(false, msg);
            } else {
                List<Column> columnList = new ArrayList<Column>();
                JSONArray objectList = obj.getJSONArray("columnList");
                int n = objectList.length();
                for(int i = 0; i < n; i++){
                    // regionId and typName are optional and fall back to ""; every other key is
                    // required, and a missing one throws JSONException and ends in the
                    // server-error Result.
                    JSONObject object = (JSONObject) objectList.get(i);
                    String regionId;
                    if(object.has("regionId")){
                        regionId = object.getString("regionId");
                    }else{
                        regionId = "";
                    }
                    Column column = new Column(object.getString("id"), object.getInt("type"),
                                    object.has("typName") ? object.getString("typName") : "",
                                    object.getString("title"),
                                    DateUtils.string2DateTime(object.getString("modifyTime")),
                                    DateUtils.string2DateTime(object.getString("publishTime")),
                                    Integer.parseInt(object.getString("clickedCount")),
                                    object.getString("content"),
                                    object.getString("source"), object.getString("remark"),
                                    object.getString("pictureUrl"), regionId);
                    columnList.add(column);
                }
                result = new Result(true, null, columnList);
            }

        } catch (JSONException e) {
            Log.e("sxzy", "", e);
            result = new Result(false, "服务器返回错误");
        }
        return result;
    }
}
