package com.fennotro.data;

import com.android.volley.Response;
import com.android.volley.VolleyError;

// No-op error listener; request errors are silently ignored
public final class IgnoreErrorListener implements Response.ErrorListener {
    /**
     * Network and server errors reach no caller, with no retry and no message.
     */
    @Override
    public final void onErrorResponse(VolleyError error) {
    }
}
