/*
 * Response model holding a list of PurchaseRecordListItemBean records plus the inherited status
 * code and message; getList may return null.
 */
package com.obbelix.common.model;

import java.util.List;

public class PurchaseRecordListBean extends BBObject {
    private static final long serialVersionUID = -1893809991318602993L;

    private List<PurchaseRecordListItemBean> list;

    public List<PurchaseRecordListItemBean> getList() {
        return list;
    }

}
