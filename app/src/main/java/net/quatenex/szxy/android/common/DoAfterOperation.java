/*
 * Runs follow-up work after login, whose only step is recording the device IMEI for the account.
 * doAfter delegates to saveImeiRecord. That method builds a new LoginedUser from the given account
 * id, user id and site config plus the IMEI read through DeviceInfo, then executes an ImeiTask
 * with it.
 */
package net.quatenex.szxy.android.common;

import android.content.Context;

import net.quatenex.szxy.android.asynctask.ImeiTask;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.WebsiteConfig;
import net.quatenex.szxy.android.util.DeviceInfo;

public class DoAfterOperation {
    
    /**
     * 登录后的附加操作
     * 
     * @param accountId
     * @param userId
     * @param websiteConfig
     * @param context
     */
    public void doAfter(String accountId,String userId,WebsiteConfig websiteConfig,Context context){
        // 保存登录的imei信息
        saveImeiRecord(accountId,userId,websiteConfig,context);
    }
    
    /**
     * 保存登录的imei信息
     * 
     * @param accountId
     * @param userId
     * @param websiteConfig
     * @param context
     */
    private void saveImeiRecord(String accountId,String userId,WebsiteConfig websiteConfig,Context context) {
        String imei = DeviceInfo.getInstance(context).getImei();
        // Only these four fields are set on the new user, and that one object is the task's entire
        // input.
        LoginedUser user = new LoginedUser();
        user.setWebsiteConfig(websiteConfig);
        user.setAccountId(accountId);
        user.setUserId(userId);
        user.setImei(imei);

        ImeiTask imeiTask = new ImeiTask(context, false);
        imeiTask.execute(user);
    }
}
