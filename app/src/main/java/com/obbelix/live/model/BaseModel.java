/*
 * Holds the code and message fields that the other models here extend; being Serializable lets
 * subclasses be put into intents or bundles.
 */
package com.obbelix.live.model;

import java.io.Serializable;

/**
 * 控制服务器应答/通知的公共字段，code 为 0 表示成功
 */
public class BaseModel implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Starts at -1, so an instance whose code is never set reports isSuccess as false.
     */
    int code = -1;

    String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return code == 0;
    }
}
