/*
 * Shows one subcategory, taking its id and title from the SubCategory extra of the launching
 * intent. One request fetches the subcategory's brands, and a second fetches its product count.
 * onResult fills brandsLayout with one clickable view per brand. onIdSelected stores the count and
 * starts paged loading, and onProductsLoaded builds or extends the two-column grid, keeping offset
 * equal to the products held. Without the extra, no request is sent.
 */
package com.fennotro.ecommerce;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.data.TypedRequestTask;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiResponseHandler;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ResponseListener;
import com.fennotro.ecommerce.data.Brand;
import com.fennotro.ecommerce.data.EmptyRecyclerView;
import com.fennotro.ecommerce.data.IdSelectionCallback;
import com.fennotro.ecommerce.data.Product;
import com.fennotro.ecommerce.data.ProductAdapter2;
import com.fennotro.ecommerce.data.ProductListCallback;
import com.fennotro.ecommerce.data.ProductType;
import com.fennotro.ecommerce.data.SubCategory;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.orders.OpenBrandListener;
import app.paging.PaginatedLoader;
import listadapter.AdapterManager;
import listadapter.ObservableList;

public class SubCategoryActivity extends AppCompatActivity implements ResponseListener, IdSelectionCallback, ProductListCallback {

    public int offset = 0, totalCount = 0;
    public EmptyRecyclerView resultsView;
    public ShimmerFrameLayout shimmerView;
    public LinearLayout brandsLayout;
    public AdapterManager adapter;
    public ObservableList<Product> products = new ObservableList<>();
    public PaginatedLoader loadingFooter;
    /**
     * Stays "0" unless the intent carries a SubCategory; loadProducts sends whatever value it
     * holds.
     */
    public String subCategoryId = "0";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_category);
        getSupportActionBar().setTitle(R.string.sub_category);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Hooks
        brandsLayout = findViewById(R.id.llBrands);
        resultsView = findViewById(R.id.rvProducts);
        shimmerView = findViewById(R.id.shimmer_products_view);
        RelativeLayout emptyView = findViewById(R.id.empty_view);
        resultsView.setEmptyView(emptyView);

        Intent intent = getIntent();
        // All loading depends on this extra; without it neither brands nor products are ever
        // requested.
        if (intent.hasExtra("SubCategory")) {
            SubCategory subCategory = (SubCategory) intent.getSerializableExtra("SubCategory");
            subCategoryId = subCategory.getSubCategoryID();
            getSupportActionBar().setTitle(subCategory.getSubCategoryName());

            HashMap<String, String> params = new HashMap<>();
            params.put("sub_category_id", AppUtils.encrypt(subCategory.getSubCategoryID()));
            // The brand list comes back through onResult.
            new ApiRequestTask(this, this, ApiUrls.SUB_CATEGORY_BRANDS, params, this, false).send();

            // The placeholder shows while the count and the first page are pending.
            shimmerView.setVisibility(View.VISIBLE);
            resultsView.setVisibility(View.GONE);

            // Fetching product count
            new ApiResponseHandler(this, this, ProductType.SUBCATEGORY.toString(), subCategoryId, this, false, 2).execute();
        }
    }

    @Override
    public final void onIdSelected(Integer count) {
        // Stores the total that bounds paging, then requests the page at the current offset, which
        // is 0 before any page has loaded.
        totalCount = count;
        loadProducts();
    }

    @Override
    public final void onResult(String result, boolean status) {
        // Only a false status is parsed; a true status leaves the existing brand views unchanged.
        if(!status) {
            ArrayList<Brand> brands = new ArrayList<>();
            try {
                JSONArray array = new JSONArray(result);
                for(int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);

                    // Each entry must carry brand_id, brand_name and brand_img; a missing key
                    // throws and ends parsing, keeping the brands already read.
                    String brandId = object.getString("brand_id");
                    String brandName = object.getString("brand_name");
                    String brandImage = object.getString("brand_img");

                    Brand brand = new Brand(brandId, brandName, brandImage);
                    brands.add(brand);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Clearing first makes a repeated reply replace the row instead of duplicating it.
            brandsLayout.removeAllViews();
            for (int i = 0; i < brands.size(); i++) {
                // Inflated with no parent, so the layout attributes on the view's root are not
                // applied; brandsLayout supplies default params in addView.
                View view = LayoutInflater.from(this).inflate(R.layout.brand_view, null);
                ImageView brandImage = view.findViewById(R.id.ivBrandImage);
                TextView brandName = view.findViewById(R.id.tvBrandName);

                Brand brand = brands.get(i);
                brandName.setText(brand.getBrandName());
                AppUtils.loadThumbnailImage(this, brandImage, brand.getBrandImage());
                // Each view gets its own listener bound to that brand.
                view.setOnClickListener(new OpenBrandListener(this, brand));
                brandsLayout.addView(view);
            }
        }
    }

    @Override
    public final void onProductsLoaded(ArrayList<Product> productList) {
        // An offset of 0 marks the first page, so the adapter, grid, list and footer are all
        // created anew.
        if (offset == 0) {
            adapter = new AdapterManager();
            resultsView.setAdapter(adapter);
            GridLayoutManager layoutManager = new GridLayoutManager(SubCategoryActivity.this, 2);
            layoutManager.setSpanSizeLookup(adapter.spanSizeLookup);
            resultsView.setHasFixedSize(true);
            resultsView.setLayoutManager(layoutManager);

            (products = new ObservableList<>()).addAll(productList);

            adapter.addItemAdapter(new ProductAdapter2(this, this, adapter, products));
            adapter.setSpanCount(layoutManager.getSpanCount());
            adapter.setItems(products);
            loadingFooter = new PaginatedLoader(R.layout.item_loading, resultsView) {
                @Override
                public void loadMore() {
                    // Asks for more only while products remain, e.g. 20 of 45 requests again,
                    // while 45 of 45 does not.
                    if (products.size() < totalCount) {
                        loadProducts();
                    }
                }
            };
            adapter.setLoadingFooter(loadingFooter);
            // Every kind of data change refreshes the empty view, so it follows whether any
            // products are held.
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    resultsView.updateEmptyState();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    resultsView.updateEmptyState();
                }

                @Override
                public void onItemRangeChanged(int i, int itemCount, Object payload) {
                    onItemRangeChanged(i, itemCount);
                    resultsView.updateEmptyState();
                }

                @Override
                public void onItemRangeInserted(int i, int i1) {
                    resultsView.updateEmptyState();
                }

                @Override
                public void onItemRangeRemoved(int i, int i1) {
                    resultsView.updateEmptyState();
                }
            });
        } else {
            // Later pages append to the adapter's list, re-enable the footer and redraw the grid.
            products.addAll(productList);
            loadingFooter.resumeLoading();
            adapter.notifyDataSetChanged();
        }

        // The next request starts after everything held, e.g. pages of 20 and 20 give offset 40.
        offset = products.size();

        resultsView.setVisibility(View.VISIBLE);
        shimmerView.setVisibility(View.GONE);

        // Reached once every counted product is held, e.g. offset 45 with totalCount 45, or 0 with
        // 0 after an empty first page.
        if (offset == totalCount) {
            loadingFooter.fetchNextPage();
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up navigation acts like the back button before the default handling runs.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Always requests SUBCATEGORY-typed products for subCategoryId, starting at the current
     * offset.
     */
    public final void loadProducts() {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", AppUtils.encrypt(subCategoryId));
        params.put("type", AppUtils.encrypt(ProductType.SUBCATEGORY.toString()));
        params.put("offset", AppUtils.encrypt(String.valueOf(offset)));

        new TypedRequestTask(this, this, ApiUrls.FILTERED_PRODUCTS, params, this, false, 5).send();
    }
}
