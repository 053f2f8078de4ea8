/*
 * Lists the products of one brand in a two-column grid and loads further pages as the user
 * scrolls. onCreate reads the Brand extra and starts ApiResponseHandler for that brand.
 * onIdSelected stores the Integer it receives as totalCount and requests the first page. Each page
 * request sends the brand ID, the BRAND type and an offset equal to the number of products already
 * loaded. onProductsLoaded builds the adapter, grid and page loader on the first page and appends
 * to the shared products list on later pages.
 */
package com.fennotro.ecommerce;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.data.TypedRequestTask;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiResponseHandler;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.ecommerce.data.Brand;
import com.fennotro.ecommerce.data.EmptyRecyclerView;
import com.fennotro.ecommerce.data.IdSelectionCallback;
import com.fennotro.ecommerce.data.Product;
import com.fennotro.ecommerce.data.ProductAdapter2;
import com.fennotro.ecommerce.data.ProductListCallback;
import com.fennotro.ecommerce.data.ProductType;

import java.util.ArrayList;
import java.util.HashMap;

import listadapter.AdapterManager;
import listadapter.ObservableList;
import app.paging.PaginatedLoader;

public class BrandActivity extends AppCompatActivity implements IdSelectionCallback, ProductListCallback {

    public EmptyRecyclerView productList;
    public AdapterManager productAdapter;
    public PaginatedLoader pageLoader;

    /**
     * loadedCount is also the offset for the next request, and totalCount caps paging.
     */
    public int loadedCount = 0, totalCount = 0;
    public ObservableList<Product> products = new ObservableList<>();
    public ShimmerFrameLayout shimmerView;

    /**
     * Stays "0" if the intent has no Brand extra; in that case no request is started and the
     * shimmer keeps showing.
     */
    public String brandId = "0";

    @Override
    public final void onIdSelected(Integer id) {
        // The value is used as the total number of products for the brand, not as an ID.
        totalCount = id;
        loadProducts();
    }

    public final void loadProducts() {
        HashMap<String, String> postData = new HashMap<>();
        postData.put("id", AppUtils.encrypt(brandId));
        postData.put("type", AppUtils.encrypt(ProductType.BRAND.toString()));
        // The offset is the count of products already held; for example, after a first page of 20
        // items, the next request asks from offset 20.
        postData.put("offset", AppUtils.encrypt(String.valueOf(loadedCount)));
        new TypedRequestTask(BrandActivity.this, BrandActivity.this, ApiUrls.GET_PRODUCTS, postData, BrandActivity.this, false, 5).send();
    }

    @Override
    public final void onProductsLoaded(ArrayList<Product> l) {
        // loadedCount is 0 only before the first page arrives, so the adapter, grid and loader are
        // built once and later pages take the else branch.
        if (loadedCount == 0) {
            // Defining adapter class for product list
            productAdapter = new AdapterManager();
            productList.setAdapter(productAdapter);

            // Two columns, with span sizes taken from the adapter's lookup instead of one column
            // per item.
            GridLayoutManager g = new GridLayoutManager(BrandActivity.this, 2);
            g.setSpanSizeLookup(productAdapter.spanSizeLookup);

            // Defining dynamic grid span
            productList.setHasFixedSize(true);
            productList.setLayoutManager(g);

            // A fresh list is created here and shared by AdapterManager and ProductAdapter2; later
            // pages are added to this same instance.
            products = new ObservableList<>();
            products.addAll(l);
            productAdapter.addItemAdapter(new ProductAdapter2(BrandActivity.this, this, productAdapter, products));
            productAdapter.setSpanCount(g.getSpanCount());
            productAdapter.setItems(products);

            pageLoader = new PaginatedLoader(R.layout.item_loading, productList) {
                @Override
                public final void loadMore() {
                    // Stops requesting once the list holds totalCount items; for example, with 45
                    // in total and 40 loaded, one more page is requested.
                    if (products.size() < totalCount) {
                        loadProducts();
                    }
                }
            };
            productAdapter.setLoadingFooter(pageLoader);

            // Every change notification re-checks the empty view, so a brand with no products
            // shows the empty layout once the list is visible.
            productAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public final void onChanged() {
                    productList.updateEmptyState();
                }

                @Override
                public final void onItemRangeChanged(int positionStart, int itemCount) {
                    productList.updateEmptyState();
                }

                @Override
                public final void onItemRangeChanged(int position, int itemCount, Object payload) {
                    onItemRangeChanged(position, itemCount);
                    productList.updateEmptyState();
                }

                @Override
                public final void onItemRangeInserted(int position, int itemCount) {
                    productList.updateEmptyState();
                }

                @Override
                public final void onItemRangeRemoved(int positionStart, int itemCount) {
                    productList.updateEmptyState();
                }
            });
        } else {
            // Appending, resuming the loader and notifying the whole adapter shows the new page
            // and lets scrolling trigger the next load.
            products.addAll(l);
            pageLoader.resumeLoading();
            productAdapter.notifyDataSetChanged();
        }

        // Updated after both branches, so the next offset always equals the current list size.
        loadedCount = products.size();
        productList.setVisibility(View.VISIBLE);
        shimmerView.setVisibility(View.GONE);

        if (loadedCount == totalCount) {
            pageLoader.fetchNextPage();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brand);

        getSupportActionBar().setTitle(R.string.brand);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        productList = (EmptyRecyclerView) findViewById(R.id.rvProducts);

        shimmerView = findViewById(R.id.shimmer_products_view);
        shimmerView.setVisibility(View.VISIBLE);

        productList.setVisibility(View.GONE);
        RelativeLayout emptyView = findViewById(R.id.empty_view);
        productList.setEmptyView(emptyView);

        Intent intent = getIntent();
        if (intent.hasExtra("Brand")) {
            Brand brand = (Brand) intent.getSerializableExtra("Brand");

            brandId = brand.getBrandID();
            getSupportActionBar().setTitle(brand.getBrandName());

            // Shimmer stays visible and the list hidden until the first page reaches
            // onProductsLoaded.
            shimmerView.setVisibility(View.VISIBLE);
            productList.setVisibility(View.GONE);
            new ApiResponseHandler(BrandActivity.this, BrandActivity.this, ProductType.BRAND.toString(), brandId, BrandActivity.this, false, 2).execute();
        }
    }

    // Back press action defined
    @Override
    public final boolean onSupportNavigateUp() {
        // onBackPressed closes the screen first; the super result is then returned to the action
        // bar.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
