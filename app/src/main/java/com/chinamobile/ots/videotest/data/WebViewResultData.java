/*
 * Static store for a web URL list plus shared event data and a result string. The URL list stays
 * null until setWeburlMap supplies one, and addUrl and removeUrl silently do nothing before that.
 */
package com.chinamobile.ots.videotest.data;

import java.util.ArrayList;

public class WebViewResultData {
    private static ArrayList weburlList;
    public static WebViewEventData data = new WebViewEventData();

    public static String result = new String();

    public static void addUrl(String url) {
        if (weburlList != null)
            weburlList.add(url);
    }

    public static ArrayList getWeburlList() {
        return weburlList;
    }

    public static void removeUrl(int index) {
        if (weburlList != null)
            weburlList.remove(index);
    }

    public static void setWeburlMap(ArrayList weburlList) {
        WebViewResultData.weburlList = weburlList;
    }
}
