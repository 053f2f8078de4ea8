/*
 * Shows a list of products passed in through the intent as a two-column grid. The intent must
 * carry both a "Title" and a serialized ArrayList<Product> under "ProductList". Otherwise the
 * shimmer placeholder stays visible and no adapter is attached.
 */
package com.fennotro.ecommerce;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.orders.ProductsScrollObserver;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.bvmpe.R;
import com.fennotro.ecommerce.data.EmptyRecyclerView;
import com.fennotro.ecommerce.data.Product;
import com.fennotro.ecommerce.data.ProductAdapter2;

import java.util.ArrayList;

import listadapter.AdapterManager;
import listadapter.ObservableList;

public class ProductsActivity extends AppCompatActivity {

    public EmptyRecyclerView productList;
    public AdapterManager adapter;
    public ShimmerFrameLayout shimmerView;
    /**
     * A copy of the intent's list that is shared by ProductAdapter2 and the AdapterManager items.
     */
    public ObservableList<Product> products;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_products);

        getSupportActionBar().setTitle(R.string.products);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        productList = findViewById(R.id.rvProducts);

        shimmerView = findViewById(R.id.shimmer_products_view);
        // The shimmer stands in for the grid until the list has been set up below.
        shimmerView.setVisibility(View.VISIBLE);
        productList.setVisibility(View.GONE);

        Intent intent = getIntent();
        if (intent.hasExtra("Title") && intent.hasExtra("ProductList")) {
            getSupportActionBar().setTitle(intent.getStringExtra("Title"));

            ArrayList<Product> products = (ArrayList<Product>) intent.getSerializableExtra("ProductList");

            adapter = new AdapterManager();
            productList.setAdapter(adapter);

            GridLayoutManager gridLayoutManager = new GridLayoutManager(ProductsActivity.this, 2);
            // The span sizes come from the adapter, and setSpanCount below gives it the same
            // column count of 2.
            gridLayoutManager.setSpanSizeLookup(adapter.spanSizeLookup);

            productList.setHasFixedSize(true);
            productList.setLayoutManager(gridLayoutManager);

            this.products = new ObservableList<>();
            this.products.addAll(products);

            adapter.addItemAdapter(new ProductAdapter2(ProductsActivity.this, this, adapter, this.products));
            adapter.setSpanCount(gridLayoutManager.getSpanCount());
            adapter.setItems(this.products);
            // A ProductsScrollObserver is registered for data changes on the adapter.
            adapter.registerAdapterDataObserver(new ProductsScrollObserver(ProductsActivity.this));

            productList.setVisibility(View.VISIBLE);
            shimmerView.setVisibility(View.GONE);
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
