/*
 * Shows one or more plan images in a swipeable pager with a row of dot indicators underneath.
 * onCreate turns the comma-separated "PlanImage" extra into full URLs and hands them to
 * SliderAdapter, then adds one dot per page. A page-change listener keeps exactly one dot active.
 * Without that extra, the pager and the dot row stay empty.
 */
package com.fennotro.services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fennotro.AppConstants;
import com.fennotro.bvmpe.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class PlanSheet extends AppCompatActivity {

    public ViewPager viewPager;

    public LinearLayout sliderDots;

    /**
     * The dots array and dotCount are sized from the adapter count, so every page position the
     * pager reports has a matching dot.
     */
    public ImageView[] dots;

    public int dotCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_plan_sheet);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        sliderDots = (LinearLayout) findViewById(R.id.SliderDots);

        Intent intent = getIntent();
        if (intent.hasExtra("PlanImage")) {
            String planImage = intent.getStringExtra("PlanImage");
            ArrayList<String> slideImage = new ArrayList<>();

            // Example: "a.png,b.png" becomes two URLs, each with PLAN_IMAGE_URL in front, and so
            // two pages and two dots. A value with no comma becomes a single page.
            if (planImage.contains(",")) {
                String[] stringList = planImage.split(",");

                for (String s : stringList) {
                    slideImage.add(AppConstants.PLAN_IMAGE_URL + s);
                }
            } else {
                slideImage.add(AppConstants.PLAN_IMAGE_URL + planImage);
            }

            // The split can yield no entries. For example, "," split on "," gives an empty array,
            // so this guard keeps dots[0] below from failing on an empty list.
            if (slideImage.size() > 0) {
                SliderAdapter adapter = new SliderAdapter(this, slideImage);
                viewPager.setAdapter(adapter);

                dotCount = adapter.getCount();
                dots = new ImageView[dotCount];

                for (int i = 0; i < dotCount; i++) {
                    dots[i] = new ImageView(this);
                    dots[i].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.nonactive_dot));

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // The margins are in pixels, not dp, so the gap between dots changes with
                    // screen density.
                    params.setMargins(8, 0, 8, 0);

                    sliderDots.addView(dots[i], params);
                }
                // ViewPager does not call onPageSelected for the page it starts on, so the first
                // dot is marked active here by hand.
                dots[0].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.active_dot));

                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Every dot is reset first, so only the selected position stays active no
                        // matter which page was active before.
                        for (int i = 0; i < dotCount; i++) {
                            dots[i].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.nonactive_dot));
                        }
                        dots[position].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.active_dot));
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
            }
        }
    }

    /**
     * Holds one page per URL. The view returned by instantiateItem doubles as the page key, which
     * is what isViewFromObject and destroyItem depend on.
     */
    public final class SliderAdapter extends PagerAdapter {

        public final Context context;
        public final ArrayList<String> imageUrls;

        public SliderAdapter(Context context, ArrayList<String> images) {
            this.context = context;
            this.imageUrls = images;
        }

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // An identity check is enough because instantiateItem returns the page view itself as
            // its key.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The page is inflated with no parent and then added to the pager directly below.
            View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.plan_sheet_item, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
            // Picasso loads the image asynchronously, so the page appears first and the image
            // fills in once it arrives.
            Picasso.get().load(imageUrls.get(position)).into(imageView);
            ViewPager vp = (ViewPager) container;
            vp.addView(view);
            return view;
        }

        /**
         * Removes the page view that instantiateItem added, using the key it returned as the view
         * to remove.
         */
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            ((ViewPager) container).removeView((View) object);
        }
    }
}
