/*
 * Holds view helpers backed by one implementation picked at class load: Api29ViewImpl on Android Q
 * (API 29) and later, ViewImpl before that. translationAlphaProperty lets animators drive a view's
 * transition alpha as a Float, and setLeftTopRightBottom forwards to the same implementation.
 */
package app.core;

import android.graphics.Rect;
import android.os.Build;
import android.util.Property;
import android.view.View;

public final class ViewProperties {
    public static final ViewImpl viewImpl = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
        ? new Api29ViewImpl()
        : new ViewImpl();
    /**
     * get returns the float boxed as a Float, the type the property is declared with.
     */
    public static final Property translationAlphaProperty = new Property(Float.class, "translationAlpha") {
        @Override
        public final Object get(Object object) {
            View view = (View) object;
            return viewImpl.getTransitionAlpha(view);
        }

        @Override
        public final void set(Object object, Object value) {
            View view = (View) object;
            // The value must be a non-null Float; null throws NullPointerException on unboxing.
            float alpha = (Float) value;
            viewImpl.setTransitionAlpha(alpha, view);
        }
    };

    static {
        // The clip bounds property is built but not kept.
        new Property(Rect.class, "clipBounds") {
            @Override
            public final Object get(Object object) {
                View view = (View) object;
                return j0.y_2.f_2.a(view);
            }

            @Override
            public final void set(Object object, Object value) {
                View view = (View) object;
                Rect bounds = (Rect) value;
                j0.y_2.f_2.c(view, bounds);
            }
        };
    }

    public static void setLeftTopRightBottom(View view, int left, int top, int right, int bottom) {
        viewImpl.setLeftTopRightBottom(view, left, top, right, bottom);
    }
}
