/*
 * Event payload for the bus, carrying an integer code in what plus either one object or an object
 * array, depending on which constructor or setter filled it.
 */
package com.zhy.qianyan.shorthand.utils.rxbus;

public class RxBusEvent {

    private int what;
    private Object object;
    private Object[] objects;

    public RxBusEvent(int what) {
        this.what = what;
    }

    public RxBusEvent(int what, Object object) {
        this.what = what;
        this.object = object;
    }

    public RxBusEvent(int what, Object... objects) {
        this.what = what;
        this.objects = objects;
    }

    public int getWhat() {
        return what;
    }

    public void setWhat(int what) {
        this.what = what;
    }

    public Object getObject() {
        return object;
    }

    /**
     * Stores into objects, not object; a call with one non-array argument goes to the
     * single-object overload below instead.
     */
    public void setObject(Object... objects) {
        this.objects = objects;
    }

    public Object[] getObjects() {
        return objects;
    }

    public void setObject(Object object) {
        this.object = object;
    }
}
