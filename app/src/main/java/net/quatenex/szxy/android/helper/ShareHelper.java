/*
 * Static helpers that toggle the soft keyboard and open a share dialog built on OnekeyShare.
 * showShare fills in the title, image and links from its arguments, with defaults when they are
 * empty. It also hides some platforms and adjusts the text for chosen platforms by name.
 * shareRedPacket uses a fixed title and a smaller platform list, and it notifies the server on a
 * background thread while the dialog opens.
 */
package net.quatenex.szxy.android.helper;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.selmelia.andframe.bigapple.utils.Validators;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.model.StoragePaths;
import net.quatenex.szxy.android.util.HttpUtil;
import net.quatenex.szxy.android.util.LogUtils;

/***
 * 分享帮助类
 */
public abstract class ShareHelper {

    /**
     * Showing the keyboard targets editText; hiding uses the decor view's window token, so
     * editText is not used when visible is false.
     */
    public static void setKeyboardVisible(Activity activity, EditText editText, boolean visible) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(visible) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        } else {
            // HIDE_NOT_ALWAYS leaves the keyboard open if the user explicitly forced it to show.
            imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static void showShare(final Activity activity, String appIconUrl, final String appUrl, String title, final String text, String comment) {
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();

        // An empty title falls back to the share_title string resource.
        if(Validators.isEmpty(title)) {
            oks.setTitle(activity.getString(R.string.share_title));
        } else {
            oks.setTitle(title);
        }
        oks.setTitleUrl(appUrl);
        oks.setText(text);
        // Without an icon URL, a local logo file under imagesPath is used, and that file must
        // already exist there.
        if(Validators.isEmpty(appIconUrl)) {
            oks.setImagePath(StoragePaths.imagesPath + "icon_logo_sx.jpg");
        } else {
            // 使用网络url使用
            oks.setImageUrl(appIconUrl);
        }
        oks.setUrl(appUrl);
        oks.setComment(comment);
        oks.setSite(activity.getString(R.string.app_name_jxhl));
        oks.setSiteUrl(appUrl);
        oks.addHiddenPlatform("TencentWeibo");
        oks.addHiddenPlatform("WechatFavorite");
        // Runs for the chosen platform just before sending; the platforms that get text + appUrl
        // show no separate link, so the URL is appended to the body.
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams shareParams) {
                if("WechatMoments".equals(platform.getName())) { // 微信朋友圈
                    shareParams.setTitle(text);
                }
                if("WechatFavorite".equals(platform.getName())) { // 微信收藏
                    shareParams.setSite(text);
                }
                if("ShortMessage".equals(platform.getName())) { // 短信
                    shareParams.setText(text + appUrl);
                }
                if("SinaWeibo".equals(platform.getName())) { // 新浪微博
                    shareParams.setImageUrl(appIconUrl);
                    shareParams.setText(text + appUrl);
                }
            }
        });
        // 启动分享GUI
        oks.show(activity);

    }

    public static void shareRedPacket(final LoginedUser loginedUser, final Activity activity, String appUrl, final String text, String appIconUrl, String comment) {
        OnekeyShare oks = new OnekeyShare();

        oks.disableSSOWhenAuthorize();
        oks.setTitle("山西和教育新春送红包啦");
        oks.setTitleUrl(appUrl);
        oks.setText(text);
        // appIconUrl is passed as a local image path here, unlike showShare, which treats it as a
        // network URL.
        oks.setImagePath(appIconUrl);
        oks.setUrl(appUrl);
        oks.setComment(comment);
        oks.setSite(activity.getString(R.string.app_name_jxhl));
        oks.setSiteUrl(appUrl);
        oks.addHiddenPlatform("SinaWeibo");
        oks.addHiddenPlatform("TencentWeibo");
        oks.addHiddenPlatform("QQ");
        oks.addHiddenPlatform("QZone");
        oks.addHiddenPlatform("ShortMessage");
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams shareParams) {
                if("WechatMoments".equals(platform.getName())) { // 微信朋友圈
                    shareParams.setTitle(text);
                }
                if("WechatFavorite".equals(platform.getName())) { // 微信收藏
                    shareParams.setSite(text);
                }

            }
        });

        // The server notification runs on its own thread, and the dialog is shown at once without
        // waiting for it; failures are only logged.
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    String url = LoginUserStore.getWebsiteUrl() + "/app/getRedPacket.htm?userId=" + loginedUser.getUserId() + "&source=2";
                    // Two 5000 ms limits are passed, so the request gives up after about five
                    // seconds rather than blocking the thread.
                    HttpUtil.get(url, 5000, 5000);
                } catch (Exception e) {
                    LogUtils.error("sxzy", "通知服务器红包数+1异常" + e.getMessage());
                }
            }
        };
        thread.start();
        oks.show(activity);
    }
}
