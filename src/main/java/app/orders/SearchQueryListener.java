/*
 * Reacts to each change of the search text. An empty keyword clears the suggestions by swapping in
 * a new empty list. Any other keyword, even one made only of spaces, goes to
 * SearchActivity.fetchSuggestions.
 */
package app.orders;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.fennotro.ecommerce.SearchActivity;

import java.util.ArrayList;

public final class SearchQueryListener implements FloatingSearchView.OnQueryChangeListener {
    public final SearchActivity activity;

    public SearchQueryListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSearchTextChanged(String keyword) {
        if (keyword.equals("")) {
            activity.searchView.swapSuggestions(new ArrayList<>());
        } else {
            SearchActivity.fetchSuggestions(activity, keyword);
        }
    }
}
