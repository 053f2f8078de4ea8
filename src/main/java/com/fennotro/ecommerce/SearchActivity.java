/*
 * Runs a product search screen. Typed queries lead to suggestion requests, and onResult turns
 * their JSON reply into SearchFilter suggestions. A count arriving through onIdSelected starts
 * paged loading of products for the current filter. Each page reaches onProductsLoaded, which
 * builds a two-column grid on the first page and appends on later ones, keeping offset equal to
 * the number of products held. loadProducts needs filter to be set, and the paging footer asks for
 * more only while fewer than totalCount products are loaded.
 */
package com.fennotro.ecommerce;

import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.data.TypedRequestTask;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ResponseListener;
import com.fennotro.ecommerce.data.EmptyRecyclerView;
import com.fennotro.ecommerce.data.IdSelectionCallback;
import com.fennotro.ecommerce.data.Product;
import com.fennotro.ecommerce.data.ProductAdapter2;
import com.fennotro.ecommerce.data.ProductListCallback;
import com.fennotro.ecommerce.data.ProductType;
import com.fennotro.ecommerce.data.SearchFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.orders.SearchBackListener;
import app.orders.SearchMenuListener;
import app.orders.SearchQueryListener;
import app.orders.SearchSuggestionListener;
import app.paging.PaginatedLoader;
import listadapter.AdapterManager;
import listadapter.ObservableList;

public class SearchActivity extends AppCompatActivity implements ResponseListener, IdSelectionCallback, ProductListCallback {

    public static final int DEFAULT_VALUE = 0;

    /**
     * offset is the number of products already held and is sent as the start of the next page;
     * totalCount is the reported total and bounds paging.
     */
    public int offset = 0, totalCount = 0;
    public EmptyRecyclerView resultsView;
    public ShimmerFrameLayout shimmerView;
    public FloatingSearchView searchView;
    public ObservableList<Product> products = new ObservableList<>();
    public AdapterManager adapter;
    public PaginatedLoader loadingFooter;
    /**
     * Read by loadProducts for the id and type parameters; nothing in this class assigns it, so it
     * must be non-null before loadProducts runs.
     */
    public SearchFilter filter;

    /**
     * onActivityResult compares against this code to recognise the speech recognizer's reply.
     */
    public final int speechRequestCode = 3012;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // Hooks
        resultsView = findViewById(R.id.rvProducts);
        shimmerView = findViewById(R.id.shimmer_products_view);
        searchView = findViewById(R.id.floating_search_view);

        RelativeLayout emptyView = findViewById(R.id.empty_view);
        resultsView.setEmptyView(emptyView);
        resultsView.setVisibility(View.GONE);
        // The shimmer placeholder stays until the first page arrives; onProductsLoaded then swaps
        // these two visibilities.
        shimmerView.setVisibility(View.VISIBLE);
        searchView.setSearchFocused(true);

        // Each listener receives this activity, so it can reach the activity's public fields and
        // methods.
        searchView.setOnQueryChangeListener(new SearchQueryListener(this));
        searchView.setOnSearchListener(new SearchSuggestionListener(this));
        searchView.setOnHomeActionClickListener(new SearchBackListener(this));
        searchView.setOnMenuItemClickListener(new SearchMenuListener(this));
    }

    @Override
    public final void onIdSelected(Integer count) {
        // Stores the total that stops paging, then requests a page at the current offset, which is
        // 0 before any page has loaded.
        totalCount = count;
        loadProducts();
    }

    @Override
    public final void onResult(String result, boolean status) {
        // Only a false status is parsed; with a true status the suggestions stay as they were and
        // only the progress indicator is hidden.
        if(!status) {
            ArrayList<SearchFilter> filters = new ArrayList<>();
            try {
                JSONArray array = new JSONArray(result);
                for(int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    String id = object.getString("id");
                    String name = object.getString("name");
                    String type = object.getString("type");

                    String typeValue = "";
                    // Server type names map onto ProductType values; any other name leaves
                    // typeValue empty, but the filter is still added.
                    switch (type) {
                        case "CATEGORY":
                            typeValue = ProductType.CATEGORY.toString();
                            break;
                        case "SUBCATEGORY":
                            typeValue = ProductType.SUBCATEGORY.toString();
                            break;
                        case "BRAND":
                            typeValue = ProductType.BRAND.toString();
                            break;
                        case "PRODUCT":
                            typeValue = ProductType.PRODUCT.toString();
                            break;
                    }

                    filters.add(new SearchFilter(id, name, typeValue));
                }
            } catch (Exception e) {
                // A malformed entry stops parsing, yet the filters built before it are still shown
                // below.
                e.printStackTrace();
            }
            searchView.swapSuggestions(filters);
        }
        // Runs on every reply, so the progress that fetchSuggestions shows is always cleared.
        searchView.hideProgress();
    }

    @Override
    public final void onProductsLoaded(ArrayList<Product> productList) {
        // An offset of 0 marks the first page, so the adapter, grid and footer are created anew
        // and replace any earlier ones.
        if (offset == 0) {
            adapter = new AdapterManager();
            resultsView.setAdapter(adapter);
            // Two columns; the adapter's span lookup decides how many columns each item takes.
            GridLayoutManager layoutManager = new GridLayoutManager(SearchActivity.this, 2);
            layoutManager.setSpanSizeLookup(adapter.spanSizeLookup);
            resultsView.setHasFixedSize(true);
            resultsView.setLayoutManager(layoutManager);

            (products = new ObservableList<>()).addAll(productList);

            adapter.addItemAdapter(new ProductAdapter2(this, this, adapter, products));
            adapter.setSpanCount(layoutManager.getSpanCount());
            adapter.setItems(products);
            // loadMore requests again only while products remain, e.g. 20 held of 45 asks for
            // more, while 45 of 45 does nothing.
            loadingFooter = new PaginatedLoader(R.layout.item_loading, resultsView) {
                @Override
                public void loadMore() {
                    if (products.size() < totalCount) {
                        loadProducts();
                    }
                }
            };
            adapter.setLoadingFooter(loadingFooter);
            // Every kind of data change refreshes the empty view, so it tracks whether the list
            // has products.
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
            // Later pages are appended to the list the adapter already holds; the footer is then
            // allowed to load again and the grid is redrawn.
            products.addAll(productList);
            loadingFooter.resumeLoading();
            adapter.notifyDataSetChanged();
        }

        // The next request starts after everything held, e.g. two pages of 20 give offset 40.
        offset = products.size();

        resultsView.setVisibility(View.VISIBLE);
        shimmerView.setVisibility(View.GONE);

        // Once all counted products are held, e.g. offset 45 with totalCount 45, the footer's
        // fetchNextPage is called; an empty first page with totalCount 0 also reaches this.
        if (offset == totalCount) {
            loadingFooter.fetchNextPage();
        }
    }

    /**
     * Each value goes through AppUtils.encrypt before sending; offset must already count the
     * products held so that the following page is requested.
     */
    public final void loadProducts() {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", AppUtils.encrypt(filter.getId()));
        params.put("type", AppUtils.encrypt(filter.getType()));
        params.put("offset", AppUtils.encrypt(String.valueOf(offset)));

        new TypedRequestTask(this, this, ApiUrls.FILTERED_PRODUCTS, params, this, false, 5).send();
    }

    public static void fetchSuggestions(SearchActivity activity, String query) {
        // Queries under three characters send nothing, e.g. "ab" is ignored while "abc" shows
        // progress and requests suggestions; onResult later hides the progress.
        if (query.length() >= 3) {
            activity.searchView.showProgress();

            HashMap<String, String> params = new HashMap<>();
            params.put("string", AppUtils.encrypt(query));
            new ApiRequestTask(activity, activity, ApiUrls.SEARCH_SUGGESTIONS, params, activity, false).send();
        }
    }

    /**
     * Getting the results from the speech recognizer
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only a successful reply to speechRequestCode that carries data; cancelled or
        // unrelated results pass through untouched.
        if (requestCode == speechRequestCode && resultCode == RESULT_OK && data != null) {
            final List<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // The first recognised phrase becomes the query text, and refocusing keeps the search
            // field active.
            searchView.setSearchText(results.get(0));
            searchView.setSearchFocused(true);
        }
    }
}
