/*
 * Carries the data a menu item needs to open its activity: the acting user, the activity class,
 * its extras bundle and an account id; every field is set through a constructor or a setter, and
 * none is checked.
 */
package net.quatenex.szxy.android.entity;

import android.os.Bundle;
import net.quatenex.szxy.android.entity.user.EtohUser;

/**
 * 基础应用操作信息：menu点击后进入对应的首页activity时这个menu的操作信息（包括操作user，进入的activity的class和设置参数信息）
 */
public class ActivityMenuDto extends BaseMenuDto {
    private EtohUser user;
    /**
     * Typed as Class<?>, so any class is accepted here; nothing in this class checks that it is an
     * activity.
     */
    private Class<?> activityClass;
    /**
     * Extras for starting activityClass when this menu is opened.
     */
    private Bundle bundle;
    private String accountId;

    /**
     * Leaves every field null until the matching setter is called.
     */
    public ActivityMenuDto() {
        super();
    }

    /**
     * accountId is not set here and stays null until setAccountId is called.
     */
    public ActivityMenuDto(EtohUser user, Class<?> activityClass, Bundle bundle) {
        super();
        this.user = user;
        this.activityClass = activityClass;
        this.bundle = bundle;
    }

    public EtohUser getUser() {
        return user;
    }

    public void setUser(EtohUser user) {
        this.user = user;
    }

    public Class<?> getActivityClass() {
        return activityClass;
    }

    public void setActivityClass(Class<?> activityClass) {
        this.activityClass = activityClass;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }
}
