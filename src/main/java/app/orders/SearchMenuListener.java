/*
 * Receives menu item selections from SearchActivity's floating search bar. Its callback body is
 * empty, so selecting any menu item has no effect here.
 */
package app.orders;

import android.view.MenuItem;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.fennotro.ecommerce.SearchActivity;

public final class SearchMenuListener implements FloatingSearchView.OnMenuItemClickListener {
    public final SearchActivity activity;

    public SearchMenuListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActionMenuItemSelected(MenuItem item) {
    }
}
