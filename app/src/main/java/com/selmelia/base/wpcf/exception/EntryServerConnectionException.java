/*
 * Checked exception adding no fields; both constructors hand the message, and optionally the
 * cause, unchanged to Exception.
 */
package com.selmelia.base.wpcf.exception;

/**
 * 连接入口服务器失败
 */
public class EntryServerConnectionException extends Exception {

    private static final long serialVersionUID = 1L;

    public EntryServerConnectionException(String message) {
        super(message);
    }

    public EntryServerConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
