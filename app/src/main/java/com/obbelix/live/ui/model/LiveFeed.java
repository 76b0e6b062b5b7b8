/*
 * Feed entry on top of BaseFeed, adding a status code, a reason code, image items and page
 * strings.
 */
package com.obbelix.live.ui.model;

import com.obbelix.common.model.BaseFeed;

import java.util.List;

public class LiveFeed extends BaseFeed{
    private static final long serialVersionUID = 7277524574692871679L;
    private int status;
    private int reason;
    private List<LiveImage> imageList;
    private List<String> drawPages;

    /**
     * STATUS_SOLVED and STATUS_NO_SOLVE are the named status codes, paired with the private
     * display strings below.
     */
    public static final int STATUS_SOLVED = 1;     //完成
    public static final int STATUS_NO_SOLVE = 0;

    private static final String STATUS_TEXT_SOLVED = "答疑完成";
    private static final String STATUS_TEXT_NO_SOLVE = "答疑中断";

}
