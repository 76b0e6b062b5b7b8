package net.quatenex.szxy.android;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.update.CancelEvent;
import com.selmelia.andframe.bigapple.utils.update.UpdateCancelListener;
import com.selmelia.andframe.bigapple.utils.update.UpdateManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;

import net.quatenex.szxy.android.activity.BaseActivity;
import net.quatenex.szxy.android.activity.login.LoginVerifyActivity;
import net.quatenex.szxy.android.common.Constants;
import net.quatenex.szxy.android.db.WebsiteConfigDaoAdapter;
import net.quatenex.szxy.android.entity.user.LoginUser;
import net.quatenex.szxy.android.entity.WebsiteConfig;
import net.quatenex.szxy.android.enums.Types;
import net.quatenex.szxy.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.android.localization.BasicResourse;
import net.quatenex.szxy.android.config.PreferenceStore;
import net.quatenex.szxy.android.model.SystemConfigModel;
import net.quatenex.szxy.android.model.user.UserModel;
import net.quatenex.szxy.android.util.HttpUtils;
import net.quatenex.szxy.android.util.LogUtils;
import net.quatenex.szxy.android.util.LunarUtils;
import net.quatenex.szxy.android.util.StringUtil;
import net.quatenex.szxy.android.util.ThreadPools;

import org.apache.commons.lang.StringUtils;

public class MainTy extends BaseActivity {
    /**
     * Splash delay before the login screen: 2 * 1000 = 2000 ms.
     */
    public static final int KEEP_TIME_MILLIS = 2 * 1000;
    /**
     * Set only by upgradeApplication and cleared only by notifyCanGotoLoginActivity. It is
     * volatile because the upgrade thread writes it while the scheduled jump task reads it.
     */
    private volatile boolean upgrading = false;

    /**
     * Created during activity construction on the main thread, so runnables posted here from the
     * upgrade thread update views on the main thread.
     */
    private final Handler handler = new Handler();

    @InjectView(R.id.textViewInit)
    private TextView textViewInit;

    @InjectView(R.id.textViewAppNameVersion)
    private TextView textViewAppNameVersion;

    @InjectView(R.id.textViewCopyright)
    private TextView textViewCopyright;
    @InjectView(R.id.logoImgView)
    private ImageView logoImgView;
    @InjectView(R.id.mainBackground)
    private LinearLayout mainBackground;

    /**
     * Supplies the local version name and the main and secondary version codes that are compared
     * with the server's values.
     */
    private SystemConfigModel systemConfig;
    private PreferenceStore preferenceStore;

    private LoginUser loginUser;

    /**
     * The scheduled task reads this field when it runs, not the argument it was scheduled with, so
     * a later gotoActivity call changes the target of a jump still pending.
     */
    private Class<?> targetClass;

    private WebsiteConfigDaoAdapter websiteConfigDaoAdapter;

    public static final String PARAM_TYPE = "param.type";

    //设置session持续时间
    long interval = 30000L;//设置应用间切换session间断为30s。

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);

        // 打开友盟在线参数，开启子线程去拉取线上参数，如果不调用updateOnlineConfig则getConfigParams 取到的值都为空
        OnlineConfigAgent.getInstance().updateOnlineConfig(this);
        MobclickAgent.setDebugMode(false);
        //设置session持续时间
        MobclickAgent.setSessionContinueMillis(interval);

        // Must exist before the upgrade thread starts, because updateDatabaseConfig uses it from
        // that thread.
        websiteConfigDaoAdapter = new WebsiteConfigDaoAdapter();

        setWelcomeImg();

        // Both stores must be set before the upgrade thread starts: it reads version codes from
        // systemConfig and writes the new secondary code into preferenceStore.
        preferenceStore = PreferenceStore.getInstance(this);
        systemConfig = SystemConfigModel.instance(this);

        textViewAppNameVersion.setText(BasicResourse.getAppName() + " V" + systemConfig.getVersionName());
        textViewCopyright.setText(BasicResourse.getCopyright());

        // With no network the version check is skipped, upgrading stays false, and the scheduled
        // jump opens the login screen without waiting.
        if (!ContextUtils.hasNetwork(this)) {

            gotoActivity(LoginVerifyActivity.class, KEEP_TIME_MILLIS);
        } else {
            String selectedRegion;

            // In dev mode the region comes from a stored preference, defaulting to 330000 when
            // none is saved; otherwise it comes from the build's custom edition.
            if (ApplicationConfigHelper.isDevMode()) {
                selectedRegion = (String) preferenceStore.get("szxy.selectedRegion", "330000",
                        Types.STRING);
            } else {
                selectedRegion = ApplicationConfigHelper.getCustomEdition();
            }

            UserModel userModel = new UserModel(this);
            loginUser = userModel.getLoginUser(selectedRegion);

            // 开启下载线程
            new Thread(new UpgradeThread()).start();
        }
    }

    /**
     * 下载数据库配置
     *
     * @param dbUpdateUrl
     */
    private void updateDatabaseConfig(final String dbUpdateUrl) {
        // Runs on the upgrade thread, so every view change below is posted through handler.
        LogUtils.info("开始从服务器更新数据库配置");

        handler.post(new Runnable() {

            @Override
            public void run() {
                textViewInit.setText("更新数据库配置");
            }
        });

        // Stays null if fetchUrl throws; the failure is logged and shown as a toast, and execution
        // continues to the split below.
        String pageContent = null;
        try {
            pageContent = HttpUtils.fetchUrl(dbUpdateUrl, 8000, 10000);
        } catch (Exception e) {
            LogUtils.error("获取配置更新信息失败");
            handler.post(new Runnable() {

                @Override
                public void run() {
                    ToastUtils.displayTextShort(MainTy.this, "获取配置更新信息失败");
                }
            });
        }

        // Commons Lang split returns null for null input, so a failed fetch returns here and
        // leaves the stored configs unchanged. An empty page instead gives an empty array and
        // falls through.
        String[] lines = StringUtils.split(pageContent, "\n");
        if (lines == null) {
            return;
        }

        List<WebsiteConfig> insertList = new ArrayList<WebsiteConfig>();
        for (String line : lines) {
            // Blank lines and lines starting with # are skipped. Each other line is split on
            // commas and its fields go to the WebsiteConfig constructor, e.g. "a,b,c" gives three
            // fields.
            if (!StringUtils.isEmpty(line) && !line.startsWith("#")) {
                WebsiteConfig w = new WebsiteConfig(line.split(","));
                insertList.add(w);
            }
        }

        // The table is emptied and refilled from this page as a whole, so any config missing from
        // the page is gone afterwards.
        websiteConfigDaoAdapter.removeAllWebsiteConfigs();
        websiteConfigDaoAdapter.addWebsiteConfigs(insertList.toArray(new WebsiteConfig[insertList
                .size()]));
        handler.post(new Runnable() {

            @Override
            public void run() {
                textViewInit.setText("更新数据库配置成功");
            }
        });
    }

    /**
     * 升级
     *
     * @param versionCode
     * @param downloadUrl
     * @param updateText
     */
    private void upgradeApplication(int versionCode, String downloadUrl, String updateText) {
        LogUtils.info("检查到新版本，提示升级");
        // Set before the update starts so that the pending login jump blocks. It is cleared only
        // through the cancel listener below.
        upgrading = true;
        handler.post(new Runnable() {

            @Override
            public void run() {
                textViewInit.setText("检测到新版本");
            }
        });

        UpdateManager updateManager = new UpdateManager(this);
        updateManager.setUpdateCancelListener(new UpdateCancelListener() {

            @Override
            public void updateCancel(CancelEvent event) {
                // Cancelling the update wakes the waiting _gotoActivity so the login screen can
                // open.
                notifyCanGotoLoginActivity();
            }
        });

        // The downloaded APK is written as hjy-android.apk under Constants.UPDATE_APK_PATH.
        updateManager.doUpdate(downloadUrl, Constants.UPDATE_APK_PATH + "hjy-android.apk",
                updateText);
    }

    /**
     * 延迟指定时间后跳转到目标界面
     *
     * @param cls
     */
    private void gotoActivity(Class<?> cls, long delay) {

        targetClass = cls;
        // Runs _gotoActivity after delay milliseconds. Because _gotoActivity may block while an
        // upgrade runs, the waiting happens in the scheduled task.
        ThreadPools.schedule(new Runnable() {
            @Override
            public void run() {
                _gotoActivity(targetClass);
            }
        }, delay);
    }

    /**
     * 如果升级线程还在运行，就等待
     *
     * @param cls
     */
    private synchronized void _gotoActivity(Class<?> cls) {
        // It waits in a loop rather than once, so a wakeup that comes while upgrading is still
        // true waits again. An interrupt is only logged, and the loop keeps waiting.
        while (upgrading) {
            try {
                this.wait();
            } catch (InterruptedException e) {
                LogUtils.error("", e);
            }
        }

        Intent intent = new Intent();
        intent.setClass(MainTy.this, cls);
        // If an instance of the target is already at the top of the task, it is reused instead of
        // a second one being started.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * 升级结束后可以跳转到登录界面
     */
    public synchronized void notifyCanGotoLoginActivity() {
        // Holds the same monitor that _gotoActivity waits on, so the flag change and the wakeup
        // cannot fall between its check and its wait. Only a single waiter is woken.
        upgrading = false;
        this.notify();
    }

    /**
     * Turns the string back into its ISO-8859-1 bytes and decodes them as UTF-8. Properties.load
     * reads a byte stream as ISO-8859-1, so a UTF-8 character in the server file arrives as one
     * char per byte, and this joins them back. Null or empty input is returned unchanged.
     */
    private String encodeToUTF8(String str) {
        if (!StringUtils.isEmpty(str)) {
            return StringUtil.newString(StringUtil.getBytes(str, "iso8859-1"), "utf-8");
        }

        return str;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 升级线程
     */
    class UpgradeThread implements Runnable {

        @Override
        public void run() {
            // Gives this background thread a Looper so objects created on it that need one can
            // work. Looper.loop at the end then blocks, keeping the thread alive to process their
            // messages.
            Looper.prepare();

            handler.post(new Runnable() {

                @Override
                public void run() {
                    textViewInit.setText("检查版本更新...");
                }
            });

            String pageContent = null;
            try {
                // The timeouts passed are 5000 and 5000. If the fetch throws, pageContent stays
                // null and the whole version comparison is skipped, going straight to the login
                // jump.
                pageContent = HttpUtils.fetchUrl(ApplicationConfigHelper.getUpGradeCheckUrl(), 5000,
                        5000);
            } catch (Exception e) {
                LogUtils.error("获取版本更新信息失败");
            }

            if (!Validators.isEmpty(pageContent)) {
                // The text is parsed as a properties file, so keys such as versionCode and
                // downloadUrl are read as key=value lines.
                ByteArrayInputStream in = new ByteArrayInputStream(pageContent.getBytes());
                Properties p = new Properties();
                try {
                    p.load(in);
                } catch (IOException e) {
                    LogUtils.error(e);
                }

                // Stays -1 when the key is missing or not a number. Integer.valueOf(null) throws
                // NumberFormatException, and -1 is below any non-negative local code, so no
                // upgrade follows.
                int versionCode = -1;
                try {
                    versionCode = Integer.valueOf(p.getProperty("versionCode"));
                } catch (NumberFormatException e) {
                    LogUtils.error(e);
                }

                int secondaryVersionCode = -1;
                try {
                    secondaryVersionCode = Integer.valueOf(p.getProperty("secondaryVersionCode"));
                } catch (NumberFormatException e) {
                    LogUtils.error(e);
                }

                LogUtils.info("服务器上取得主版本号：" + versionCode + "，次版本号:" + secondaryVersionCode);

                LogUtils.info("本地主版号：" + systemConfig.getVersionCode() + "，次版本号:"
                        + systemConfig.getSecondaryVersionCode());

                // A newer secondary code rebuilds the config table and then records the new code
                // under szxy.secondaryVersionCode. For example, server 5 against local 4 downloads
                // the config and stores 5.
                if (secondaryVersionCode > systemConfig.getSecondaryVersionCode()) {
                    // 执行下载
                    updateDatabaseConfig(getText(R.string.dbconfig_update_url).toString());

                    preferenceStore.put("szxy.secondaryVersionCode", secondaryVersionCode,
                            Types.INTEGER);
                }
                // Runs after any config refresh. It sets upgrading, so the jump scheduled next
                // waits until the update is cancelled.
                if (versionCode > systemConfig.getVersionCode()) {
                    upgradeApplication(versionCode, encodeToUTF8(p.getProperty("downloadUrl")),
                            encodeToUTF8(p.getProperty("updateText")));
                }
            }

            // Scheduled on every path through run, including a failed fetch or an unparsable page.
            gotoActivity(LoginVerifyActivity.class, KEEP_TIME_MILLIS);

            Looper.loop();
        }
    }

    /**
     * 设置加载等候页面
     */
    private void setWelcomeImg() {
        // The default logo and background are set first. The first matching festival branch below
        // replaces the background and hides the logo; with no match the defaults stay.
        logoImgView.setVisibility(View.VISIBLE);//设置显示logo
        logoImgView.setBackgroundResource(R.drawable.init_icon);
        mainBackground.setBackgroundResource(R.drawable.init_bg);
        Calendar currentDay = Calendar.getInstance();
        int month = currentDay.get(Calendar.MONTH) + 1;
        int day = currentDay.get(Calendar.DAY_OF_MONTH);
        // Month and day are joined with no separator: 1 January gives "11", 4 April gives "44" and
        // 10 September gives "910".
        String monthDayStr = month + "" + day;
        if ("11".equals(monthDayStr)) {
            mainBackground.setBackgroundResource(R.drawable.init_new_year_day);
            logoImgView.setVisibility(View.INVISIBLE);//不显示logo
        } else if ("一月初一".equals(getlunar(1)) || "一月初一".equals(getlunar(0))
                || "一月初一".equals(getlunar(-1)) || "一月初一".equals(getlunar(-2))
                || "一月初一".equals(getlunar(-3)) || "一月初一".equals(getlunar(-4))
                || "一月初一".equals(getlunar(-5)) || "一月初一".equals(getlunar(-6))) {
            // Reached when lunar first month, first day is tomorrow or up to six days ago, so this
            // image shows from the eve through the seventh day.
            mainBackground.setBackgroundResource(R.drawable.init_spring_festival);
            logoImgView.setVisibility(View.INVISIBLE);//不显示logo
        } else if ("一月十五".equals(getlunar(0))) {
            mainBackground.setBackgroundResource(R.drawable.init_yuan_xiao);
            logoImgView.setVisibility(View.INVISIBLE);//不显示logo
        }else if ("44".equals(monthDayStr) || "45".equals(monthDayStr)) {
            // Matches 4 April or 5 April.
            mainBackground.setBackgroundResource(R.drawable.init_qing_ming);
            logoImgView.setVisibility(View.INVISIBLE);//不显示logo
        } else if ("51".equals(monthDayStr)) {
            mainBackground.setBackgroundResource(R.drawable.init_labor_day);
            logoImgView.setVisibility(View.INVISIBLE);//不显示logo
        } else if ("61".equals(monthDayStr)) {
            mainBackground.setBackgroundResource(R.drawable.init_childrens_day);
            logoImgView.setVisibility(View.INVISIBLE);//不显示logo
        } else if ("五月初五".equals(getlunar(0))) {
            mainBackground.setBackgroundResource(R.drawable.init_dragon_boat);
            logoImgView.setVisibility(View.INVISIBLE);//不显示logo
        }else if ("910".equals(monthDayStr)) {
            mainBackground.setBackgroundResource(R.drawable.init_teachers_day);
            logoImgView.setVisibility(View.INVISIBLE);//不显示logo
        } else if ("101".equals(getAfterMonthDayStr(0)) || "101".equals(getAfterMonthDayStr(-1))
                || "101".equals(getAfterMonthDayStr(-2)) || "101".equals(getAfterMonthDayStr(-3))
                || "101".equals(getAfterMonthDayStr(-4)) || "101".equals(getAfterMonthDayStr(-5))
                || "101".equals(getAfterMonthDayStr(-6))) {
            // Reached when today is 1 to 7 October, because offsets 0 to -6 look back up to six
            // days for "101".
            mainBackground.setBackgroundResource(R.drawable.init_national_day);
            logoImgView.setVisibility(View.INVISIBLE);//不显示logo
        } else if ("八月十五".equals(getlunar(0))) {
            // Checked after the National Day range, so when mid-autumn falls within 1 to 7 October
            // the National Day image is used.
            mainBackground.setBackgroundResource(R.drawable.init_mid_autunmn);
            logoImgView.setVisibility(View.INVISIBLE);//不显示logo
        }
    }

    /**
     * 获取后几天的月和日，月日格式为“月日”（例如四月十号则为410）
     *
     * @param afterDays 设置为0则获取当天时间，设置为1：明天，2：后天
     * @return
     */
    private String getAfterMonthDayStr(int afterDays) {
        // afterDays may be negative to look back. Calendar.add rolls into the adjacent month or
        // year, e.g. 2 October with -1 gives 1 October and returns "101".
        Calendar currentDay = Calendar.getInstance();
        currentDay.add(Calendar.DAY_OF_MONTH, afterDays);
        int month = currentDay.get(Calendar.MONTH) + 1;
        int day = currentDay.get(Calendar.DAY_OF_MONTH);
        return month + "" + day;
    }

    /**
     * 返回农历的中文月和日
     *
     * @param afterDays
     * @return
     */
    private String getlunar(int afterDays) {
        // Takes characters from the end of LunarUtils.toString(). The last two are the day. The
        // month is the three characters before them when the length is 10, or the two before them
        // when it is 9; any other length returns the day alone. For length 10, startIndex is 8,
        // the month is substring(5, 8) and the day is substring(8).
        Calendar currentDay = Calendar.getInstance();
        currentDay.add(Calendar.DAY_OF_MONTH, afterDays);
        LunarUtils lunar = new LunarUtils(currentDay);
        String currentDate = lunar.toString();
        int length = currentDate.length();
        int startIndex = length - 2;
        String lunarMonth = "";
        String lunarDay;
        if (length == 10) {
            lunarMonth = currentDate.substring(startIndex - 3, startIndex);
        } else if (length == 9) {
            lunarMonth = currentDate.substring(startIndex - 2, startIndex);
        }
        lunarDay = currentDate.substring(startIndex);
        return lunarMonth + lunarDay;
    }

}
