/*
 * Parses video page URLs: one helper pulls the operator query value, another turns a Youku page
 * URL into an embed address.
 */
package com.chinamobile.ots.videotest.data;

import com.chinamobile.ots.util.log.OTSLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GetEmbedAddress {

    // 优酷的视频ID："id_MTUyNTY3OTI2\\" /> http://www.youku.com/v_show/id_XOTE1OTgzMjA=.html
    public static final String youkuEmbed = "http://player.youku.com/embed/";

    /**
     * Returns what follows operator= (a URL ending operator=ifeng gives ifeng), or youku when that
     * text is absent.
     */
    public static String getOperatorChars(String url) {
        String operator = "youku";
        Pattern p = Pattern.compile(".*operator=(\\w+)*");
        Matcher m = p.matcher(url);
        if (m.find())
            operator = m.group(1);

        return operator;
    }

    /**
     * Takes the word characters between id_ and .html and appends them to youkuEmbed. For example,
     * id_abc123.html yields youkuEmbed plus abc123, and a URL without that match returns null.
     */
    public static String getYouKuEmbedAddress(String url) {
        Pattern p = Pattern.compile(".*id_(\\w+)\\.html(\\w*?)");
        Matcher m = p.matcher(url);

        String id = "";
        if (m.find()) {
            id = m.group(1);
        }

        if (id.length() == 0) {
            return null;
        }
        return youkuEmbed + id;
    }

    public static void main(String args[]) {
        String url = "http://" + VideoTestSettings.server + ":"
                + VideoTestSettings.OTSCloudServerPort + "/ctp/ipauto/getCtpHTTPUrl.do?type=videoweb&operator=ifeng";

        OTSLog.out("Test the pattern :" + getOperatorChars(url));

    }
}
