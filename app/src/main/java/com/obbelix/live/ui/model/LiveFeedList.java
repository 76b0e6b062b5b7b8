/*
 * Holds two lists, raw LiveFeedResponse entries and LiveFeed entries, with no accessors here.
 */
package com.obbelix.live.ui.model;

import com.obbelix.common.model.BBObject;

import java.util.List;

public class LiveFeedList extends BBObject {
    private static final long serialVersionUID = 5229911711599945279L;
    private List<LiveFeedResponse> list;

    private List<LiveFeed> realList;

}
