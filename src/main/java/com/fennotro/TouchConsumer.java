/*
 * Touch listener that returns true for every event, consuming it so the view's own touch handling
 * never runs.
 */
package com.fennotro;

import android.view.MotionEvent;
import android.view.View;

public final class TouchConsumer implements View.OnTouchListener {
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return true;
    }
}
