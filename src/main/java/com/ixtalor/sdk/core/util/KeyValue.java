/*
 * Immutable pairing of a string key with a value of any type. Both fields are set once in the
 * constructor and are only read afterwards.
 */
package com.ixtalor.sdk.core.util;

/**
 * 键值对（AccountManager.modifyAccount 的参数），值为 String 或 int 等。
 */
public class KeyValue {
    private final String key;
    private final Object value;

    public KeyValue(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }
}
