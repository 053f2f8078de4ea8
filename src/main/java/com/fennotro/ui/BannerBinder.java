/*
 * Feeds a carousel: for each position it loads the image named by the pair's key into the slide's
 * slider_image view through the fragment's ImageLoadTask, and makes a tap on the slide open the
 * pair's value as a URI with ACTION_VIEW. The key is passed as given, with no base URL added.
 */
package com.fennotro.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.fennotro.bvmpe.R;
import com.fennotro.data.NameValuePair;

import java.util.ArrayList;

import com.jama.carouselview.CarouselViewListener;

public final class BannerBinder implements CarouselViewListener {
    public final ArrayList<NameValuePair> banners;
    public final HomeFragment2 fragment;

    public BannerBinder(HomeFragment2 fragment, ArrayList<NameValuePair> banners) {
        this.fragment = fragment;
        this.banners = banners;
    }

    @Override
    public final void onBindView(View view, int position) {
        fragment.new ImageLoadTask(view.findViewById(R.id.slider_image)).execute(banners.get(position).key);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any failure, such as no app able to handle the URI, is printed and the tap does
                // nothing.
                try {
                    // Using the URI scheme for Accessing it
                    Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(banners.get(position).value));
                    fragment.startActivity(webIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
