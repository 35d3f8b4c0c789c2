package com.baidu.speech;

/** Stands in for the Baidu speech SDK's event manager (not served). */
public interface EventManager {
    void registerListener(EventListener listener);

    void unregisterListener(EventListener listener);

    void send(String name, String params, byte[] data, int offset, int length);
}
