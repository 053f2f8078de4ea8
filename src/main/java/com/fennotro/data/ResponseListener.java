/*
 * ApiRequestTask calls it with a decrypted reply and failed false, or with an empty string and
 * failed true.
 */
package com.fennotro.data;

public interface ResponseListener {
    void onResult(String response, boolean failed);
}
