/*
 * Routes the floating search bar's home action to SearchActivity's back handling, so tapping it
 * acts exactly like pressing back.
 */
package app.orders;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.fennotro.ecommerce.SearchActivity;

public final class SearchBackListener implements FloatingSearchView.OnHomeActionClickListener {
    public final SearchActivity activity;

    public SearchBackListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onHomeClicked() {
        activity.onBackPressed();
    }
}
