/*
 * Runs the first-launch walkthrough: three slides built from string and drawable resources are
 * shown in a ViewPager. Skip, or the final Done button, opens LoginActivity and closes this
 * screen. The page listener and the Next button share state through the button label. The listener
 * hides Skip and sets the label to Done on the last page, and the click handler compares the label
 * to decide whether to advance or leave. onCreate also records in preferences that the app has
 * been opened.
 */
package com.fennotro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.fennotro.bvmpe.R;

import java.util.ArrayList;

public class StartActivity extends AppCompatActivity {

    public ViewPager viewPager;
    public AppCompatButton skipButton, nextButton;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        viewPager = findViewById(R.id.viewPager);
        skipButton = findViewById(R.id.btnSkip);
        nextButton = findViewById(R.id.btnNext);

        final ArrayList<SlideItem> slides = new ArrayList<>();
        slides.add(new SlideItem(getResources().getString(R.string.mobile_title), getResources().getString(R.string.mobile_description), R.drawable.image_1));
        slides.add(new SlideItem(getResources().getString(R.string.dth_title), getResources().getString(R.string.dth_description), R.drawable.image_2));
        slides.add(new SlideItem(getResources().getString(R.string.electricity_title), getResources().getString(R.string.electricity_description), R.drawable.image_3));

        SlidePagerAdapter adapter = new SlidePagerAdapter(StartActivity.this, slides);
        viewPager.setAdapter(adapter);
        // onPageSelected does not fire for the initial page, so on page 0 the buttons keep their
        // layout state until the first page change.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int position) {
               // With three slides only index 2 is last; swiping back from it restores Skip and
               // the Next label.
               if(position == slides.size() - 1) {
                   skipButton.setVisibility(View.GONE);
                   nextButton.setText(R.string.done);
               } else {
                   skipButton.setVisibility(View.VISIBLE);
                   nextButton.setText(R.string.next);
               }
            }

            @Override
            public void onPageScrollStateChanged(int state) { }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(StartActivity.this, LoginActivity.class);
                startActivity(intent);
                // finish drops this screen from the back stack, so back from login does not return
                // here.
                finish();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // The label must equal the Next string exactly: from page 0, taps move to page 1,
               // then to page 2, where the label becomes Done; the next tap opens login.
               if(nextButton.getText().toString().equals(getResources().getString(R.string.next))) {
                   int currentPage = viewPager.getCurrentItem();
                   viewPager.setCurrentItem(currentPage + 1);
               } else {
                   Intent intent = new Intent(StartActivity.this, LoginActivity.class);
                   startActivity(intent);
                   finish();
               }
            }
        });

        // The flag is cleared as soon as the screen is created, so leaving the walkthrough early
        // still counts as the first open; commit writes synchronously.
        final String pref_name = "app_open_pref";
        SharedPreferences.Editor editor = getSharedPreferences(pref_name, MODE_PRIVATE).edit();
        editor.putBoolean("is_first_app_open", false);
        editor.commit();
    }

    public final class SlideItem {

        public final String title;
        public final String description;
        public final int backgroundColor;
        public final int imageRes;

        public SlideItem(String title, String description, int image) {
            this.title = title;
            this.description = description;
            // Every slide gets a white background; only the title, description and image vary.
            this.backgroundColor = Color.WHITE;
            this.imageRes = image;
        }
    }

    public final class SlidePagerAdapter extends PagerAdapter {

        public final Context context;
        public final ArrayList<StartActivity.SlideItem> slides;

        public SlidePagerAdapter(Context context, ArrayList<StartActivity.SlideItem> slides) {
            this.context = context;
            this.slides = slides;
        }

        @Override
        public final int getCount() {
            return slides.size();
        }

        @Override
        public final boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the page view itself as the key object, so an identity check
            // is enough.
            return view == object;
        }

        @NonNull
        @Override
        public final Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Inflated without a parent, then added to the container below, so the pager can show
            // it.
            View view = LayoutInflater.from(context).inflate(R.layout.start_view, null);
            TextView tvTitle = view.findViewById(R.id.tvTitle);
            ImageView imageView = view.findViewById(R.id.imageView);
            TextView tvMessage = view.findViewById(R.id.tvMessage);
            RelativeLayout relativeLayout = view.findViewById(R.id.relative_layout);

            StartActivity.SlideItem slideItem = slides.get(position);
            tvTitle.setText(slideItem.title);
            tvMessage.setText(slideItem.description);

            // The same resource id is loaded as an animation if the layout's image view is a
            // Lottie view, and as a drawable otherwise.
            if (imageView instanceof LottieAnimationView) {
                LottieAnimationView lottieImageView = (LottieAnimationView) imageView;
                lottieImageView.setAnimation(slideItem.imageRes);
            } else {
                imageView.setImageResource(slideItem.imageRes);
            }

            relativeLayout.setBackgroundColor(slideItem.backgroundColor);
            container.addView(view);
            return view;
        }

        @Override
        public final void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes the view added in instantiateItem, which is the object passed here.
            container.removeView((View) object);
        }
    }
}
