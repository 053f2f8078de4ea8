package com.fennotro.data;

// Callback receiving five string values
public interface FiveFieldCallback {
    /**
     * Coordinates arrive as strings and need parsing before numeric use.
     */
    void onDetails(String latitude, String longitude,
                   String address, String state, String city);
}
