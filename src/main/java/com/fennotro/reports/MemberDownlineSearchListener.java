/*
 * Reacts to each change of the MemberDownline search text: an empty query clears the suggestion
 * list, and any other text is handed to MemberDownline.search.
 */
package com.fennotro.reports;

import com.arlib.floatingsearchview.FloatingSearchView;

import java.util.ArrayList;

public final class MemberDownlineSearchListener implements FloatingSearchView.OnQueryChangeListener {
    public final MemberDownline memberDownline;
    public MemberDownlineSearchListener(MemberDownline memberDownline) {
        this.memberDownline = memberDownline;
    }

    @Override
    public final void onSearchTextChanged(String query) {
        // This compares against the exact empty string, so a query made only of spaces still goes
        // to search.
        if (query.equals("")) {
            FloatingSearchView searchView = memberDownline.searchView;
            searchView.swapSuggestions(new ArrayList<>());
        } else {
            MemberDownline.search(memberDownline, query);
        }
    }
}
