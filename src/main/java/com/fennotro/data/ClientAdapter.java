package com.fennotro.data;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The process-wide Volley request queue. (The library code that was merged into this class is
 * left to the libraries themselves; README.md names it.)
 */
public final class ClientAdapter {
    public static ClientAdapter instance;
    public static Context appContext;
    public Object delegate;

    /**
     * appContext must already be set, which only the Context constructor does. delegate is created
     * once and reused afterwards.
     */
    public final RequestQueue initClient() {
        if (this.delegate == null) {
            delegate = Volley.newRequestQueue(appContext.getApplicationContext());
        }
        return (RequestQueue) delegate;
    }

    /**
     * The instance is created once. A context passed on any later call is ignored.
     */
    public static synchronized ClientAdapter getInstance(Context context) {
        if (instance == null) instance = new ClientAdapter(context);
        return instance;
    }

    public ClientAdapter(Context context) {
        // This assignment must come before initClient, which reads appContext.
        appContext = context;
        delegate = initClient();
    }
}
