/*
 * Response wrapper holding a domain string and one order; only the order is exposed through a
 * getter.
 */
package com.obbelix.live.ui.model;

import com.obbelix.common.model.BBObject;

public class LiveFeedDetailResponse extends BBObject {
    private static final long serialVersionUID = -8100441423181044418L;

    private String domain;
    private LiveFeedResponse orderInfo;

    public LiveFeedResponse getOrderInfo() {
        return orderInfo;
    }
}
