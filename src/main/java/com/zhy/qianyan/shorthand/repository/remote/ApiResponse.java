/*
 * Holds a reply's status code and its data of type T; neither field has a setter.
 */
package com.zhy.qianyan.shorthand.repository.remote;

/**
 * 带数据的接口响应
 */
public class ApiResponse<T> {
    private int statusCode;
    private T data;

    public int getStatusCode() {
        return statusCode;
    }

    public T getData() {
        return data;
    }
}
