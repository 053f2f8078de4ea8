/*
 * Binds each carousel slide of a HomeFragmentNew: the fragment's ImageLoadTask is started on the
 * slide's slider_image view with AppConstants.imageBaseUrl joined to the image path stored at that
 * position.
 */
package com.fennotro.ui;

import android.view.View;

import com.fennotro.AppConstants;
import com.fennotro.bvmpe.R;

import java.util.ArrayList;

import com.jama.carouselview.CarouselViewListener;

public final class HomeFragmentNewSliderBinder implements CarouselViewListener {
    public final ArrayList<String> images;
    public final HomeFragmentNew fragment;

    public HomeFragmentNewSliderBinder(HomeFragmentNew fragment, ArrayList<String> images) {
        this.fragment = fragment;
        this.images = images;
    }

    @Override
    public final void onBindView(View rootView, int position) {
        fragment.new ImageLoadTask(rootView.findViewById(R.id.slider_image)).execute(AppConstants.imageBaseUrl + this.images.get(position));
    }
}
