/*
 * A Runnable for a background thread that checks the server for updates. run() fetches text in
 * properties format from the upgrade check URL and compares its secondaryVersionCode and
 * versionCode with the local SystemConfigModel. A higher secondary code replaces all WebsiteConfig
 * rows from a downloaded list, and the new code is saved to preferences only if that succeeds. A
 * higher main code shows DownloadApkDialog, whose confirm button starts UpdateService with the
 * download URL. run() prepares a Looper and ends in Looper.loop(), which blocks the thread
 * afterwards.
 */
package net.quatenex.szxy.android.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.db.WebsiteConfigDaoAdapter;
import net.quatenex.szxy.android.entity.WebsiteConfig;
import net.quatenex.szxy.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.android.model.SystemConfigModel;
import net.quatenex.szxy.android.service.UpdateService;
import net.quatenex.szxy.android.view.DownloadApkDialog;

import org.apache.commons.lang.StringUtils;

/**
 * 用于升级的线程
 * 
 */
public class UpgradeThread implements Runnable {
    // 处理当前主线程内元素的操作
    private final Handler handler = new Handler();
    
    private Context context;
    
    private SystemConfigModel systemConfig;
    
    private PreferenceModel preferenceModel;
    
    private WebsiteConfigDaoAdapter websiteConfigDaoAdapter;
    
    public UpgradeThread(Context context, WebsiteConfigDaoAdapter websiteConfigDaoAdapter,
            SystemConfigModel systemConfig) {
        this.context = context;
        this.preferenceModel = PreferenceModel.instance(context);
        this.systemConfig = systemConfig;
        this.websiteConfigDaoAdapter = websiteConfigDaoAdapter;
    }
    
    @Override
    public void run() {
        // The Looper lets the dialog and other UI objects be created on this worker thread;
        // prepare throws if the thread already has one, so run must not be called twice on the
        // same thread.
        Looper.prepare();
        long startTime = System.currentTimeMillis();
        // 获取程序更新的信息
        String pageContent = null;
        try {
            // On any fetch error pageContent stays null and the whole version check is skipped.
            pageContent = HttpUtil.fetchUrl(ApplicationConfigHelper.getUpGradeCheckUrl(), 5000, 5000);
        }
        catch (Exception e) {
            LogUtils.info("获取版本更新信息失败");
        }
        if (!StringUtils.isEmpty(pageContent)) {
            // Properties.load reads the bytes as ISO-8859-1, so non-ASCII values arrive garbled;
            // encodeToUTF8 later undoes this for downloadUrl and updateText.
            ByteArrayInputStream in = new ByteArrayInputStream(pageContent.getBytes());
            Properties p = new Properties();
            try {
                p.load(in);
            }
            catch (IOException e) {
                LogUtils.error(e);
            }
            int versionCode = -1;
            String versionName = "", updateTime = "";
            try {
                // Integer.valueOf(null) throws NumberFormatException, so a missing versionCode
                // leaves -1; versionName and updateTime then stay "" because they are read after
                // the failing line.
                versionCode = Integer.valueOf(p.getProperty("versionCode"));
                versionName = p.getProperty("versionName");
                updateTime = p.getProperty("updateTime");
            }
            catch (NumberFormatException e) {
                LogUtils.error(e);
            }
            int secondaryVersionCode = -1;
            try {
                // Parsed in its own try so a bad secondary code does not affect the main version
                // values.
                secondaryVersionCode = Integer.valueOf(p.getProperty("secondaryVersionCode"));
            }
            catch (NumberFormatException e) {
                LogUtils.error(e);
            }
            
            LogUtils.debug("服务器上取得主版本号：" + versionCode + "，次版本号:" + secondaryVersionCode);
            LogUtils.debug("本地主版号：" + systemConfig.getVersionCode() + "，次版本号:"
                    + systemConfig.getSecondaryVersionCode());
            // For example server 3 against local 2 triggers the config update; equal or lower
            // values do nothing.
            if (secondaryVersionCode > systemConfig.getSecondaryVersionCode()) {
                // 更新数据库配置，成功后才保存次版本号
                if (updateDatabaseConfig(context.getText(R.string.dbconfig_update_url).toString())) {
                    preferenceModel.saveSystemProperties("szxy.secondaryVersionCode", secondaryVersionCode,
                            Types.INTEGER);
                }
            }
            
            // A parse failure leaves -1, which never exceeds a local code of 0 or more.
            if (versionCode > systemConfig.getVersionCode()) {
                // 更新版本
                upgradeApplication(versionName, versionCode,
                        encodeToUTF8(p.getProperty("downloadUrl")),
                        encodeToUTF8(p.getProperty("updateText")), updateTime);
            }
        }
        
        long costTime = (System.currentTimeMillis() - startTime);
        
        Looper.loop();
    }
    
    /**
     * <pre>
     * 从服务器更新数据库配置信息
     * </pre>
     * 
     * @param dbUpdateUrl
     */
    private boolean updateDatabaseConfig(String dbUpdateUrl) {
        LogUtils.debug("开始从服务器更新数据库配置");
        String pageContent = null;
        try {
            pageContent = HttpUtil.fetchUrl(dbUpdateUrl, 8000, 10000);
        }
        catch (Exception e) {
            LogUtils.info("获取配置更新信息失败");
            // The handler was created when this object was constructed, so the toast runs on that
            // thread's looper rather than on this worker thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    com.selmelia.andframe.bigapple.utils.ToastUtils.displayTextShort(context, "获取配置更新信息失败");
                }
            });
        }
        
        // StringUtils.split returns null for null input, so a failed fetch ends here with false;
        // it also merges adjacent newlines, which drops empty lines.
        String[] lines = StringUtils.split(pageContent, "\n");
        if (lines == null || lines.length == 0) {
            return false;
        }
        List<WebsiteConfig> insertList = new ArrayList<WebsiteConfig>();
        for (String line : lines) {
            // Blank lines and lines starting with "#" are skipped; each remaining line is split on
            // commas and handed to the WebsiteConfig constructor.
            if (!StringUtils.isEmpty(line) && !line.startsWith("#")) {
                WebsiteConfig w = new WebsiteConfig(line.split(","));
                insertList.add(w);
            }
        }
        
        // The table is replaced, not merged: all rows are deleted first, and input holding only
        // comments leaves it empty while still returning true.
        websiteConfigDaoAdapter.removeAllWebsiteConfigs();
        websiteConfigDaoAdapter.addWebsiteConfigs(insertList.toArray(new WebsiteConfig[insertList.size()]));
        return true;
    }
    
    private void upgradeApplication(String versionName, int versionCode, final String downloadUrl,
            String updateText, String updateTime) {
        LogUtils.info("检查到新版本，提示升级");
        
        final DownloadApkDialog dialog = new DownloadApkDialog(context, R.style.DownloadApkDialog,
                "山西和教育", versionName, updateTime, updateText);
        Window dialogWindow = dialog.getWindow();
        // The dialog is shown centered and without dimming the content behind it.
        dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialogWindow.setGravity(Gravity.CENTER);
        
        dialog.setOnPositiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                
                Intent intent = new Intent(context, UpdateService.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.putExtra("Key_Down_Url", downloadUrl);
                context.startService(intent);
            }
        });
        dialog.setOnCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    
    /**
     * Reverses the ISO-8859-1 decoding done by Properties: the garbled characters are turned back
     * into their original bytes, which are then read as UTF-8. Null or empty input is returned
     * unchanged.
     */
    private String encodeToUTF8(String str) {
        if (!StringUtils.isEmpty(str)) {
            return StringUtil.newString(StringUtil.getBytes(str, "iso8859-1"), "utf-8");
        }
        return str;
    }
    
}
