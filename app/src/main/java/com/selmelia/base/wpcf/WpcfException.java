/*
 * Checked exception with no fields of its own; both constructors pass the message, and optionally
 * a cause, straight to Exception.
 */
package com.selmelia.base.wpcf;

/**
 * 连接或登录业务服务器失败
 */
public class WpcfException extends Exception {

    private static final long serialVersionUID = 1L;

    public WpcfException(String message) {
        super(message);
    }

    public WpcfException(String message, Throwable cause) {
        super(message, cause);
    }
}
