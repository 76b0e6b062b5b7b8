/*
 * Records which banner module a user opened and sends the stored records to the server in batches.
 * recordAndUpload saves one record locally and then calls uploadPending, which starts a background
 * thread once at least five records are stored. uploadAll does the same for any nonzero count.
 * Each thread posts the snapshot it was handed through uploadRecords and deletes exactly those ids
 * only when the reply reports success, so records saved in the meantime wait for the next batch.
 * The shared instance keeps the latest Context for the network check.
 */
package net.quatenex.szxy.android.config.mining;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.andframe.bigapple.utils.DateUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.dao.BannerMiningDao;
import net.quatenex.szxy.android.dao.DaoRegistry;
import net.quatenex.szxy.android.entity.moduleuser.BannerMining;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.util.HttpUtil;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerMiningUploader{

    private static final BannerMiningUploader instance = new BannerMiningUploader();
    private Context context;
    /**
     * The DAO is taken once, when the singleton is built, so every call shares the same store.
     */
    private final BannerMiningDao miningStore = DaoRegistry.getBannerMiningDao();

    public static BannerMiningUploader getInstance(Context context){
        // Only the latest Context is kept; uploadRecords uses it for the network check.
        if(instance.context != context){
            instance.context = context;
        }
        return instance;
    }

    public void recordAndUpload(String moduleName, final LoginedUser user){
        // Without a user nothing is saved, since the record needs the user id.
        if(user == null){
            return;
        }

        BannerMining mining = new BannerMining();
        mining.setId(UUIDUtils.createId());
        mining.setUserId(user.getUserId());
        // The platform type is fixed at 4 for every record this class creates.
        mining.setPlatformType(4);
        mining.setModuleName(moduleName);
        mining.setCreationTime(new Date());
        // The record is stored before any upload attempt, so it survives a skipped or failed
        // upload.
        miningStore.saveBannerMining(mining);
        uploadPending(user);
    }

    public void uploadPending(final LoginedUser user){
        // With four stored records nothing is sent. Saving the fifth starts a batch of all five.
        if(miningStore.countBannerMining() >= 5){

            // The list is read on the calling thread, which fixes the batch before the thread
            // starts.
            final List<BannerMining> pending = miningStore.listBannerMining();

            new Thread(){
                @Override
                public void run(){
                    super.run();

                    Result<String> result = uploadRecords(user, pending);
                    // Deletion needs the message to be exactly "true", which uploadRecords sets
                    // only on success. Every failure path returns another message or null, so
                    // those records stay stored.
                    if("true".equals(result.getMessage())){
                        List<String> ids = new ArrayList<String>();
                        for(BannerMining mm : pending){
                            ids.add(mm.getId());
                        }
                        miningStore.deleteBannerMining(ids);
                    }
                }

            }.start();
        }
    }

    public void uploadAll(final LoginedUser user){
        // Sends whatever is stored, even a single record, without waiting for the threshold of
        // five.
        if(miningStore.countBannerMining() > 0){

            final List<BannerMining> pending = miningStore.listBannerMining();

            new Thread(){
                @Override
                public void run(){
                    super.run();

                    Result<String> result = uploadRecords(user, pending);
                    if("true".equals(result.getMessage())){
                        List<String> ids = new ArrayList<String>();
                        for(BannerMining mm : pending){
                            ids.add(mm.getId());
                        }
                        miningStore.deleteBannerMining(ids);
                    }
                }

            }.start();
        }
    }

    /**
     * 数据上传方法，可以批量上传数据
     * 成功时返回消息为"true"
     */
    public Result<String> uploadRecords(LoginedUser loginedUser, List<BannerMining> moduleMinings){
        // These guards return a failed Result with a null message, so no message is "true" and
        // nothing gets deleted.
        if(!ContextUtils.hasNetwork(context)){
            return new Result(false, null);
        }
        if(Validators.isEmpty(moduleMinings)){
            return new Result(false, null);
        }
        if(loginedUser == null){
            return new Result(false, null);
        }

        JSONArray arr = new JSONArray();
        // A record whose fields fail to go into JSON is logged and left out of the array. The
        // caller still deletes its id after a successful upload.
        for(BannerMining bm : moduleMinings){
            JSONObject obj = new JSONObject();

            try{
                obj.put("id", bm.getId());
                obj.put("platformType", bm.getPlatformType());
                obj.put("userId", bm.getUserId());
                obj.put("moduleName", bm.getModuleName());
                // The creation time is sent as a string to the second, formatted by DateUtils.
                obj.put("creationTime", DateUtils.date2StringBySecond(bm.getCreationTime()));

                arr.put(obj);
            }catch(JSONException e){
                LogUtils.error("sxzy", e.getMessage());
            }
        }

        Map<String, String> parametes = new HashMap<String, String>();
        parametes.put("accountId", loginedUser.getAccountId());
        // The whole batch goes as one JSON array string in the mListStr field.
        parametes.put("mListStr", arr.toString());

        String jsonRetStr;
        try{
            // Any exception from the post becomes a failed Result instead of escaping into the
            // upload thread.
            jsonRetStr = HttpUtil.post(loginedUser.getWebsiteConfig().getServerUrl()
                    + "/datamining/uploadBannerMining.htm", parametes, loginedUser.getAccountId());
            if(StringUtils.isEmpty(jsonRetStr)){
                return new Result(false, "连接服务器失败");
            }
        }catch(Exception e){
            return new Result(false, "请求异常");
        }

        try{
            JSONObject jsonObject = new JSONObject(jsonRetStr);
            // A success value other than "1" returns the server's message as the failure text,
            // which never equals "true".
            if(!"1".equals(jsonObject.getString("success"))){
                return new Result(false, jsonObject.getString("message"));
            }else{
                return new Result(true, "true");
            }
        }catch(JSONException e){
            LogUtils.error("sxzy", e.getMessage());
            return new Result(false, "服务器返回数据错误");
        }
    }
}
