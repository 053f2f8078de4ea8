/*
 * Stand-in for Firebase Performance Monitoring's URL wrapper (firebase-perf is served only at 22.x, which needs newer
 * AndroidX than this build links and reports to Google's servers, which this host cannot reach): opens the URL's
 * stream as the plain URL would, without timing it.
 */
package com.google.firebase.perf.network;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class FirebasePerfUrlConnection {
    private FirebasePerfUrlConnection() {
    }

    public static InputStream openStream(URL url) throws IOException {
        return url.openStream();
    }
}
