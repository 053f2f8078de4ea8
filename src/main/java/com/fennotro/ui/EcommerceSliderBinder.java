/*
 * Binds each carousel slide of an EcommerceFragmentNew by starting the fragment's ImageLoadTask on
 * the slide's sliderImage view, with AppConstants.imageBaseUrl prepended to the stored image path
 * for that position.
 */
package com.fennotro.ui;

import android.view.View;

import com.fennotro.AppConstants;
import com.fennotro.bvmpe.R;

import java.util.ArrayList;

import com.jama.carouselview.CarouselViewListener;

public final class EcommerceSliderBinder implements CarouselViewListener {
    public final ArrayList<String> images;
    public final EcommerceFragmentNew fragment;

    public EcommerceSliderBinder(EcommerceFragmentNew fragment,ArrayList<String> images) {
        this.fragment = fragment;
        this.images = images;
    }

    @Override
    public final void onBindView(View view, int position) {
        fragment.new ImageLoadTask(view.findViewById(R.id.sliderImage)).execute(AppConstants.imageBaseUrl+images.get(position));
    }

}
