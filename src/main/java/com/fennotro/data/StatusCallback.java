package com.fennotro.data;

// Callback receiving a status string and a Boolean flag
public interface StatusCallback  {
    /**
     * success is a boxed Boolean, so implementations must accept null.
     */
    void onStatus(String status, Boolean success);
}
