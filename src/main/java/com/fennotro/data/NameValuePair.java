/*
 * Immutable holder for one string key and its string value.
 */
package com.fennotro.data;

public final class NameValuePair {
    public final String key;
    public final String value;

    public NameValuePair(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
