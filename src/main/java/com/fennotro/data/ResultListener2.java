/*
 * Declares a single-method callback that receives one String result.
 */
package com.fennotro.data;

public interface ResultListener2 {

    void onResult(String data);

}
