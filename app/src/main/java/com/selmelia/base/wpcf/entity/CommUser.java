/*
 * Plain holder for a single name string, settable through the constructor or the setter.
 */
package com.selmelia.base.wpcf.entity;

/**
 * 通讯用户
 */
public class CommUser {

    /**
     * 用户名称（登录id）
     */
    private String name;

    public CommUser() {
    }

    public CommUser(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
