package com.fennotro.data;

// Callback interface with two pieces of data (status flag + response code)
public interface StatusCallback2 {
    /**
     * RequestCallbackHandler passes true only for SUCCESS, otherwise false with the code.
     */
    void onComplete(boolean status, String errorCode);
}
