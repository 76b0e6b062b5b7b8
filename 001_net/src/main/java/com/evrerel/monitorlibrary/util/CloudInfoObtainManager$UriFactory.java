package com.evrerel.monitorlibrary.util;

public class CloudInfoObtainManager$UriFactory {
    // 0、1：服务器信息；2：设备信息；3：License信息；4：WEB列表；5：视频列表
    private static String getUrlForType(int type) {
        String myUrl = "";
        switch (type) {
            case 0:
                // URLs are read at call time, so changes made by updateCTPServer apply to the next
                // URI built.
                myUrl = CloudInfoObtainManager.serverInfoUrl;
                break;
            case 1:
                myUrl = CloudInfoObtainManager.serverInfoUrl;
                break;
            case 2:
                myUrl = CloudInfoObtainManager.deviceInfoUrl;
                break;
            case 3:
                myUrl = CloudInfoObtainManager.rootOrgsUrl;
                break;
            case 4:
                myUrl = CloudInfoObtainManager.webListUrl;
                break;
            case 5:
                myUrl = CloudInfoObtainManager.videoListUrl;
                break;
            default:
                break;
        }
        return myUrl;
    }

    public static String getCTPServerFullUri(String key) {
        return getUrlForType(0) + key;
    }

    public static String getDeviceListFullUri(String ver) {
        // Only spaces are escaped, so "A B" becomes "A%20B". Other characters are appended
        // unchanged.
        if (ver.contains(" ")) {
            ver = ver.replace(" ", "%20");

        }
        return getUrlForType(2) + ver;
    }

    public static String getLicenseInfoUri(int type) {
        // The number is appended as decimal text, so 101 gives "...cmp=101".
        return getUrlForType(3) + type;
    }

    public static String getTestServerFullUri(String key) {
        return getUrlForType(1) + key;
    }

    public static String getVideoUri(String language) {
        return getUrlForType(5) + language;
    }

    public static String getWebUri(String language) {
        return getUrlForType(4) + language;
    }

}
