/*
 * Immutable task outcome: a success flag, a message used by AbstractTask's fallback toasts, and an
 * optional value that the two-argument constructor leaves null.
 */
package com.selmelia.andframe.bigapple.asynctask.helper;

/**
 * 异步任务结果：是否成功、提示信息和返回值
 */
public class Result<T> {

    private final boolean success;
    private final String message;
    private final T value;

    public Result(boolean success, String message) {
        this(success, message, null);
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
}
