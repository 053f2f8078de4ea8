/*
 * Handles searches from the floating bar. Picking a suggestion starts a fresh result set: the
 * activity's filter, offset, total count and product list are reset, and the shimmer replaces the
 * results view. A request keyed by the filter's type and id is sent, then search focus is cleared.
 * Submitting typed text only fetches suggestions again.
 */
package app.orders;

import android.view.View;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.fennotro.data.ApiResponseHandler;
import com.fennotro.ecommerce.SearchActivity;
import com.fennotro.ecommerce.data.SearchFilter;

import listadapter.ObservableList;
import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;

public final class SearchSuggestionListener implements FloatingSearchView.OnSearchListener {
    public final SearchActivity activity;

    public SearchSuggestionListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuggestionClicked(SearchSuggestion searchSuggestion) {
        // The cast requires every suggestion shown by the bar to be a SearchFilter. Any other
        // SearchSuggestion type throws ClassCastException here.
        activity.filter = (SearchFilter) searchSuggestion;
        activity.offset = 0;
        activity.totalCount = 0;
        activity.products = new ObservableList<>();

        activity.resultsView.setVisibility(View.GONE);
        activity.shimmerView.setVisibility(View.VISIBLE);

        ApiResponseHandler apiResponseHandler = new ApiResponseHandler(activity, activity, activity.filter.getType(), activity.filter.getId(), activity, false, 2);
        apiResponseHandler.execute();

        activity.searchView.clearSearchFocus();
    }

    @Override
    public final void onSearchAction(String keyword) {
        SearchActivity.fetchSuggestions(activity, keyword);
    }
}
