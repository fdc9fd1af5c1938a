/*
 * Common response envelope; subclasses only fix the type of data. The fields have no setters, so
 * only code that sets fields reflectively can fill them.
 */
package com.tellerel.sdk2.beans;

/**
 * 服务器返回: code 1 成功, 100 登录失效, 其他为错误
 */
public abstract class BaseBean<T> {
    private int code;
    private String message;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
