/*
 * Lazily created singleton mapping fid to FeedDetail, with all access synchronized. A null fid
 * reads as a miss, and puts with a null fid or detail are ignored, so the map never holds nulls.
 * This class offers no removal.
 */
package com.obbelix.common.data;

import com.obbelix.common.model.FeedDetail;

import java.util.HashMap;
import java.util.Map;

/**
 * 拍照搜题的Feed详情缓存（按fid）
 */
public class FeedCache {

    private static FeedCache instance;

    private final Map<String, FeedDetail> feeds = new HashMap<String, FeedDetail>();

    public static synchronized FeedCache getInstance() {
        if (instance == null) {
            instance = new FeedCache();
        }
        return instance;
    }

    public synchronized FeedDetail getFeed(String fid) {
        return fid == null ? null : feeds.get(fid);
    }

    public synchronized void putFeed(String fid, FeedDetail detail) {
        if (fid != null && detail != null) {
            feeds.put(fid, detail);
        }
    }
}
