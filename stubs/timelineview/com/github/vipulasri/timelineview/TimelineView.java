/*
 * Replacement for TimelineView (com.github.vipulasri:timelineview; not served here): one node of a vertical timeline,
 * a marker (a drawable, or a filled circle) with a line above it and a line below it; initLine says which of the two
 * lines show (the first node has none above, the last none below).
 */
package com.github.vipulasri.timelineview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class TimelineView extends View {
    public static final class LineType {
        public static final int NORMAL = 0;
        public static final int START = 1;
        public static final int END = 2;
        public static final int ONLYONE = 3;

        private LineType() {
        }
    }

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable marker;
    private boolean startLine = true;
    private boolean endLine = true;

    public TimelineView(Context context) {
        this(context, null);
    }

    public TimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        linePaint.setColor(0xFF9E9E9E);
        linePaint.setStrokeWidth(2 * density);
        markerPaint.setColor(0xFF9E9E9E);
    }

    public void setMarker(Drawable marker) {
        this.marker = marker;
        invalidate();
    }

    /** viewType: one of LineType; START hides the line above the marker, END the one below, ONLYONE both. */
    public void initLine(int viewType) {
        startLine = viewType != LineType.START && viewType != LineType.ONLYONE;
        endLine = viewType != LineType.END && viewType != LineType.ONLYONE;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        int size = (int) Math.min(Math.min(getWidth(), getHeight()), 24 * density);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        if (startLine) {
            canvas.drawLine(cx, 0, cx, cy - size / 2f, linePaint);
        }
        if (endLine) {
            canvas.drawLine(cx, cy + size / 2f, cx, getHeight(), linePaint);
        }
        if (marker != null) {
            marker.setBounds((int) (cx - size / 2f), (int) (cy - size / 2f), (int) (cx + size / 2f), (int) (cy + size / 2f));
            marker.draw(canvas);
        } else {
            canvas.drawCircle(cx, cy, size / 2f, markerPaint);
        }
    }
}
