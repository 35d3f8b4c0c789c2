package com.baidu.speech;

/** Stands in for the Baidu speech SDK's event callback (not served). */
public interface EventListener {
    void onEvent(String name, String params, byte[] data, int offset, int length);
}
