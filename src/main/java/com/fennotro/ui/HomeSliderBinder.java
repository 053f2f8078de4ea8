/*
 * Binds each carousel slide of a HomeFragment, starting that fragment's ImageViewLoadTask, not an
 * ImageLoadTask, on slider_image with AppConstants.imageBaseUrl prepended to the position's image
 * path.
 */
package com.fennotro.ui;

import android.view.View;

import com.fennotro.AppConstants;
import com.fennotro.bvmpe.R;

import java.util.ArrayList;

import com.jama.carouselview.CarouselViewListener;

public final class HomeSliderBinder implements CarouselViewListener  {
    public final HomeFragment fragment;
    public final ArrayList<String> images;

    public HomeSliderBinder(HomeFragment fragment, ArrayList<String> images) {
        this.fragment = fragment;
        this.images = images;
    }

    @Override
    public final void onBindView(View rootView, int position) {
        fragment.new ImageViewLoadTask(rootView.findViewById(R.id.slider_image)).execute(AppConstants.imageBaseUrl+images.get(position));
    }
}
