/*
 * Replacement for CarouselView's page binder (com.jama.carouselview; not served here): fills the page view at a
 * position.
 */
package com.jama.carouselview;

import android.view.View;

public interface CarouselViewListener {
    void onBindView(View view, int position);
}
