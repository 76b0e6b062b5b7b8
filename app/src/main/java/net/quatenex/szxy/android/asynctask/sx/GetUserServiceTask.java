/*
 * Loads the logged-in user's package situation: phone, school, student and class names, the fee
 * services held, the service item types and a family-group value. onHttpRequest posts the account
 * id to the site URL taken from the LoginedUser in the first Params, then reads the whole reply
 * into one UserService. Any missing or mistyped field throws JSONException, so the reply is either
 * fully parsed or reported as a data error. An empty body gives the connection-failure Result, and
 * a success other than "1" gives the server's message.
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
import net.quatenex.szxy.android.entity.sx.FeeService;
import net.quatenex.szxy.android.entity.sx.UserService;
import net.quatenex.szxy.android.util.HttpUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取套餐情况
 */
public class GetUserServiceTask extends MAbstractTask0 {
    public GetUserServiceTask(Context context, boolean isShowProgressDialog) {
        super(context, isShowProgressDialog);
    }

    @Override
    protected Result onHttpRequest(Params... params) {
        Result result = null;
        // params[0] must carry a LoginedUser whose WebsiteConfig is set, since both are
        // dereferenced with no null check.
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());
        String urlPost = loginedUser.getWebsiteConfig().getEtohUrl() + "/sx/getBusinessPaln.htm";
        // The account id goes both into the form body and into the third argument.
        String ret = HttpUtils.requestURLPost(urlPost, paramsMap, loginedUser.getAccountId());
        if(StringUtils.isEmpty(ret)){
            result = new Result(false, "连接服务器失败");
        }else{
            Log.d("sxzy", ret);
            try {
                JSONObject retObj = new JSONObject(ret);
                if("1".equals(retObj.getString("success"))){
                    String userPhone=retObj.getString("userPhone");
                    String schoolName=retObj.getString("schoolName");
                    String studentName=retObj.getString("studentName");
                    String className=retObj.getString("className");
                    List<FeeService> feeServiceList = new ArrayList<FeeService>();
                    JSONArray feeServiceArray = retObj.getJSONArray("feeServiceList");
                    // The length is read once into len, and each element becomes a FeeService with
                    // only its name and price description filled.
                    for (int i = 0, len = feeServiceArray.length(); i < len ; i++) {
                        JSONObject object = feeServiceArray.getJSONObject(i);
                        FeeService feeService=new FeeService();
                        feeService.setName(object.getString("name"));
                        // price is read with getString and kept as text, so a numeric price such
                        // as 10 is stored as "10".
                        feeService.setPriceDes(object.getString("price"));
                        feeServiceList.add(feeService);
                    }

                    List<Integer> serviceItemTypeList=new ArrayList<Integer>();
                    JSONArray feeServiceItemArray=retObj.getJSONArray("feeServiceItemList");
                    for(int i=0,len=feeServiceItemArray.length();i<len;i++){
                        JSONObject object=feeServiceItemArray.getJSONObject(i);
                        // Only the serviceType of each item is kept, as an Integer; other keys in
                        // the item are ignored.
                        serviceItemTypeList.add(object.getInt("serviceType"));
                    }
                    // familyGroup must be present and numeric, and it is read after both arrays,
                    // so a failure here also discards the lists already parsed.
                    int familyGroupValue=retObj.getInt("familyGroup");
                    UserService userService=new UserService(userPhone, schoolName, studentName,
                            className, feeServiceList, serviceItemTypeList,familyGroupValue);
                    result = new Result(true, null, userService);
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
