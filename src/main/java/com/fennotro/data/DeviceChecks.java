package com.fennotro.data;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks of the device's state: the network connection and the location settings, with the
 * location requests that the settings check takes.
 */
public final class DeviceChecks {
    private DeviceChecks() {
    }

    /** Whether the device has a working network connection. */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** A new location request. */
    public static LocationRequest newLocationRequest() {
        return LocationRequest.create();
    }

    /** A list holding the one request. */
    public static List<LocationRequest> singleRequestList(LocationRequest request) {
        ArrayList<LocationRequest> requests = new ArrayList<>();
        requests.add(request);
        return requests;
    }

    /** Asks the settings client whether the device settings allow these location requests. */
    public static Task<LocationSettingsResponse> checkLocationSettings(List<LocationRequest> requests, boolean alwaysShow,
                                                                       boolean needBle, SettingsClient client) {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addAllLocationRequests(requests);
        builder.setAlwaysShow(alwaysShow);
        builder.setNeedBle(needBle);
        return client.checkLocationSettings(builder.build());
    }
}
