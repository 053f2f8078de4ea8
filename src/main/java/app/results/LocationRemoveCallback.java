/*
 * Removes a registered location listener. When e runs with a client and a task source, it wraps
 * the source in a LocationStatusCallback and reads the holder's key c. Holding the lock on the
 * client's map C, it removes the transport stored under that key. If one was found, it calls g on
 * it and sends a u request carrying the transport and the callback through x().y.
 */
package app.results;

import k5.i_2;

public final class LocationRemoveCallback extends ListenerBase {
    public final i_2 client;

    public LocationRemoveCallback(FusedLocationClient fusedLocationClient, i_2 listenerHolder) {
        super();
        this.client = listenerHolder;
    }

    @Override
    public final void e(com.google.android.gms.common.api.a_2.e clientApi, Object source) {
        com.google.android.gms.internal.location.r_2 locationClient = (com.google.android.gms.internal.location.r_2) clientApi;
        m6.h_2 taskSource = (m6.h_2) source;
        // Returns at once when the active flag has been cleared, for example by
        // LocationSubscription.g, so nothing is removed or sent.
        if (!this.active) {
            return;
        }
        LocationStatusCallback locationStatusCallback = new LocationStatusCallback(taskSource);
        i_2 listenerHolder = this.client;
        i_2.a_2 listenerKey = listenerHolder.c;
        // Without a key there is nothing to look up, so the method returns without sending any
        // request.
        if (listenerKey == null) {
            return;
        }
        // Taking the lock on C makes the removal and the follow-up request a single step for other
        // code that locks the same map.
        synchronized (locationClient.C) {
            com.google.android.gms.internal.location.m_2 transport = (com.google.android.gms.internal.location.m_2) locationClient.C.remove(listenerKey);
            // A null result means no transport was stored under this key, so no request is sent.
            if (transport != null) {
                transport.g();
                ((com.google.android.gms.internal.location.h_2) locationClient.x()).y(new com.google.android.gms.internal.location.u(2, null, null, transport, null, locationStatusCallback, null));
            }
        }
    }
}
