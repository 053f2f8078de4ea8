/*
 * Adds to the alpha helpers transforms of a matrix into a view's global or local coordinates, each
 * guarded by its own static flag. Once a transform throws NoSuchMethodError its flag stays false
 * and later calls leave the matrix unchanged.
 */
package app.core;

import android.graphics.Matrix;
import android.view.View;

public class MatrixCompat extends AlphaCompat {
    public static boolean globalMatrixSupported = true;
    public static boolean localMatrixSupported = true;

    public void transformMatrixToGlobal(View view, Matrix matrix) {
        if (globalMatrixSupported) {
            try {
                view.transformMatrixToGlobal(matrix);
            } catch (NoSuchMethodError e) {
                // Not supported - transformMatrixToGlobal is not available; stop trying.
                globalMatrixSupported = false;
            }
        }
    }

    public void transformMatrixToLocal(View view, Matrix matrix) {
        if (localMatrixSupported) {
            try {
                view.transformMatrixToLocal(matrix);
            } catch (NoSuchMethodError e) {
                // Not supported - transformMatrixToLocal is not available; stop trying.
                localMatrixSupported = false;
            }
        }
    }
}
