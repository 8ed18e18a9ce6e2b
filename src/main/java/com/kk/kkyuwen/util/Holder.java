/*
 * Mutable box used as an out parameter; for example, HttpUtil.getText fills value.
 */
package com.kk.kkyuwen.util;

public class Holder<T> {
    public Holder(T value) {
        this.value = value;
    }

    public T value;
}
