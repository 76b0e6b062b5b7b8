/*
 * Immutable value holding the sending activity, the feed id and the image URL. All three are set
 * once in the constructor and only read through the getters.
 */
package com.obbelix.search.event;

import android.app.Activity;

/**
 * Feed详情页点击“找老师讲”时发出的事件
 */
public class FeedEvent {

    private final Activity activity;
    private final String fid;
    private final String imgUrl;

    public FeedEvent(Activity activity, String fid, String imgUrl) {
        this.activity = activity;
        this.fid = fid;
        this.imgUrl = imgUrl;
    }

    public Activity getActivity() {
        return activity;
    }

    public String getFid() {
        return fid;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
