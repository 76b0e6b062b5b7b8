/*
 * Checked exception that only carries a message and, optionally, a cause, both passed to
 * Exception.
 */
package com.selmelia.base.wpcf.exception;

/**
 * 入口服务器没有给出可用的业务服务器
 */
public class EntryServerException extends Exception {

    private static final long serialVersionUID = 1L;

    public EntryServerException(String message) {
        super(message);
    }

    public EntryServerException(String message, Throwable cause) {
        super(message, cause);
    }
}
