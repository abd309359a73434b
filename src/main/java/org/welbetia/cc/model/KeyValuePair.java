/*
 * An immutable pair of strings: a key and its value.
 */
package org.welbetia.cc.model;

public class KeyValuePair {
    private String value;
    private String key;

    public KeyValuePair(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public String getKey() {
        return key;
    }
}
