/*
 * Holds a prepay string and a month string for a course purchase; it declares no accessors.
 */
package com.obbelix.payment.model;

import com.obbelix.common.model.BBObject;

/**
 * 支付url的bean
 */
public class PayUrlBean extends BBObject {
    
    private static final long serialVersionUID = -6766619668040034969L;
    
    /** 支付的url */
    private String prepay;
    /** 购买课程的月份 */
    private String month;
}
