/*
 * Process-wide event bus built on one shared PublishSubject: post pushes any object into it, and
 * toObservable filters that stream by class, so a subscriber sees only matching events posted
 * after it subscribed.
 */
package com.zhy.qianyan.shorthand.utils.rxbus;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * rxbus
 */
public class RxBus {
    private final Subject<Object> mBus = PublishSubject.create();

    private RxBus() {
    }

    /**
     * 单例模式
     */
    public static RxBus getDefault() {
        return RxBusHolder.sInstance;
    }

    private static class RxBusHolder {
        /**
         * Created when getDefault first reads the holder, and the JVM initializes the holder class
         * only once.
         */
        private static final RxBus sInstance = new RxBus();
    }

    // 提供了一个新的事件
    public void post(Object o) {
        mBus.onNext(o);
    }

    // 根据传递的 eventType 类型返回特定类型(eventType)的 被观察者
    public <T> Observable<T> toObservable(Class<T> eventType) {
        return mBus.ofType(eventType);
    }
}
