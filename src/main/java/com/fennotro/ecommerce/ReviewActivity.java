/*
 * Shows all reviews of one product as a paged list. onCreate asks for the first page through
 * RequestCallbackHandler, and every page arrives in onCategoriesLoaded. The first page builds the
 * adapter, the layout manager and the loading footer; later pages are appended to `reviews`.
 * loadedCount follows the list size and serves as the offset that loadReviews sends. The footer
 * asks for more only while the list is shorter than totalCount.
 */
package com.fennotro.ecommerce;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.paging.PaginatedLoader;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.RequestCallbackHandler;
import com.fennotro.data.ResponseProcessor;
import com.fennotro.ecommerce.data.CategoryListCallback2;
import com.fennotro.ecommerce.data.EcommerceDataSource;
import com.fennotro.ecommerce.data.EmptyRecyclerView;
import com.fennotro.ecommerce.data.Review;
import com.fennotro.ecommerce.data.ReviewAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import listadapter.AdapterManager;
import listadapter.ObservableList;

public class ReviewActivity extends AppCompatActivity implements EcommerceDataSource, CategoryListCallback2 {

    public EmptyRecyclerView reviewList;
    public String productId = "";
    public ShimmerFrameLayout shimmerView;
    public AdapterManager adapter;
    public PaginatedLoader loadMoreFooter;
    /**
     * 0 means the first page has not been set up; after each page it equals reviews.size().
     */
    public int loadedCount = 0;
    public int totalCount = 0;
    public ObservableList<Review> reviews = new ObservableList<>();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review);

        getSupportActionBar().setTitle(R.string.ratings_and_reviews);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        reviewList = findViewById(R.id.rvReview);
        shimmerView = findViewById(R.id.shimmer_review_view);

        Intent intent = getIntent();
        if (intent.hasExtra("ProductID")) {
            productId = intent.getStringExtra("ProductID");

            shimmerView.setVisibility(View.VISIBLE);
            reviewList.setVisibility(View.GONE);

            // The product id goes unencrypted here, while loadReviews encrypts its parameters.
            new RequestCallbackHandler(this, this, productId,
                    this, false, 1).submit();
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void onCategoriesLoaded(ArrayList<Review> reviews) {
        // Relies on loadedCount still being 0, so the adapter and footer are created only once.
        if (loadedCount == 0) {
            adapter = new AdapterManager();
            reviewList.setAdapter(adapter);
            LinearLayoutManager layoutManager = new LinearLayoutManager(ReviewActivity.this);
            reviewList.setHasFixedSize(true);
            reviewList.setLayoutManager(layoutManager);
            this.reviews = new ObservableList<>();
            this.reviews.addAll(reviews);
            ReviewAdapter reviewAdapter = new ReviewAdapter();
            adapter.addItemAdapter(reviewAdapter);
            adapter.setItems(this.reviews);
            loadMoreFooter = new PaginatedLoader(R.layout.item_loading, reviewList) {
                @Override
                public void loadMore() {
                    // A page is requested only while fewer than totalCount reviews are held;
                    // otherwise scrolling to the footer does nothing.
                    if (ReviewActivity.this.reviews.size() < totalCount) {
                        loadReviews();
                    }
                }
            };
            adapter.setLoadingFooter(loadMoreFooter);
            // Every kind of adapter change refreshes the list's empty state.
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    reviewList.updateEmptyState();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    reviewList.updateEmptyState();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                    // Delegates to the two-argument form and so ignores the payload.
                    onItemRangeChanged(positionStart, itemCount);
                    reviewList.updateEmptyState();
                }

                @Override
                public void onItemRangeInserted(int oldPosition, int newPosition) {
                    reviewList.updateEmptyState();
                }

                @Override
                public void onItemRangeRemoved(int fromPosition, int toPosition) {
                    reviewList.updateEmptyState();
                }
            });
        } else {
            this.reviews.addAll(reviews);
            // Lets the footer trigger loading again and then redraws the list with the appended
            // page.
            loadMoreFooter.resumeLoading();
            adapter.notifyDataSetChanged();
        }

        // Updated after every page so that the next loadReviews call sends the right offset.
        loadedCount = this.reviews.size();
        reviewList.setVisibility(View.VISIBLE);
        shimmerView.setVisibility(View.GONE);

        // Once the count equals totalCount, fetchNextPage is called on the footer.
        if (loadedCount == totalCount) {
            loadMoreFooter.fetchNextPage();
        }
    }

    public final void loadReviews() {
        HashMap<String, String> params = new HashMap<>();
        params.put("product_id", AppUtils.encrypt(productId));
        // The offset is the number already loaded: with 10 reviews held, the next request sends
        // offset "10".
        params.put("offset", AppUtils.encrypt(String.valueOf(loadedCount)));
        new ResponseProcessor(ReviewActivity.this, this, ApiUrls.GET_PRODUCT_REVIEWS, params,
                this, false, 3).execute();
    }
}
