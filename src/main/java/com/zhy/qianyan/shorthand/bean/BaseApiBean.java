/*
 * Common response fields for API beans. isSuccess is true only when return_code is exactly 1, so 0
 * and every other code count as failure.
 */
package com.zhy.qianyan.shorthand.bean;

import java.io.Serializable;

/**
 * 接口返回的公共字段
 */
public class BaseApiBean implements Serializable {
    public int return_code;
    public String return_msg;

    public int getReturn_code() {
        return return_code;
    }

    public String getReturn_msg() {
        return return_msg;
    }

    public boolean isSuccess() {
        return return_code == 1;
    }
}
