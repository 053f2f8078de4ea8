/*
 * Callback that hands one String, named plan, to onValue.
 */
package com.fennotro.data;

public interface ValueCallback {
    void onValue(String plan);
}
