package com.ixvalix.data.model;

/**
 * Every reply of the backend: code 0 for success, msg for the reason of any other code, data the
 * payload. E names the error type of the call.
 */
public class BaseResult<T, E> {
    public int code;
    public String msg;
    public T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
