/*
 * Replacement for Android Image Cropper's CropOverlayView (library not served here): the crop window drawn over the
 * picture, with the outside dimmed and a 3x3 grid inside. A finger inside the window moves it, one near a corner
 * resizes it; it always stays inside the picture's bounds.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CropOverlayView extends View {
    private final RectF cropWindow = new RectF();
    private final RectF bounds = new RectF();
    private final Paint dimPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint();
    private final float touchRadius;
    private final float minSize;
    private int corner = -1;
    private boolean moving;
    private float lastX;
    private float lastY;

    public CropOverlayView(Context context) {
        this(context, null);
    }

    public CropOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        touchRadius = 24 * density;
        minSize = 32 * density;
        dimPaint.setColor(0xAA000000);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(0xFFFFFFFF);
        borderPaint.setStrokeWidth(2 * density);
        gridPaint.setColor(0x88FFFFFF);
    }

    /** The picture's four corners (x, y pairs) in this view, and the view's size: the window stays inside them. */
    public void setBounds(float[] boundsPoints, int viewWidth, int viewHeight) {
        float left = Math.min(Math.min(boundsPoints[0], boundsPoints[2]), Math.min(boundsPoints[4], boundsPoints[6]));
        float top = Math.min(Math.min(boundsPoints[1], boundsPoints[3]), Math.min(boundsPoints[5], boundsPoints[7]));
        float right = Math.max(Math.max(boundsPoints[0], boundsPoints[2]), Math.max(boundsPoints[4], boundsPoints[6]));
        float bottom = Math.max(Math.max(boundsPoints[1], boundsPoints[3]), Math.max(boundsPoints[5], boundsPoints[7]));
        bounds.set(Math.max(0, left), Math.max(0, top), Math.min(viewWidth, right), Math.min(viewHeight, bottom));
        invalidate();
    }

    public void setCropWindowRect(RectF rect) {
        cropWindow.set(rect);
        if (!bounds.isEmpty()) {
            cropWindow.intersect(bounds);
        }
        invalidate();
    }

    public RectF getCropWindowRect() {
        return cropWindow;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), cropWindow.top, dimPaint);
        canvas.drawRect(0, cropWindow.bottom, getWidth(), getHeight(), dimPaint);
        canvas.drawRect(0, cropWindow.top, cropWindow.left, cropWindow.bottom, dimPaint);
        canvas.drawRect(cropWindow.right, cropWindow.top, getWidth(), cropWindow.bottom, dimPaint);
        for (int i = 1; i < 3; i++) {
            float x = cropWindow.left + cropWindow.width() * i / 3;
            float y = cropWindow.top + cropWindow.height() * i / 3;
            canvas.drawLine(x, cropWindow.top, x, cropWindow.bottom, gridPaint);
            canvas.drawLine(cropWindow.left, y, cropWindow.right, y, gridPaint);
        }
        canvas.drawRect(cropWindow, borderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                corner = cornerAt(x, y);
                moving = corner < 0 && cropWindow.contains(x, y);
                lastX = x;
                lastY = y;
                return corner >= 0 || moving;
            case MotionEvent.ACTION_MOVE:
                if (corner >= 0) {
                    resize(x, y);
                } else if (moving) {
                    float dx = Math.max(bounds.left - cropWindow.left, Math.min(x - lastX, bounds.right - cropWindow.right));
                    float dy = Math.max(bounds.top - cropWindow.top, Math.min(y - lastY, bounds.bottom - cropWindow.bottom));
                    cropWindow.offset(dx, dy);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            default:
                corner = -1;
                moving = false;
                return true;
        }
    }

    /** 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left, -1 none. */
    private int cornerAt(float x, float y) {
        float[][] corners = {{cropWindow.left, cropWindow.top}, {cropWindow.right, cropWindow.top},
                {cropWindow.right, cropWindow.bottom}, {cropWindow.left, cropWindow.bottom}};
        for (int i = 0; i < corners.length; i++) {
            if (Math.hypot(x - corners[i][0], y - corners[i][1]) <= touchRadius) {
                return i;
            }
        }
        return -1;
    }

    private void resize(float x, float y) {
        x = Math.max(bounds.left, Math.min(x, bounds.right));
        y = Math.max(bounds.top, Math.min(y, bounds.bottom));
        if (corner == 0 || corner == 3) {
            cropWindow.left = Math.min(x, cropWindow.right - minSize);
        } else {
            cropWindow.right = Math.max(x, cropWindow.left + minSize);
        }
        if (corner == 0 || corner == 1) {
            cropWindow.top = Math.min(y, cropWindow.bottom - minSize);
        } else {
            cropWindow.bottom = Math.max(y, cropWindow.top + minSize);
        }
    }
}
