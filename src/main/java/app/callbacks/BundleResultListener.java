package app.callbacks;

import android.os.Bundle;

/**
 * Callback that receives a String key together with a Bundle.
 */
public interface BundleResultListener {

    /**
     * Both arguments are passed straight from the caller; this interface sets no rule for null
     * values.
     */
    void onResult(String requestKey, Bundle result);
}
