package com.zhy.qianyan.shorthand.net;

/**
 * The callback for repository, When server response OK, server data was parsed to model data,
 * You can directly use the data in {@link #onSuccess}, When server response fail, returning to
 * UI thread
 *
 */

public interface OnRepositoryCallback<T> {

    /**
     * Called when the request succeeded with parsed data
     */
    void onSuccess(T data);

    /**
     * Called when the request failed
     */
    void onFailure(Throwable exception);
}
