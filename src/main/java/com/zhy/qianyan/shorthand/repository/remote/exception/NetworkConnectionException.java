/*
 * Checked exception for a failed network connection; its constructors take nothing, a message or a
 * cause and hand it to Exception.
 */
package com.zhy.qianyan.shorthand.repository.remote.exception;

/**
 * 网络连接异常
 */
public class NetworkConnectionException extends Exception {

    public NetworkConnectionException() {
        super();
    }

    public NetworkConnectionException(String message) {
        super(message);
    }

    public NetworkConnectionException(Throwable cause) {
        super(cause);
    }
}
