/*
 * Stand-in for the ShareSDK OnekeyShare kit (not served by a registry): OnekeyShare.
 * show() lists the platforms that are not hidden; the picked one gets its ShareParams (filled from
 * the setters, then passed to the customize callback) and is handed to the system share intent,
 * or to the SMS app for "ShortMessage".
 */
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import cn.sharesdk.framework.Platform;

/**
 * Unlike the ShareSDK kit, which shares through each platform's own SDK, this stub passes only the
 * text, title and url to a system intent. The image path and image url, comment, site and title
 * url are never sent.
 */
public class OnekeyShare {

    /** The platforms the kit offers, in the order they are shown. */
    private static final String[] PLATFORMS = { "Wechat", "WechatMoments", "WechatFavorite", "QQ", "QZone",
            "SinaWeibo", "TencentWeibo", "ShortMessage" };

    private static final String[] PLATFORM_LABELS = { "微信好友", "微信朋友圈", "微信收藏", "QQ", "QQ空间",
            "新浪微博", "腾讯微博", "短信" };

    private String title;
    private String titleUrl;
    private String text;
    private String imagePath;
    private String imageUrl;
    private String url;
    private String comment;
    private String site;
    private String siteUrl;
    private boolean ssoDisabled;
    private final Set<String> hiddenPlatforms = new LinkedHashSet<String>();
    private ShareContentCustomizeCallback customizeCallback;

    /**
     * Only the flag is set; it is never read, so unlike the real kit it changes nothing about
     * authorization.
     */
    public void disableSSOWhenAuthorize() {
        ssoDisabled = true;
    }

    public void setTitle(String title) { this.title = title; }
    public void setTitleUrl(String titleUrl) { this.titleUrl = titleUrl; }
    public void setText(String text) { this.text = text; }
    public void setImagePath(String imagePath) { this.imagePath = imagePath; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public void setUrl(String url) { this.url = url; }
    public void setComment(String comment) { this.comment = comment; }
    public void setSite(String site) { this.site = site; }
    public void setSiteUrl(String siteUrl) { this.siteUrl = siteUrl; }

    public void addHiddenPlatform(String platform) {
        hiddenPlatforms.add(platform);
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        this.customizeCallback = callback;
    }

    /** The names of the platforms show() offers. */
    private List<String> getVisiblePlatforms() {
        List<String> names = new ArrayList<String>();
        for (String p : PLATFORMS) {
            if (!hiddenPlatforms.contains(p)) {
                names.add(p);
            }
        }
        return names;
    }

    /** The params one platform gets: the values set here, then the customize callback's changes. */
    private Platform.ShareParams buildShareParams(Platform platform) {
        Platform.ShareParams params = new Platform.ShareParams();
        params.setTitle(title);
        params.setTitleUrl(titleUrl);
        params.setText(text);
        params.setImagePath(imagePath);
        params.setImageUrl(imageUrl);
        params.setUrl(url);
        params.setComment(comment);
        params.setSite(site);
        params.setSiteUrl(siteUrl);
        if (customizeCallback != null) {
            customizeCallback.onShare(platform, params);
        }
        return params;
    }

    public void show(final Context context) {
        final List<String> names = getVisiblePlatforms();
        List<String> labels = new ArrayList<String>();
        for (String n : names) {
            for (int i = 0; i < PLATFORMS.length; i++) {
                if (PLATFORMS[i].equals(n)) {
                    labels.add(PLATFORM_LABELS[i]);
                }
            }
        }
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(labels.toArray(new String[labels.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        share(context, new Platform(names.get(which)));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** Hands the params of one platform to the system: the SMS app or the share chooser. */
    private void share(Context context, Platform platform) {
        Platform.ShareParams params = buildShareParams(platform);
        String body = params.getText() == null ? "" : params.getText();
        if (params.getUrl() != null && !body.contains(params.getUrl())) {
            body = body + " " + params.getUrl();
        }
        Intent intent;
        if ("ShortMessage".equals(platform.getName())) {
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
            intent.putExtra("sms_body", body);
        } else {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, params.getTitle());
            intent.putExtra(Intent.EXTRA_TEXT, body);
            intent = Intent.createChooser(intent, params.getTitle());
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            android.util.Log.w("OnekeyShare", "no app to share to " + platform.getName());
        }
    }
}
