/*
 * Marker interface for location listener binders; it adds nothing to IInterface, and both the
 * proxy and the stub implement it.
 */
package app.results;

import android.os.IInterface;

public interface LocationListenerBinder extends IInterface {
}
