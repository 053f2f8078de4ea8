/*
 * Forwards each transition call straight to the View on API 29 and later; ViewProperties picks
 * this class at class load in place of ViewImpl, and every caller reaches it through that shared
 * static instance.
 */
package app.core;

import android.graphics.Matrix;
import android.view.View;

import androidx.appcompat.widget.j0_2;

/**
 * API 29 provides all of these methods, so each call is direct, with no probing flag or fallback.
 */
public final class Api29ViewImpl extends ViewImpl {
    @Override
    public final void setTransitionVisibility(View view, int visibility) {
        view.setTransitionVisibility(visibility);
    }

    @Override
    public final float getTransitionAlpha(View view) {
        return view.getTransitionAlpha();
    }

    /**
     * Alpha comes before the view here, unlike the other methods, which take the view first.
     */
    @Override
    public final void setTransitionAlpha(float alpha, View view) {
        j0_2.f(alpha, view);
    }

    /**
     * The caller's matrix is changed in place; nothing is returned.
     */
    @Override
    public final void transformMatrixToGlobal(View view, Matrix matrix) {
        view.transformMatrixToGlobal(matrix);
    }

    @Override
    public final void transformMatrixToLocal(View view, Matrix matrix) {
        view.transformMatrixToLocal(matrix);
    }

    @Override
    public final void setLeftTopRightBottom(View view, int left, int top, int right, int bottom) {
        view.setLeftTopRightBottom(left, top, right, bottom);
    }
}
