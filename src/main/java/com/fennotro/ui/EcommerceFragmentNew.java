/*
 * Builds the shop home screen. onCreateView binds each section's views, then starts one request
 * per section: slider, categories, flash sale, top products, best sellers and featured products.
 * Each section's shimmer placeholder stays up until its data arrives. Replies come back to this
 * fragment through the listener interfaces it implements; the slider and category handlers here
 * fill their views, then swap the shimmer for the content. The context field is set on attach and
 * cleared on detach, and late callbacks test it so they skip UI work once the fragment has left
 * its activity. Drawer and navigation views come from static fields of whichever host activity is
 * in use.
 */
package com.fennotro.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import cn.iwgang.countdownview.CountdownView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.data.TypedRequestTask;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.jama.carouselview.CarouselView;
import com.fennotro.HomeActivity;
import com.fennotro.NotificationsActivity;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.GetApiTask;
import com.fennotro.data.ResponseHandler;
import com.fennotro.data.ResponseListener;
import com.fennotro.ecommerce.CartActivity;
import com.fennotro.ecommerce.CategoriesActivity;
import com.fennotro.ecommerce.DeliveryAddressList;
import com.fennotro.ecommerce.EcommerceActivity;
import com.fennotro.ecommerce.OrdersActivity;
import com.fennotro.ecommerce.SearchActivity;
import com.fennotro.ecommerce.WishlistActivity;
import com.fennotro.ecommerce.data.Category;
import com.fennotro.ecommerce.data.CategoryListCallback;
import com.fennotro.ecommerce.data.EcommerceApiCallback;
import com.fennotro.ecommerce.data.EcommerceDataListener;
import com.fennotro.ecommerce.data.EcommerceHost;
import com.fennotro.ecommerce.data.ProductDataCallback;
import com.fennotro.ecommerce.data.ProductType;
import com.fennotro.ecommerce.data.ReviewDataListener;
import com.fennotro.ecommerce.data.ShopItemListener;
import com.fennotro.ecommerce.data.WishlistItemListener;

import app.dialog.actions.CategoryClickListener;
import app.dialog.actions.CategoriesClickListener;
import app.dialog.actions.EcommerceGridSizer3;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EcommerceFragmentNew extends Fragment implements ResponseListener, ShopItemListener, CategoryListCallback,
        EcommerceHost, EcommerceDataListener, WishlistItemListener, ProductDataCallback,
        ReviewDataListener {

    /**
     * Non-null only between onAttach and onDetach. onResult, onCategoriesLoaded and ImageLoadTask
     * test it before touching views, because network replies can arrive after the fragment is
     * gone.
     */
    public Context context;
    /**
     * Number drawn on the cart badge in onCreateOptionsMenu; zero hides the counter panel
     * entirely.
     */
    public int cartCount = 0;
    public CarouselView carouselView;
    public LinearLayout categoriesLayout;
    public RoundRectView categoryViewAll;
    public GridLayout categoriesGrid;
    public CountdownView countdownView;
    public LinearLayout flashSaleLayout;
    public LinearLayout flashSaleContent;
    public LinearLayout topProductsLayout;
    public RoundRectView topProductsViewAll;
    public GridLayout topProductsGrid;
    public LinearLayout bestSellersLayout;
    public LinearLayout bestSellersContent;
    public RoundRectView bestSellersViewAll;
    public LinearLayout featuredProductsLayout;
    public RoundRectView featuredProductsViewAll;
    public GridLayout featuredProductsGrid;
    /**
     * Each shimmer pairs with one section's content view: it is made visible before that section's
     * request starts and hidden by the handler that fills the section.
     */
    public ShimmerFrameLayout sliderShimmerLayout;
    public ShimmerFrameLayout categoriesShimmer;
    public ShimmerFrameLayout flashSaleShimmer;
    public ShimmerFrameLayout topProductsShimmer;
    public ShimmerFrameLayout bestSellersShimmer;
    public ShimmerFrameLayout featuredProductsShimmer;

    @Override
    public void onResult(String response, boolean isError) {
        if (!isError && this.context != null) {
            try {
                JSONArray items = new JSONArray(response);
                ArrayList<String> sliderList = new ArrayList<>();
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    String image = item.getString("slider_image");
                    sliderList.add(image);
                }
                // An empty array skips the carousel setup but still falls through to swap the
                // shimmer for the carousel view.
                if (sliderList.size() > 0) {
                    carouselView.setSize(sliderList.size());
                    carouselView.setCarouselViewListener(new EcommerceSliderBinder(this, sliderList));
                    carouselView.show();
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            sliderShimmerLayout.setVisibility(View.GONE);
            carouselView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCategoriesLoaded(ArrayList<Category> categories) {
        if (this.context != null) {
            if (categories.size() <= 0) {
                categoriesLayout.setVisibility(View.GONE);
            } else {
                // Add dummy data if categories's size is less than 6
                int itemsCount = 6;
                // Examples: 4 categories gives itemsCount 4, and 4 % 3 = 1, so 2 placeholders are
                // added and 6 cells are built; 2 categories gets 1 placeholder for 3 cells; 9
                // categories keeps itemsCount at 6, so only the first six are shown.
                if (categories.size() < itemsCount){
                    itemsCount = categories.size();
                    if (itemsCount % 3 != 0) {
                        int countToAdd = 3 - (itemsCount % 3);
                        // Placeholders are appended to the passed list itself, so the list later
                        // handed to CategoriesClickListener includes them as well.
                        for (int i = 0; i < countToAdd; i++) {
                            categories.add(new Category("0", "", ""));
                        }
                        itemsCount = categories.size();
                    }
                }
                // Clear old items
                categoriesGrid.removeAllViews();
                // The removeAllViews call above keeps a repeated callback from stacking a second
                // set of cells.
                for (int i = 0; i < itemsCount; i++) {
                    // Inflated with a null parent, so the cell takes its layout params from the
                    // grid when addView runs.
                    View itemView = LayoutInflater.from(requireContext()).inflate(R.layout.category_view, null);
                    ImageView ivCategoryImage = itemView.findViewById(R.id.ivCategoryImage);
                    TextView tvCategoryName = itemView.findViewById(R.id.tvCategoryName);
                    Category category = categories.get(i);
                    tvCategoryName.setText(category.getCategoryName());
                    AppUtils.loadThumbnailImage(requireContext(), ivCategoryImage, category.getCategoryImage());
                    // A cell whose ID is "0" is made INVISIBLE rather than GONE, so it still takes
                    // its grid slot and the row keeps its shape.
                    if (category.getCategoryID().equals("0")) {
                        itemView.setVisibility(View.INVISIBLE);
                    }
                    itemView.setOnClickListener(new CategoryClickListener(this, category));
                    categoriesGrid.addView(itemView);
                }
                // A global layout listener runs after the grid has been measured and laid out, so
                // the work it does sees the final cell sizes.
                categoriesGrid.getViewTreeObserver().addOnGlobalLayoutListener(new EcommerceGridSizer3(this));
                categoryViewAll.setOnClickListener(new CategoriesClickListener(this, categories));
                categoriesShimmer.setVisibility(View.GONE);
                categoriesGrid.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() instanceof HomeActivity) {
            HomeActivity.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
        inflater.inflate(R.menu.ecommerce_menu, menu);
        MenuItem item = menu.findItem(R.id.miCart);

        int maxCount = 0;
        Context context = requireContext();
        View view = LayoutInflater.from(context).inflate(R.layout.badge_icon_layout, null);
        ImageView iconBadge = view.findViewById(R.id.icon_badge);
        iconBadge.setImageResource(R.drawable.ic_outline_shopping_cart_24);

        // maxCount is zero, so an empty cart hides the counter panel; any other value, negative
        // included, is written as text.
        if (this.cartCount == maxCount) {
            view.findViewById(R.id.counterValuePanel).setVisibility(View.GONE);
        } else {
            TextView countView = view.findViewById(R.id.count);
            countView.setText(cartCount + "");
        }
        // Render the badge layout into a bitmap used as the menu icon
        view.measure(View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED));
        // Measuring and laying out the detached view gives it a size, which the drawing cache
        // needs before it can render anything.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.setDrawingCacheEnabled(true);
        int defaultQuality = View.DRAWING_CACHE_QUALITY_HIGH;
        view.setDrawingCacheQuality(defaultQuality);
        // The bitmap is copied before the cache is disabled, because disabling the drawing cache
        // releases the cached bitmap.
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        item.setIcon(new BitmapDrawable(context.getResources(), bitmap));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view lookup below finishes before any request starts, since the result handlers
        // write straight into these fields.
        View view = inflater.inflate(R.layout.fragment_ecommerce_new, container, false);
        carouselView = view.findViewById(R.id.carouselView);

        categoriesLayout = view.findViewById(R.id.categoriesLayout);
        categoryViewAll = view.findViewById(R.id.categoryViewAll);
        categoriesGrid = view.findViewById(R.id.glCategories);

        flashSaleLayout = view.findViewById(R.id.flashSaleLayout);
        countdownView = view.findViewById(R.id.countdownView);
        flashSaleContent = view.findViewById(R.id.llFlashSale);

        topProductsLayout = view.findViewById(R.id.topProductsLayout);
        topProductsViewAll = view.findViewById(R.id.topProductsViewAll);
        topProductsGrid = view.findViewById(R.id.glTopProducts);

        bestSellersLayout = view.findViewById(R.id.bestSellersLayout);
        bestSellersContent = view.findViewById(R.id.llBestSellers);
        bestSellersViewAll = view.findViewById(R.id.bestSellersViewAll);

        featuredProductsLayout = view.findViewById(R.id.featuredProductsLayout);
        featuredProductsViewAll = view.findViewById(R.id.featuredProductsViewAll);
        featuredProductsGrid = view.findViewById(R.id.glFeaturedProducts);

        sliderShimmerLayout = view.findViewById(R.id.shimmer_slider_layout);
        categoriesShimmer = view.findViewById(R.id.shimmer_categories_layout);
        flashSaleShimmer = view.findViewById(R.id.shimmer_flash_view);
        topProductsShimmer = view.findViewById(R.id.shimmer_top_products_view);
        bestSellersShimmer = view.findViewById(R.id.shimmer_best_sellers_view);
        featuredProductsShimmer = view.findViewById(R.id.shimmer_featured_products_view);

        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are not invoked for
        // this fragment.
        setHasOptionsMenu(true);

        NavigationView navigationView;
        // Any host that is not an EcommerceActivity is treated as HomeActivity, and its static
        // navigationView gets the listener.
        if (getActivity() instanceof EcommerceActivity) {
            navigationView = EcommerceActivity.navigationView;
        } else {
            navigationView = HomeActivity.navigationView;
        }
        // The drawer is picked at click time in the same way. Each known item closes the drawer,
        // opens its screen and returns true. Any other item returns false and leaves the drawer
        // open.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                Intent intent = null;
                DrawerLayout drawerLayout = getActivity() instanceof EcommerceActivity
                        ? EcommerceActivity.drawerLayout : HomeActivity.drawerLayout;
                switch (menuItem.getItemId()) {
                    case R.id.nav_cart:
                        drawerLayout.closeDrawers();
                        intent = new Intent(requireContext(), CartActivity.class);
                        break;
                    case R.id.nav_categories:
                        drawerLayout.closeDrawers();
                        intent = new Intent(requireContext(), CategoriesActivity.class);
                        break;
                    case R.id.nav_wishlist:
                        drawerLayout.closeDrawers();
                        intent = new Intent(requireContext(), WishlistActivity.class);
                        break;
                    case R.id.nav_orders:
                        drawerLayout.closeDrawers();
                        intent = new Intent(requireContext(), OrdersActivity.class);
                        break;
                    case R.id.nav_delivery_address:
                        drawerLayout.closeDrawers();
                        intent = new Intent(requireContext(), DeliveryAddressList.class);
                        break;
                    case R.id.nav_notification:
                        drawerLayout.closeDrawers();
                        intent = new Intent(requireContext(), NotificationsActivity.class);
                        break;
                }
                if (intent != null) {
                    startActivity(intent);
                    return true;
                }
                return false;
            }
        });

        // Slider: the shimmer shows and the carousel stays hidden until onResult swaps them.
        sliderShimmerLayout.setVisibility(View.VISIBLE);

        carouselView.setVisibility(View.GONE);
        String sliderUrl = ApiUrls.SLIDER_URL;
        HashMap<String, String> sliderHeaders = new HashMap<>();
        // This fragment is passed as the listener, and onResult is the method here that parses the
        // slider reply.
        ApiRequestTask sliderTask = new ApiRequestTask(requireContext(), requireActivity(), sliderUrl, sliderHeaders, this, false);
        sliderTask.send();

        // Started with this fragment as listener and the value 2; no section visibility is toggled
        // for this request here.
        new tasks.OperatorListTask(requireContext(), requireActivity(), this, false, 2).execute();

        categoriesShimmer.setVisibility(View.VISIBLE);
        categoriesGrid.setVisibility(View.GONE);
        String categoryUrl = ApiUrls.CATEGORIES_URL;
        HashMap<String, String> categoryHeaders = new HashMap<>();
        // The category grid stays hidden behind its shimmer until onCategoriesLoaded lays it out.
        TypedRequestTask categoryTask = new TypedRequestTask(requireContext(), requireActivity(),
                categoryUrl, categoryHeaders, this, false, 4);
        categoryTask.send();

        flashSaleShimmer.setVisibility(View.VISIBLE);
        flashSaleContent.setVisibility(View.GONE);
        String flashSaleUrl = ApiUrls.PRODUCTS_URL;
        String param = "type";
        // The product type name is passed through AppUtils.encrypt before it is sent as the type
        // parameter. All four product sections call the same PRODUCTS_URL and differ only in this
        // value, the task class and the trailing number, which runs 0 to 3.
        String flashSaleTypeParam = AppUtils.encrypt(ProductType.FLASH_SALE.toString());
        HashMap<String, String> params = new HashMap<>();
        params.put(param, flashSaleTypeParam);
        // The flash sale request uses execute(), top products below uses start(), and best sellers
        // and featured use GetApiTask.execute(); the argument shape is the same for all of them.
        new EcommerceApiCallback(requireContext(), requireActivity(), flashSaleUrl, params, this, false, 0).execute();

        topProductsShimmer.setVisibility(View.VISIBLE);
        topProductsGrid.setVisibility(View.GONE);
        String topProductsUrl = ApiUrls.PRODUCTS_URL;
        String param2 = "type";
        String topProductsTypeParam = AppUtils.encrypt(ProductType.TOP_PRODUCTS.toString());
        HashMap<String, String> params2 = new HashMap<>();
        params2.put(param2, topProductsTypeParam);
        new ResponseHandler(requireContext(), requireActivity(), topProductsUrl, params2, this, false, 1).start();

        bestSellersShimmer.setVisibility(View.VISIBLE);
        bestSellersContent.setVisibility(View.GONE);
        String bestSellersUrl = ApiUrls.PRODUCTS_URL;
        String param3 = "type";
        String bestSellersTypeParam = AppUtils.encrypt(ProductType.BEST_SELLERS.toString());
        HashMap<String, String> params3 = new HashMap<>();
        params3.put(param3, bestSellersTypeParam);
        GetApiTask bestSellersTask = new GetApiTask(requireContext(), requireActivity(), bestSellersUrl, params3, this, false, 2);
        bestSellersTask.execute();

        featuredProductsShimmer.setVisibility(View.VISIBLE);
        featuredProductsGrid.setVisibility(View.GONE);
        String featuredProductsUrl = ApiUrls.PRODUCTS_URL;
        String param4 = "type";
        String featuredTypeParam = AppUtils.encrypt(ProductType.FEATURED_PRODUCTS.toString());
        HashMap<String, String> params4 = new HashMap<>();
        params4.put(param4, featuredTypeParam);
        GetApiTask featuredTask = new GetApiTask(requireContext(), requireActivity(), featuredProductsUrl, params4, this, false, 3);
        featuredTask.execute();

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored so callbacks can check attachment; onDetach resets it to null.
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing this makes pending replies and image loads skip their view updates.
        this.context = null;
    }

    /**
     * An inner (non-static) class, so it reaches the fragment through EcommerceFragmentNew.this to
     * check whether it is still attached.
     */
    public final class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {

        public final ImageView imageView;

        public ImageLoadTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public Bitmap doInBackground(String... strings) {
            String url = strings[0];
            Bitmap bm = null;
            try (InputStream in = FirebasePerfUrlConnection.openStream(new URL(url))) {
                bm = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bm;
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (EcommerceFragmentNew.this.context != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Intent intent = null;
        switch (id) {
            case R.id.miMenu:
                DrawerLayout drawerLayout;
                if (getActivity() instanceof EcommerceActivity) {
                    drawerLayout = EcommerceActivity.drawerLayout;
                } else {
                    drawerLayout = HomeActivity.drawerLayout;
                }
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawers();
                } else {
                    drawerLayout.openDrawer(GravityCompat.START);
                }
                break;
            case R.id.miCart:
                intent = new Intent(requireContext(), CartActivity.class);
                break;
            case R.id.miSearch:
                intent = new Intent(requireContext(), SearchActivity.class);
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so the fetch repeats each time the screen
        // comes back to the foreground.
        Context context = requireContext();
        Activity activity = requireActivity();
        new tasks.DownlineFetchTask(context, activity, this, false, 3).fetch();
    }
}
