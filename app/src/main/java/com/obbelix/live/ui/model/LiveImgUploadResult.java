/*
 * Upload response with an order id and the uploaded image's URL; only the URL has a getter.
 */
package com.obbelix.live.ui.model;

import com.obbelix.common.model.BBObject;

public class LiveImgUploadResult extends BBObject{
    private static final long serialVersionUID = -7505548729353915831L;
    private String orderId;
    private String imgUrl;

    public String getImgUrl() {
        return imgUrl;
    }
}
