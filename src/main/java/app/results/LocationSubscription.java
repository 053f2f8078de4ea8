/*
 * Ties a location registration to its task source and to a handle whose fields f, d and e hold the
 * FusedLocationClient, the ListenerBase and the listener holder. d0 passes the reply's field c and
 * the task source to Z. g first clears the ListenerBase's active flag, so a LocationRemoveCallback
 * built on it returns early. Then, if the holder has a key c, g passes that key and 0 to the
 * client's b.
 */
package app.results;

import com.google.android.gms.internal.firebase_auth_api.ma_2;

import k5.i_2;

public final class LocationSubscription extends com.google.android.gms.internal.location.e {
    public final ma_2 listenerHandle;
    public final m6.h_2 taskSource;

    public LocationSubscription(m6.h_2 taskSource, ma_2 listenerHandle) {
        this.taskSource = taskSource;
        this.listenerHandle = listenerHandle;
    }

    @Override
    public final void d0(com.google.android.gms.internal.location.b_2 result) {
        a0.b_2.Z(result.c, null, this.taskSource);
    }

    @Override
    public final void g() {
        ma_2 request = this.listenerHandle;
        com.google.android.gms.common.api.c_2 locationClient = (FusedLocationClient) request.f;
        ListenerBase listenerBase = (ListenerBase) request.d;
        i_2 listenerHolder = (i_2) request.e;
        listenerBase.active = false;
        i_2.a_2 listenerKey = listenerHolder.c;
        if (listenerKey != null) {
            locationClient.b(listenerKey, 0);
        }
    }
}
