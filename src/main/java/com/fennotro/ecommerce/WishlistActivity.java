/*
 * Shows the wishlist as a two-column grid. onCreate sends one request with no parameters while a
 * shimmer placeholder is visible. onProductsLoaded then replaces the adapter and list with the
 * products that arrive. There is no paging, and a WishlistRefreshObserver is registered on each
 * new adapter.
 */
package com.fennotro.ecommerce;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.data.TypedRequestTask;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiUrls;
import com.fennotro.ecommerce.data.EmptyRecyclerView;
import com.fennotro.ecommerce.data.Product;
import com.fennotro.ecommerce.data.ProductAdapter2;
import com.fennotro.ecommerce.data.ProductListCallback;

import java.util.ArrayList;
import java.util.HashMap;

import app.orders.WishlistRefreshObserver;
import listadapter.AdapterManager;
import listadapter.ObservableList;

public class WishlistActivity extends AppCompatActivity implements ProductListCallback {

    public EmptyRecyclerView resultsView;
    public ShimmerFrameLayout shimmerView;
    public AdapterManager adapter;
    public ObservableList<Product> products;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wishlist);
        getSupportActionBar().setTitle(R.string.my_wishlist);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Hooks
        resultsView = findViewById(R.id.rvProducts);
        shimmerView = findViewById(R.id.shimmer_products_view);
        RelativeLayout emptyView = findViewById(R.id.empty_view);
        resultsView.setEmptyView(emptyView);

        shimmerView.setVisibility(View.VISIBLE);
        resultsView.setVisibility(View.GONE);

        HashMap<String, String> params = new HashMap<>();
        // The parameter map is empty, so no id or offset is sent; this screen loads its list in a
        // single request without paging.
        new TypedRequestTask(this, this, ApiUrls.WISHLIST_PRODUCTS, params, this, false, 5).send();
    }

    @Override
    public final void onProductsLoaded(ArrayList<Product> productList) {
        // Each call rebuilds the adapter, grid and list from scratch, so a second reply replaces
        // the shown products instead of appending.
        adapter = new AdapterManager();
        resultsView.setAdapter(adapter);
        GridLayoutManager layoutManager = new GridLayoutManager(WishlistActivity.this, 2);
        layoutManager.setSpanSizeLookup(adapter.spanSizeLookup);
        resultsView.setHasFixedSize(true);
        resultsView.setLayoutManager(layoutManager);

        (products = new ObservableList<>()).addAll(productList);

        adapter.addItemAdapter(new ProductAdapter2(this, this, adapter, products));
        adapter.setSpanCount(layoutManager.getSpanCount());
        adapter.setItems(products);
        // Registered on the freshly built adapter, so each rebuild gets its own observer.
        adapter.registerAdapterDataObserver(new WishlistRefreshObserver(this));

        // The real list replaces the placeholder only once products have arrived.
        resultsView.setVisibility(View.VISIBLE);
        shimmerView.setVisibility(View.GONE);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up navigation acts like the back button before the default handling runs.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
