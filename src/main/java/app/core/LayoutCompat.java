/*
 * Adds to the matrix helpers one call that sets a view's four edges at once; after the first
 * NoSuchMethodError a static flag makes every later call do nothing.
 */
package app.core;

import android.view.View;

public class LayoutCompat extends MatrixCompat {
    public static boolean setLeftTopRightBottomSupported = true;

    public void setLeftTopRightBottom(View view, int left, int top, int right, int bottom) {
        if (setLeftTopRightBottomSupported) {
            try {
                view.setLeftTopRightBottom(left, top, right, bottom);
            } catch (NoSuchMethodError e) {
                // Not supported - setLeftTopRightBottom is not available; stop trying.
                setLeftTopRightBottomSupported = false;
            }
        }
    }
}
