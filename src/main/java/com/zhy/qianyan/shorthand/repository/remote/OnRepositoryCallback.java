package com.zhy.qianyan.shorthand.repository.remote;

/**
 * 通用回调
 *
 * @param <T> 返回的内容数据类型
 */
public interface OnRepositoryCallback<T> {
    /**
     * In RepositoryUtils, each request ends in exactly one call to onSuccess or onFailure.
     */
    void onSuccess(T data);

    void onFailure(Throwable error);
}
