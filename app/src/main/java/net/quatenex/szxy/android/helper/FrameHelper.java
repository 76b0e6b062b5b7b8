/*
 * Provides three unrelated static helpers that share no state. One shows or hides the soft
 * keyboard for an activity. One builds and opens the OnekeyShare panel, reusing a single URL for
 * every link field and tweaking the content for two WeChat targets. One sends a custom-type event
 * map to the OTS event logger.
 */
package net.quatenex.szxy.android.helper;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.chinamobile.ots.eventlogger.OTSEngine;

import java.util.HashMap;

import net.quatenex.szxy.android.R;

/**
 * Declaring the class abstract means it cannot be created with new, so its static methods are the
 * only way to use it.
 */
public abstract class FrameHelper {
    public static void showSoftInput(Activity activity, EditText editText, boolean isShow) {
        // The result is used without a null check, so the activity must be able to supply the
        // input method service.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(isShow) {
            // Showing needs the EditText to target, and SHOW_IMPLICIT marks the request as not
            // made explicitly by the user.
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        } else {
            // Hiding uses the decor view's window token instead of the EditText, so editText is
            // not read on this path and may be null when isShow is false.
            imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getApplicationWindowToken(), 
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static void showShare(Activity activity, String url, final String shareText, String imagePath, String comment) {
        
        // The SDK is initialised on every call, before the OnekeyShare object is built.
        ShareSDK.initSDK(activity);
        // The same url fills the title link, the share link and the site URL below.
        OnekeyShare oks = new OnekeyShare();
        
        // 关闭sso授权
        oks.disableSSOWhenAuthorize();
        
        // 分享标题
        oks.setTitle(activity.getString(R.string.share_title));
        // 标题链接
        oks.setTitleUrl(url);
        // 分享文本
        oks.setText(shareText);
        // 图片的本地路径
        oks.setImagePath(imagePath);
        // 分享链接
        oks.setUrl(url);
        // 对这条分享的评论
        oks.setComment(comment);
        // 分享此内容的网站名称
        oks.setSite(activity.getString(R.string.app_name_jxhl));
        // 分享此内容的网站地址
        oks.setSiteUrl(url);
        
        // 按平台调整分享内容
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
        
            // This runs once per chosen platform, so only the matching target's parameters are
            // changed and other platforms keep the defaults set above.
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                
                // Calling equals on the literal stays false rather than throwing if getName
                // returns null; WechatMoments gets the share text as its title.
                if("WechatMoments".equals(platform.getName())) {
                    paramsToShare.setTitle(shareText);
                }
                
                // WechatFavorite gets the share text as its site name instead of the app name set
                // earlier.
                if("WechatFavorite".equals(platform.getName())) {
                    paramsToShare.setSite(shareText);
                   
                }
            
            }
        });
        // 启动分享GUI
        oks.show(activity);
    }
    
    /**
     * 添加自定义事件
     * 
     * @param eventName
     *        事件名称
     * @param eventTag
     *        事件标识
     * @param customEventType
     *        用户自定义事件类型
     * @param state
     *        事件结果
     */
    public static void recordEventLog(final String eventName, final String eventTag, final String customEventType, final String state) {
        // Every value is put as given, so a null argument is stored as null in the map.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("EVENT_LOG_TYPE", "TYPE_CUSTOM");
        //自定义事件名称
        map.put("EVENT_NAME", eventName);
        //自定义事件标识
        map.put("EVENT_TAG", eventTag);
        //用户自定义事件类型
        map.put("CUSTOM_EVENT_TYPE", customEventType);
        // The state string is passed through unchanged as the event result.
        map.put("SUCCESS", state);
        OTSEngine.addEventLogger(map);
    }

}
