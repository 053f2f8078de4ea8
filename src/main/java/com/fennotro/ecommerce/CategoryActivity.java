/*
 * Shows one category's subcategory strip and a paged two-column grid of its products. Loading
 * needs both the "CategoryID" and "CategoryName" extras; without them no request is sent. Startup
 * sends a subcategory request and an ApiResponseHandler request for the category. onIdSelected
 * stores the integer it receives as totalCount and requests the first page through loadProducts.
 * Each page returns through onProductsLoaded, which builds the adapter on the first page and
 * appends later ones. offset tracks how many products are loaded and is sent with the next
 * request, and the loading footer asks for more only while fewer than totalCount are loaded.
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
import com.fennotro.data.ApiResponseHandler;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.ecommerce.data.EcommerceApiCallback;
import com.fennotro.ecommerce.data.EmptyRecyclerView;
import com.fennotro.ecommerce.data.IdSelectionCallback;
import com.fennotro.ecommerce.data.Product;
import com.fennotro.ecommerce.data.ProductAdapter2;
import com.fennotro.ecommerce.data.ProductListCallback;
import com.fennotro.ecommerce.data.ProductType;
import com.fennotro.ecommerce.data.SubCategory;
import com.fennotro.ecommerce.data.SubCategoryCallback;

import app.orders.OpenSubCategoryListener;
import app.paging.PaginatedLoader;
import listadapter.AdapterManager;
import listadapter.ObservableList;

import java.util.ArrayList;
import java.util.HashMap;

public class CategoryActivity extends AppCompatActivity implements SubCategoryCallback, IdSelectionCallback, ProductListCallback {

    public LinearLayout subCategoryLayout;
    public EmptyRecyclerView productsView;
    public ShimmerFrameLayout productsShimmer, subCategoryShimmer;
    /**
     * Stays "0" when the required extras are missing.
     */
    public String categoryID = "0";
    public ObservableList<Product> productList = new ObservableList<>();
    /**
     * offset is the number of products loaded so far and is sent as the next page's start.
     * totalCount is the value given to onIdSelected, and paging compares against it.
     */
    public int offset = 0, totalCount = 0;
    public AdapterManager productAdapter;
    public PaginatedLoader loadingItem;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);

        getSupportActionBar().setTitle(R.string.category);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        subCategoryLayout = findViewById(R.id.llSubCategory);
        productsView = findViewById(R.id.rvProducts);
        productsShimmer = findViewById(R.id.shimmer_products_view);
        subCategoryShimmer = findViewById(R.id.shimmer_sub_category_view);
        RelativeLayout emptyView = findViewById(R.id.empty_view);
        productsView.setEmptyView(emptyView);

        Intent intent = getIntent();
        if (intent.hasExtra("CategoryID") && intent.hasExtra("CategoryName")) {
            categoryID = intent.getStringExtra("CategoryID");
            String categoryName = intent.getStringExtra("CategoryName");

            getSupportActionBar().setTitle(categoryName);

            subCategoryShimmer.setVisibility(View.VISIBLE);
            subCategoryLayout.setVisibility(View.GONE);

            HashMap<String, String> params = new HashMap<>();
            params.put("category_id", AppUtils.encrypt(categoryID));
            new EcommerceApiCallback(CategoryActivity.this, CategoryActivity.this, ApiUrls.SUB_CATEGORIES, params, CategoryActivity.this, false, 1).execute();

            productsShimmer.setVisibility(View.VISIBLE);
            productsView.setVisibility(View.GONE);
            // The product type string and category ID go to ApiResponseHandler, and this activity
            // is its callback, so the page request waits until onIdSelected runs.
            new ApiResponseHandler(this, CategoryActivity.this, ProductType.PRODUCT.toString(), categoryID, this, false, 2).execute();
        }
    }

    /**
     * Every parameter is passed through AppUtils.encrypt, including the offset. Example: after a
     * first page of 20 products, offset is 20, so the next request starts there.
     */
    public final void loadProducts() {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", AppUtils.encrypt(categoryID));
        params.put("type", AppUtils.encrypt(ProductType.PRODUCT.toString()));
        params.put("offset", AppUtils.encrypt(String.valueOf(offset)));
        new TypedRequestTask(this, CategoryActivity.this, ApiUrls.PRODUCTS, params, this, false, 5).send();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void onSubCategoriesLoaded(ArrayList<SubCategory> subCategories) {
        subCategoryLayout.removeAllViews();

        for (int i = 0; i < subCategories.size(); i++) {
            LayoutInflater inflater = LayoutInflater.from(this);
            View subCategoryView = inflater.inflate(R.layout.sub_category_view_1, null);

            ImageView ivSubCategoryImage = subCategoryView.findViewById(R.id.ivSubCategoryImage);
            TextView tvSubCategoryName = subCategoryView.findViewById(R.id.tvSubCategoryName);

            SubCategory subCategory = subCategories.get(i);

            tvSubCategoryName.setText(subCategory.getSubCategoryName());
            AppUtils.loadThumbnailImage(CategoryActivity.this, ivSubCategoryImage, subCategory.getSubCategoryImage());

            subCategoryView.setOnClickListener(new OpenSubCategoryListener(CategoryActivity.this, subCategory));

            subCategoryLayout.addView(subCategoryView);
        }

        subCategoryShimmer.setVisibility(View.GONE);
        subCategoryLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onIdSelected(Integer id) {
        // Stores the received integer as the product total before the first page is requested, so
        // loadMore's limit is in place when paging begins.
        totalCount = id;
        loadProducts();
    }

    /**
     * offset stays 0 after an empty first page, so a later response would take the first-page
     * branch and rebuild the adapter again.
     */
    @Override
    public final void onProductsLoaded(ArrayList<Product> products) {
        // First page sets up the adapter, later pages are appended
        if(offset == 0) {
            productAdapter = new AdapterManager();
            productsView.setAdapter(productAdapter);
            // A two-column grid; the adapter's span lookup decides how many of the two columns
            // each item takes.
            final GridLayoutManager manager = new GridLayoutManager(CategoryActivity.this, 2);
            manager.setSpanSizeLookup(productAdapter.spanSizeLookup);
            productsView.setHasFixedSize(true);
            productsView.setLayoutManager(manager);
            productList = new ObservableList<>();
            productList.addAll(products);
            productAdapter.addItemAdapter(new ProductAdapter2(this, CategoryActivity.this, productAdapter, productList));
            productAdapter.setSpanCount(manager.getSpanCount());
            productAdapter.setItems(productList);

            // Requests another page only while fewer products are loaded than totalCount. Example:
            // with totalCount 45 and 40 loaded, a page starting at offset 40 is requested; at 45,
            // loadMore sends nothing.
            loadingItem = new PaginatedLoader(R.layout.item_loading, productsView) {
                @Override
                public final void loadMore() {
                    if (productList.size() < totalCount) {
                        loadProducts();
                    }
                }
            };
            productAdapter.setLoadingFooter(loadingItem);
            // Each kind of adapter change refreshes the empty state, so the empty view follows the
            // list whether items are inserted, changed or removed.
            productAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    productsView.updateEmptyState();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    productsView.updateEmptyState();
                }

                @Override
                public void onItemRangeChanged(int position, int itemCount, Object payload) {
                    // The payload variant passes to the two-argument version, which already
                    // refreshes; this line refreshes a second time.
                    onItemRangeChanged(position, itemCount);
                    productsView.updateEmptyState();
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    productsView.updateEmptyState();
                }

                @Override
                public void onItemRangeRemoved(int fromPosition, int toPosition) {
                    productsView.updateEmptyState();
                }
            });
        } else {
            // Later pages append to the same list the adapter holds, resume the paused loader, and
            // redraw the whole adapter.
            productList.addAll(products);
            loadingItem.resumeLoading();
            productAdapter.notifyDataSetChanged();
        }

        // Recomputed from the list size, so the next loadProducts starts right after the last
        // product received.
        offset = productList.size();
        productsView.setVisibility(View.VISIBLE);
        productsShimmer.setVisibility(View.GONE);

        // This runs only when the loaded count equals totalCount exactly: 20 + 20 + 5 against a
        // total of 45 reaches it. With a total of 0 and an empty first page, 0 equals 0 and it
        // runs at once.
        if(offset == totalCount) {
            loadingItem.fetchNextPage();
        }
    }
}
