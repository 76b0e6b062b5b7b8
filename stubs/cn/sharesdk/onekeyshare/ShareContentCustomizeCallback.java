/*
 * Stand-in for the ShareSDK OnekeyShare kit (not served by a registry): ShareContentCustomizeCallback.
 */
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {

    void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
