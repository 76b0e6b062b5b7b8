/*
 * Runs on a background thread as a Runnable and checks a server for a newer app build and a newer
 * website-address table. run fetches properties-format text from the update URL and compares its
 * versionCode and secondaryVersionCode with the local AppVersionInfo. When the secondary code is
 * newer, it reloads the website configs through loadWebsiteConfig; when the main code is newer, it
 * shows an UpdateDialog. The websiteConfigLoaded flag, shared by these two methods, decides
 * whether the new secondary code is saved to preferences. Choosing Update in the dialog starts
 * UpdateService with the download URL.
 */
package net.quatenex.szxy.android.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.config.AppVersionInfo;
import net.quatenex.szxy.android.dao.WebsiteConfigDao;
import net.quatenex.szxy.android.dialog.UpdateDialog;
import net.quatenex.szxy.android.entity.WebsiteConfig;
import net.quatenex.szxy.android.helper.LoginUserStore;
import net.quatenex.szxy.android.service.UpdateService;

import org.apache.commons.lang.StringUtils;

/**
 * 应用更新检测
 */
public class UpdateChecker implements Runnable {

    /**
     * Created together with the checker, so it posts to the Looper of the thread that constructed
     * it, not to the thread that runs run.
     */
    private final Handler handler = new Handler();

    private PreferenceModel preferences;

    private WebsiteConfigDao websiteConfigDao;

    private AppVersionInfo versionInfo;

    private Activity activity;

    /**
     * Reset to false at the start of each loadWebsiteConfig and set true only after the table is
     * replaced. A failed download therefore leaves the stored secondary code unchanged, and the
     * next check tries again.
     */
    private boolean websiteConfigLoaded;

    public UpdateChecker(Activity activity, WebsiteConfigDao websiteConfigDao,
            AppVersionInfo versionInfo) {
        super();
        this.activity = activity;
        this.versionInfo = versionInfo;
        this.websiteConfigDao = websiteConfigDao;
        this.preferences = PreferenceModel.instance(activity);
    }

    @Override
    public void run() {

        // Gives this worker thread a Looper so that UI objects built here, such as the dialog, can
        // be created. Each exit path ends in Looper.loop, which keeps the thread serving its
        // message queue instead of returning.
        Looper.prepare();

        long currentTime = System.currentTimeMillis();

        String result = null;
        try {
            int connectionTimeout = 5000;
            //读取服务器端的版本更新信息
            result = HttpUtil.get(LoginUserStore.getUpdateUrl(),
                    connectionTimeout, connectionTimeout);
        } catch (Exception e) {
            LogUtils.info("sxzy", "获取版本更新信息失败");
        }

        // A failed request leaves result null, which takes this early exit.
        if (StringUtils.isEmpty(result)) {
            //没有获取到服务器端的更新配置信息
            Looper.loop();
            return;
        }

        // getBytes uses the platform default charset, and Properties.load then reads these bytes
        // as ISO 8859-1; this is why the text values later pass through decodeUtf8.
        ByteArrayInputStream bais = new ByteArrayInputStream(result.getBytes());

        Properties p = new Properties();
        try {
            p.load(bais);
        } catch (IOException e) {
            LogUtils.error("sxzy", e.getMessage());
        }

        //服务器上提供下载的主版本号
        int versionCode = -1;
        String versionName = "";
        int secondaryVersionCode = -1;
        String updateTime = "";
        try {
            // Integer.valueOf throws NumberFormatException for a missing or non-numeric value.
            // versionCode then stays at -1, and because the assignments after it are skipped,
            // versionName and updateTime stay empty. With -1, no update dialog appears for any
            // local code of -1 or higher.
            versionCode = Integer.valueOf(p.getProperty("versionCode"));
            versionName = p.getProperty("versionName");
            updateTime = p.getProperty("updateTime");
        } catch (NumberFormatException e) {
            LogUtils.error("sxzy", e.getMessage());
        }
        // Parsed in its own try, so a bad secondaryVersionCode does not discard the main version
        // fields, and a bad versionCode does not skip this one.
        try {
            //远程服务器的数据库配置版本信息
            secondaryVersionCode = Integer.valueOf(p.getProperty("secondaryVersionCode"));
        } catch (NumberFormatException e) {
            LogUtils.error("sxzy", e.getMessage());
        }

        LogUtils.debug("sxzy", "服务器上取得主版本号：" + versionCode + "，次版本号:" + secondaryVersionCode);
        LogUtils.debug("sxzy", "本地主版号：" + versionInfo.getVersionCode() + "，次版本号:"
                + versionInfo.getSecondaryVersionCode());

        // Example: server 5 and local 4 reloads the table and stores 5, while server 4 or a parse
        // failure (-1) keeps the local table.
        if (secondaryVersionCode > versionInfo.getSecondaryVersionCode()) {
            //有新的数据库配置文件更新
            loadWebsiteConfig(activity.getText(R.string.dbconfig_update_url).toString());

            //保存次版本号信息
            if (websiteConfigLoaded) {
                preferences.saveSystemProperties("szxy.secondaryVersionCode", secondaryVersionCode,
                        Types.INTEGER);
            }
        }

        if (versionCode > versionInfo.getVersionCode()) {
            //检测到新版本
            showUpdateDialog(versionName, decodeUtf8(p.getProperty("downloadUrl")),
                    decodeUtf8(p.getProperty("updateText")), updateTime);
        }

        long useTime = System.currentTimeMillis() - currentTime;
        long sleepTime = 2000L;
        //剩余时间只做比较，结果未使用
        int remaining = (sleepTime - useTime) < 0L ? -1 : (sleepTime - useTime) == 0L ? 0 : 1;

        Looper.loop();
    }

    /**
     * @param url 数据库配置文件的地址
     */
    private void loadWebsiteConfig(String url) {
        LogUtils.debug("sxzy", "开始从服务器更新数据库配置");
        websiteConfigLoaded = false;

        String result = null;
        try {
            result = HttpUtil.get(url, 8000, 10000);
        } catch (Exception e) {
            LogUtils.info("sxzy", "获取配置更新信息失败");

            handler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.displayTextShort(activity, "获取配置更新信息失败");
                }
            });
        }

        // StringUtils.split returns null for null input and drops empty tokens, so a failed
        // download ends here without touching the database.
        String[] configs = StringUtils.split(result, "\n");
        if (configs == null || configs.length == 0) {
            return;
        }
        List<WebsiteConfig> configList = new ArrayList<WebsiteConfig>();

        for (String config : configs) {
            // Empty lines and lines starting with # are skipped. Each remaining line becomes one
            // WebsiteConfig built from its comma-separated fields, so a,b gives the fields a and
            // b.
            if (StringUtils.isEmpty(config) || config.startsWith("#")) {
                continue;
            }

            configList.add(new WebsiteConfig(config.split(",")));
        }

        // The old rows are deleted before the new ones are inserted, so the table holds only the
        // latest list. If every line was a comment, the table ends up empty.
        WebsiteConfig[] wcs = new WebsiteConfig[configList.size()];
        wcs = configList.toArray(wcs);

        //先删除原来的配置网址
        websiteConfigDao.deleteAll();

        //把新的配置网址插入数据库
        websiteConfigDao.insertConfigs(wcs);
        websiteConfigLoaded = true;
    }

    /**
     * 显示升级提示
     */
    private void showUpdateDialog(String versionName, final String downloadUrl, String updateText, String updateTime) {
        LogUtils.info("sxzy", "检查到新版本，提示升级");

        final UpdateDialog dialog = new UpdateDialog(activity, R.style.DownloadApkDialog,
                "示例学堂", versionName, updateTime, updateText);
        Window window = dialog.getWindow();
        // Clearing FLAG_DIM_BEHIND leaves the activity behind the centered dialog undimmed.
        window.clearFlags(
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setGravity(Gravity.CENTER);
        dialog.setUpdateListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent updateIntent = new Intent(activity, UpdateService.class);
                updateIntent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                // The download URL is handed to UpdateService under the Key_Down_Url extra,
                // captured through the final parameter.
                updateIntent.putExtra("Key_Down_Url", downloadUrl);
                activity.startService(updateIntent);
            }
        });
        dialog.setCancelListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private String decodeUtf8(String input) {

        // Null or empty input is returned unchanged.
        if (StringUtils.isEmpty(input)) {
            return input;
        }

        // Turning the string back into bytes with iso8859-1 recovers the bytes that
        // Properties.load read one per character, and decoding those bytes as utf-8 restores
        // non-Latin text.
        return StringHelper
                .decodeBytes(StringHelper.encodeToBytes(input, "iso8859-1"), "utf-8");
    }

}
