/*
 * Holds the outcome of one request: a success flag, a message and an optional typed value. There
 * are no setters, so all three keep their constructor values.
 */
package net.quatenex.szxy.android.entity;

/**
 * 请求结果
 */
public class Result<T> {

    private boolean success;

    private String  message;

    private T       value;

    /**
     * Leaves value null, so getValue, getObject and getData all return null.
     */
    public Result(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public Result(boolean success, String message, T value) {
        this.success = success;
        this.message = message;
        this.value = value;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public T getValue() {
        return value;
    }

    /**
     * getObject and getData return the same field as getValue, typed as Object for callers that
     * don't know T.
     */
    public Object getObject() {
        return value;
    }

    public Object getData() {
        return value;
    }

}
