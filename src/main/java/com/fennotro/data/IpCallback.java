/*
 * Receives the public IP address text once a lookup succeeds.
 */
package com.fennotro.data;

public interface IpCallback {
    void onIpReceived(String ipAddress);
}
