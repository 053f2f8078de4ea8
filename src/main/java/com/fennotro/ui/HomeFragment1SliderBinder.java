/*
 * Binds each carousel slide of a HomeFragment1 by running the fragment's ImageLoadTask on
 * slider_image with the full URL, AppConstants.imageBaseUrl plus the image path at that position,
 * passed as a one-element array.
 */
package com.fennotro.ui;

import android.view.View;

import com.fennotro.AppConstants;
import com.fennotro.bvmpe.R;

import java.util.ArrayList;

import com.jama.carouselview.CarouselViewListener;

public final class HomeFragment1SliderBinder implements CarouselViewListener  {
    public final HomeFragment1 fragment;
    public final ArrayList<String> images;

    public HomeFragment1SliderBinder(HomeFragment1 fragment, ArrayList<String> images) {
        this.fragment = fragment;
        this.images = images;
    }

    @Override
    public final void onBindView(View rootView, int position) {
        fragment.new ImageLoadTask(rootView.findViewById(R.id.slider_image)).execute(new String[]{AppConstants.imageBaseUrl + images.get(position)});
    }
}
