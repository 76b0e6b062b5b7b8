/*
 * Records which app module a user opens, along with user, school and phone details, and uploads
 * the stored records to the server in batches. recordAndUpload saves one record and calls
 * uploadPending, which posts on a background thread once five or more records are stored.
 * uploadAll posts any nonzero count. Each batch is a snapshot listed before its thread starts, and
 * only those ids are deleted after a successful reply, so newer records wait for the next batch.
 * The shared instance keeps the latest Context for the network check in uploadRecords.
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

import net.quatenex.szxy.android.dao.DaoRegistry;
import net.quatenex.szxy.android.dao.ModuleMiningDao;
import net.quatenex.szxy.android.entity.moduleuser.ModuleMining;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.enums.ModuleType;
import net.quatenex.szxy.android.util.HttpUtil;
import net.quatenex.szxy.android.util.LogUtils;
import net.quatenex.szxy.android.util.MemoryCacheUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModuleMiningUploader{

    private static final ModuleMiningUploader instance = new ModuleMiningUploader();
    private Context context;
    /**
     * The DAO is taken once, when the singleton is built, so all calls and upload threads share
     * one store.
     */
    private final ModuleMiningDao miningStore = DaoRegistry.getModuleMiningDao();

    public static ModuleMiningUploader getInstance(Context context){
        // Only the latest Context is kept, and uploadRecords later uses it for the network check.
        if(instance.context != context){
            instance.context = context;
        }
        return instance;
    }

    public void recordAndUpload(ModuleType type, final LoginedUser user){
        // Only users for whom isHjyUser() returns true are recorded. A null user or any other user
        // is skipped, and no upload is attempted either.
        if(user == null || !user.isHjyUser()){
            return;
        }

        ModuleMining mining = new ModuleMining();
        mining.setId(UUIDUtils.createId());
        mining.setUserId(user.getUserId());
        mining.setUsername(user.getUsername());
        mining.setSchoolId(user.getSchoolId());
        mining.setPhone(user.getPhone());
        // The owner type stays unset when the user has no type, so getValue is never called on
        // null.
        if(user.getUserType() != null){
            mining.setOwnerType(user.getUserType().getValue());
        }
        // The platform type is fixed at 4 for every record this class creates.
        mining.setPlatformType(4);
        mining.setName(user.getName());
        // The module type's numeric value is stored as a string id; for example, a value of 12
        // becomes "12".
        mining.setModuleId(String.valueOf(type.getValue()));
        // The cached entry must be a Long, because the cast below throws otherwise. It is added to
        // getTime() as milliseconds, so an offset of -3000 sets the creation time three seconds
        // before the device clock.
        if(MemoryCacheUtils.get2("time.difference") != null){
            // 按缓存的时间差校正客户端时间
            long timeDifference = (Long)MemoryCacheUtils.get2("time.difference");
            Date date = new Date(new Date().getTime() + timeDifference);
            mining.setCreationTime(date);
        }else{
            mining.setCreationTime(new Date());
        }
        // The record is saved before any upload attempt, so it stays queued if the upload is
        // skipped or fails.
        miningStore.saveModuleMining(mining);
        uploadPending(user);
    }

    public void uploadPending(final LoginedUser user){
        // With four stored records nothing is sent. Saving the fifth starts a batch of all five.
        if(miningStore.countModuleMining() >= 5){

            // The list is read on the calling thread, fixing which records this batch owns before
            // the thread starts.
            final List<ModuleMining> pending = miningStore.listModuleMining();

            new Thread(){
                @Override
                public void run(){
                    super.run();

                    Result<String> result = uploadRecords(user, pending);
                    // Deletion needs the message "true", which uploadRecords sets only on success.
                    // Every failure keeps the records for a later attempt.
                    if("true".equals(result.getMessage())){
                        List<String> ids = new ArrayList<String>();
                        for(ModuleMining mm : pending){
                            ids.add(mm.getId());
                        }
                        miningStore.deleteModuleMining(ids);
                    }
                }

            }.start();
        }
    }

    public void uploadAll(final LoginedUser user){
        // Sends whatever is stored, even one record, without waiting for the threshold of five.
        if(miningStore.countModuleMining() > 0){

            final List<ModuleMining> pending = miningStore.listModuleMining();

            new Thread(){
                @Override
                public void run(){
                    super.run();

                    Result<String> result = uploadRecords(user, pending);
                    if("true".equals(result.getMessage())){
                        List<String> ids = new ArrayList<String>();
                        for(ModuleMining mm : pending){
                            ids.add(mm.getId());
                        }
                        miningStore.deleteModuleMining(ids);
                    }
                }

            }.start();
        }
    }

    /**
     * 数据上传方法，可以批量上传数据
     * 成功时返回消息为"true"
     */
    public Result<String> uploadRecords(LoginedUser loginedUser, List<ModuleMining> moduleMinings){
        // The early guards give a failed Result with a null message, so callers delete nothing.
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
        for(ModuleMining mm : moduleMinings){
            JSONObject obj = new JSONObject();

            // A record that fails to go into JSON is logged and left out of the array. Its id is
            // still deleted if the rest of the batch uploads successfully.
            try{
                obj.put("id", mm.getId());
                obj.put("moduleId", mm.getModuleId());
                obj.put("name", mm.getName());
                obj.put("ownerType", mm.getOwnerType());
                obj.put("phone", mm.getPhone());
                obj.put("platformType", mm.getPlatformType());
                obj.put("schoolId", mm.getSchoolId());
                obj.put("userId", mm.getUserId());
                obj.put("username", mm.getUsername());
                // The creation time, including any cached offset, is sent as a string to the
                // second.
                obj.put("creationTime", DateUtils.date2StringBySecond(mm.getCreationTime()));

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
            // Posts to the /api path, unlike the banner uploader's /datamining path. Any exception
            // here becomes a failed Result instead of ending the upload thread.
            jsonRetStr = HttpUtil.post(loginedUser.getWebsiteConfig().getServerUrl()
                    + "/api/uploadModuleMining.htm", parametes, loginedUser.getAccountId());
            if(StringUtils.isEmpty(jsonRetStr)){
                return new Result(false, "连接服务器失败");
            }
        }catch(Exception e){
            return new Result(false, "请求异常");
        }

        try{
            JSONObject jsonObject = new JSONObject(jsonRetStr);
            // A success value other than "1" returns the server's message, which never equals
            // "true".
            if(!"1".equals(jsonObject.getString("success"))){
                return new Result(false, jsonObject.getString("message"));
            }else{
                return new Result(true, "true");
            }
        }catch(JSONException e){
            // A reply that cannot be parsed is logged and reported as a failure, so the batch
            // stays stored.
            LogUtils.error("sxzy", e.getMessage());
            return new Result(false, "服务器返回数据错误");
        }
    }
}
