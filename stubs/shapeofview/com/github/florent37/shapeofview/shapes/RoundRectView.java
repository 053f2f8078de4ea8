/*
 * Replacement for shapeofview's RoundRectView (library not served here): clips its children to a rectangle with
 * rounded corners (8dp unless set).
 */
package com.github.florent37.shapeofview.shapes;

import android.content.Context;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.florent37.shapeofview.ShapeOfView;

public class RoundRectView extends ShapeOfView {
    private float radius;

    public RoundRectView(Context context) {
        this(context, null);
    }

    public RoundRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 8 * getResources().getDisplayMetrics().density;
    }


    @Override
    protected void createPath(Path path, int width, int height) {
        path.addRoundRect(new RectF(0, 0, width, height), radius, radius, Path.Direction.CW);
    }
}
