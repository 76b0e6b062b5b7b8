/*
 * Holds the text of a refund result.
 */
package com.obbelix.payment.model;

import com.obbelix.common.model.BBObject;

public class RefundResult extends BBObject {

    private static final long serialVersionUID = -791039442710920791L;
    /**
     * Defaults to an empty string rather than null.
     */
    public String refundText="";
}
