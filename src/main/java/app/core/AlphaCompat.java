/*
 * Reads and writes a view's transition alpha, falling back to plain alpha once the platform call
 * throws NoSuchMethodError. The support flag is static, so one failure switches every instance to
 * getAlpha/setAlpha for the rest of the process.
 */
package app.core;

import android.view.View;

import androidx.appcompat.widget.j0_2;

import com.google.android.gms.measurement.internal.a0_2;

public class AlphaCompat extends a0_2 {
    /**
     * Starts true and is only ever set to false.
     */
    public static boolean transitionAlphaSupported = true;

    public float getTransitionAlpha(View view) {
        if (transitionAlphaSupported) {
            try {
                return view.getTransitionAlpha();
            } catch (NoSuchMethodError e) {
                // Not supported - the method is not available; stop trying.
                transitionAlphaSupported = false;
            }
        }
        return view.getAlpha();
    }

    public void setTransitionAlpha(float alpha, View view) {
        if (transitionAlphaSupported) {
            try {
                j0_2.f(alpha, view);
                return;
            } catch (NoSuchMethodError e) {
                // Not supported - the method is not available; stop trying.
                transitionAlphaSupported = false;
            }
        }
        view.setAlpha(alpha);
    }
}
