/*
 * Pages through the account's sent MMS list and merges each new page into a list the caller owns.
 * The constructor keeps that list and a direction flag. onHttpRequest uses the list's first or
 * last entry as a cursor, posts it to the getSendClentMms endpoint, and parses the mmsArray reply
 * into SxMmsMessage objects. It then inserts them at the front or back of the same list according
 * to the flag. The Result carries only the freshly fetched page, while the shared list is changed
 * in place.
 */
package net.quatenex.szxy.android.asynctask.mms;

import android.content.Context;
import android.util.Log;

import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.asynctask.MAbstractTask0;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.sx.SxMmsMessage;
import net.quatenex.szxy.android.util.HttpUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MmsSendListTask extends MAbstractTask0{
    /**
     * True sends the head entry's id and prepends the reply; false sends the tail entry's id and
     * appends it.
     */
    private boolean fromHead;
    /**
     * Owned by the caller and modified in place on success; when null, the page is still returned
     * but no merge happens.
     */
    private List<SxMmsMessage> mmsList;
    
    public MmsSendListTask(Context context, Boolean isShow, boolean fromHead, ArrayList<SxMmsMessage> mmsList ){
        super(context);
        this.fromHead = fromHead;
        this.mmsList = mmsList;
     }

    @Override
    protected Result onHttpRequest(Params... params){
        LoginedUser user = (LoginedUser) params[0].getObject();

         Map<String, String> paramsMap = new HashMap<String, String>();
         paramsMap.put("accountId", user.getAccountId());
         
         // When the list reports empty, the request carries only accountId. Example: ids [30, 29,
         // 28] with fromHead true send mmsId 30 and getNewer true; with fromHead false they send
         // mmsId 28 and getNewer false.
         if(!Validators.isEmpty(mmsList)){
             if(fromHead){
                 paramsMap.put("mmsId", mmsList.get(0).getMmsId());
                 paramsMap.put("getNewer", "true");
             } else {
                 paramsMap.put("mmsId", mmsList.get(mmsList.size() - 1).getMmsId());
                 paramsMap.put("getNewer", "false");
             }
         }
         
        String ret = HttpUtils.requestURLPost(user.getWebsiteConfig().getEtohUrl() + "/mms/getSendClentMms.htm",
                paramsMap, user.getAccountId());
        if (StringUtils.isEmpty(ret)){
            return new Result(false, "连接服务器失败");
        }

        Result result = null;
        Log.d("sxzy", ret);
        try{
            JSONObject obj = new JSONObject(ret);

            if (!"1".equals(obj.getString("success"))){
                result = new Result(false, obj.getString("message"));
            } else {
                ArrayList<SxMmsMessage> mmsMsgList = new ArrayList<SxMmsMessage>();

                JSONArray objectList = obj.getJSONArray("mmsArray");
                if (objectList != null){
                    int n = objectList.length();
                    for (int i = 0; i < n; i++){
                        // Every entry must carry mmsId, title, receivers and creationTime; one
                        // missing key aborts the whole page via JSONException, leaving mmsList
                        // untouched because the merge only happens after the loop.
                        JSONObject object = (JSONObject) objectList.get(i);

                        SxMmsMessage sxMmsMessage = new SxMmsMessage();
                        sxMmsMessage.setMmsId(object.getString("mmsId"));
                        sxMmsMessage.setTitle(object.getString("title"));
                        sxMmsMessage.setReceivers(object.getString("receivers"));
                        sxMmsMessage.setCreationTime(object.getString("creationTime"));
                        
                        mmsMsgList.add(sxMmsMessage);
                    }
                    
                    if (mmsList != null){
                        if(fromHead){
                            // addAll at index 0 keeps the page's own order: with mmsList [30, 29]
                            // and page [32, 31], the list becomes [32, 31, 30, 29].
                            mmsList.addAll(0, mmsMsgList);
                        } else{
                            mmsList.addAll(mmsMsgList);
                        }
                    }
                }
                
                // The Result holds only the new page, which can be empty; callers wanting the full
                // list read mmsList.
                result = new Result(true, null, mmsMsgList);
            }
        } catch (JSONException e){
            Log.e("sxzy", "", e);
            result = new Result(false, "服务器返回错误");
        }

        return result;
    }
}
