/*
 * Carries one user's fee-service subscription: its time span, service id and name, price, pay and
 * removal details, and a yearly discount. Setters cover only some of the fields. isHasFeeService
 * is the single getter, so the other values cannot be read through methods; only the two
 * package-access fields can be read directly, by code in this package.
 */
package net.quatenex.szxy.android.entity.user;

import java.io.Serializable;
import java.util.Date;

/**
 * Declares no methods, so outside this package the fields can be reached only through Java
 * serialization or reflection.
 */
public class FeeServiceUser implements Serializable {

    private static final long serialVersionUID = -2314113787314715374L;

    private String id;

    private String userId;

    private Date startTime;

    private Date endTime;

    /**
     * Package access lets same-package code read this without calling isHasFeeService. The flag
     * starts false until setHasFeeService is called.
     */
    boolean hasFeeService;
    
    private int serviceId;

    private int registerType;

    private String schoolId;

    private int firstPayState;

    private int price;

    private Date removeTime;

    private int state;

    private String serviceName;

    private Date firstPayTime;
    
    double yearPayDiscount;

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public void setServiceId(int serviceId) {
        this.serviceId = serviceId;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setYearPayDiscount(double yearPayDiscount) {
        this.yearPayDiscount = yearPayDiscount;
    }

    public boolean isHasFeeService() {
        return hasFeeService;
    }

    public void setHasFeeService(boolean hasFeeService) {
        this.hasFeeService = hasFeeService;
    }
    
}
